/*
 * Spring LOB extractor that copies the BLOB in the first column of the result row into the output
 * file of the SampleToFileWork that created it. The file is read from that work object when
 * streaming starts, not copied at construction.
 */
package scanserver;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.support.AbstractLobStreamingResultSetExtractor;
import org.springframework.jdbc.support.lob.DefaultLobHandler;

import scanclient.util.FileUtils;

class SampleBlobExtractor extends AbstractLobStreamingResultSetExtractor {
	final DefaultLobHandler lobHandler;
	final SampleToFileWork outer;

	SampleBlobExtractor(SampleToFileWork outer, DefaultLobHandler lobHandler) {
		this.outer = outer;
		this.lobHandler = lobHandler;
	}

	protected void streamData(ResultSet rs) throws SQLException, IOException, DataAccessException {
		FileUtils.toFile(this.lobHandler.getBlobAsBinaryStream(rs, 1), this.outer.out);
	}
}
