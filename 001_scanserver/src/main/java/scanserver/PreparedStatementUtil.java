package scanserver;

import java.io.ByteArrayInputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/** Binary parameters of prepared statements. */
final class PreparedStatementUtil {

    /** Sets the parameter to the bytes as a stream, or to SQL NULL when there are none. */
    static void setBinaryStream(PreparedStatement statement, int index, byte[] data) throws SQLException {
        if (data == null)
            statement.setNull(index, Types.BLOB);
        else
            statement.setBinaryStream(index, new ByteArrayInputStream(data), data.length);
    }

    private PreparedStatementUtil() {
    }
}
