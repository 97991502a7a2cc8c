/*
 * Streams the first column of a JDBC result row into a temporary file, reading it as a BLOB
 * through the given Spring LOB handler. Spring's streaming extractor base calls streamData for a
 * single row and by default reports no row or several rows as a data access error.
 */
package scanserver;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.support.AbstractLobStreamingResultSetExtractor;
import org.springframework.jdbc.support.lob.DefaultLobHandler;

import scanclient.util.FileUtils;

class LobToFileExtractor extends AbstractLobStreamingResultSetExtractor {

	protected void streamData(ResultSet rs) throws SQLException, IOException, DataAccessException {

		// Column 1 is the first column of the query's select list; FileUtils.toFile copies the
		// stream into tmpFile.
		FileUtils.toFile(lobHandler.getBlobAsBinaryStream(rs, 1), tmpFile);
	}

	LobToFileExtractor(AdminServiceImpl adminservice, DefaultLobHandler lobHandler, File tmpFile) {

		super();
		this.adminService = adminservice;
		this.lobHandler = lobHandler;
		this.tmpFile = tmpFile;
	}

	final AdminServiceImpl adminService;
	final DefaultLobHandler lobHandler;
	final File tmpFile;
}
