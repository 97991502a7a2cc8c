/*
 * Hibernate Work that passes a sample page's document class id, data stream, file name, MD5 hash
 * and update flag to SrvDbUtils.insertUpdateSamplePage on the connection Hibernate hands to
 * execute; choosing between insert and update is left to that method.
 */
package scanserver;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;

import org.hibernate.jdbc.Work;

import scanserver.util.SrvDbUtils;

final class SamplePageStoreWork implements Work {
	final long docClassId;
	final InputStream data;
	final String fileName;
	final String md5hash;
	final boolean doUpdate;

	SamplePageStoreWork(long docClassId, InputStream data, String fileName, String md5hash, boolean doUpdate) {
		this.docClassId = docClassId;
		this.data = data;
		this.fileName = fileName;
		this.md5hash = md5hash;
		this.doUpdate = doUpdate;
	}

	public void execute(Connection conn) throws SQLException {
		SrvDbUtils.insertUpdateSamplePage(conn, this.docClassId, this.data,
				this.fileName, this.md5hash, this.doUpdate);
	}
}
