package daltetec.msoffice;

import java.io.File;
import java.util.Objects;

import scanclient.util.FileType;

class DocFD {
	File _f;
	String _p;
	FileType _t;
	
	DocFD(File f, String p, FileType t) {
		this._f = f.getAbsoluteFile();
		this._p = p;
		this._t = t;
	}
	
	@Override
	public int hashCode() {
		int hash = 5;
		hash = 79 * hash + Objects.hashCode(this._f);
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
		if (!Objects.equals(this._f, other._f)) {
			return false;
		}
		return true;
	}
}
