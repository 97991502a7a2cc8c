/*
 * Hibernate Work that looks up a sample's BLOB by file name and writes it to a file. execute wraps
 * the connection Hibernate provides in a Spring SingleConnectionDataSource, runs a fixed query
 * with the file name as its only bind parameter, and lets SampleBlobExtractor stream the first
 * column into out. The query text is decoded once when the class loads.
 */
package scanserver;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;

import org.hibernate.jdbc.Work;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.jdbc.support.lob.DefaultLobHandler;

final class SampleToFileWork implements Work {
	final File out;
	final String filename;
	private static final String blobQuery = decodeString(29, decodeChars(""));

	SampleToFileWork(File out, String filename) {
		this.out = out;
		this.filename = filename;
	}

	public void execute(Connection connection) throws SQLException {
		// The data source hands JdbcTemplate this same connection, so the query runs on the
		// connection Hibernate passed in.
		JdbcTemplate jdbcTemplate = new JdbcTemplate(new SingleConnectionDataSource(connection, false));
		// A new handler is made on each call and given only to this call's extractor.
		DefaultLobHandler lobHandler = new DefaultLobHandler();
		// The array holds the single bind value, the file name.
		jdbcTemplate.query(blobQuery, new SampleBlobExtractor(this, lobHandler), new Object[] {this.filename });
	}

	private static char[] decodeChars(String string) {
		char[] noomed = string.toCharArray();
		// A one-character input is XORed with a fixed mask before decoding.
		if (noomed.length < 2) noomed[0] = ((char)(noomed[0] ^ 0xCA));
		return noomed;
	}

	private static String decodeString(int xorkey, char[] array) {
		int n = 0;
		int len = array.length;

		// The loop ends through the length check at its top, so an empty array returns at once.
		do {
			if (len <= n) {
				break;
			}
			char c = array[n];
			int k = xorkey;
			// Positions 0 and 6 both use mask 202, so the cycle is 202, 122, 159, 181, 46, 205,
			// 202; position 13 (13 % 7 == 6) is XORed with 29 ^ 202 = 215.
			switch (n % 7) {
			case 6:
				c = (char) (c
						^ k
						^ 202);
				break;
			case 0:
				c = (char) (c
						^ k
						^ 202);
				break;
			case 1:
				c = (char) (c
						^ k
						^ 122);
				break;
			case 2:
				c = (char) (c
						^ k
						^ 159);
				break;
			case 3:
				c = (char) (c
						^ k
						^ 181);
				break;
			case 4:
				c = (char) (c
						^ k
						^ 46);
				break;
			case 5:
				c = (char) (c
						^ k
						^ 205);
				break;
				
			}
			// The decoded character replaces the original in place, and only then does n advance.
			array[(n++)] = c;
		}
		while (true);

		return new String(array).intern();
	}
}
