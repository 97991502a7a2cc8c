package scanserver;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.support.AbstractLobStreamingResultSetExtractor;
import org.springframework.jdbc.support.lob.DefaultLobHandler;

import scanclient.util.FileUtils;

class BatchManagerDelegate$3$1 extends AbstractLobStreamingResultSetExtractor {
	final DefaultLobHandler lobHandler;
	final BatchManagerDelegate$3 outer;

	BatchManagerDelegate$3$1(BatchManagerDelegate$3 outer, DefaultLobHandler lobHandler) {
		this.outer = outer;
		this.lobHandler = lobHandler;
	}

	protected void streamData(ResultSet rs) throws SQLException, IOException, DataAccessException {
		FileUtils.toFile(this.lobHandler.getBlobAsBinaryStream(rs, 1), this.outer.out);
	}
}
