package scanserver;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;

import org.hibernate.jdbc.Work;

import scanserver.util.SrvDbUtils;

/**
 * Stores a stream of a batch (its document type and its source, the subtype) in the batch image
 * table: replaces the row of that source when one exists, else adds one.
 */
final class StoreWork implements Work {
	final long batchId;
	final InputStream stream;
	final String docType;
	final String source;
	final boolean exists;

	StoreWork(long batchId, InputStream stream, String docType, String source, boolean exists) {
		this.batchId = batchId;
		this.stream = stream;
		this.docType = docType;
		this.source = source;
		this.exists = exists;
	}

	public void execute(Connection conn) throws SQLException {
		if (exists) {
			SrvDbUtils.updateBatchImage(conn, (int) batchId, stream, source, docType);
		} else {
			SrvDbUtils.insertBatchImage(conn, (int) batchId, 0, stream, source, null, docType);
		}
	}
}
