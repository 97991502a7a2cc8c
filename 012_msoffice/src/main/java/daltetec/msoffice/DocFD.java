/*
 * Cache key for the per-thread generator cache. It stores the absolute file with its password and
 * type, but hash and equality use only the file.
 */
package daltetec.msoffice;

import java.io.File;
import java.util.Objects;

import scanclient.util.FileType;

class DocFD {
	File _file;
	String _password;
	FileType _ft;
	
	DocFD(File f, String p, FileType t) {
		this._file = f.getAbsoluteFile();
		this._password = p;
		this._ft = t;
	}
	
	@Override
	public int hashCode() {
		int hash = 5;
		hash = 79 * hash + Objects.hashCode(this._file);
		return hash;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final DocFD other = (DocFD) obj;
		// Password and type are ignored, which lets cacheInvalidate(File) match an entry with
		// nulls.
		if (!Objects.equals(this._file, other._file)) {
			return false;
		}
		return true;
	}
}
