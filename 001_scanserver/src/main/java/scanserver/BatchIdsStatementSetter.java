/*
 * Binds one id per batch row: Spring calls setValues once for each index below getBatchSize,
 * setting the statement's single parameter to ids[i].
 */
package scanserver;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;

class BatchIdsStatementSetter implements BatchPreparedStatementSetter {

	public void setValues(PreparedStatement ps, int i) throws SQLException {
		
		ps.setLong(1, ids[i]);
	}

	public int getBatchSize() {

		return ids.length;
	}

	BatchIdsStatementSetter(AdminServiceImpl adminservice, long[] ids) {

		super();
		this.adminService = adminservice;
		this.ids = ids;
	}
	
	final AdminServiceImpl adminService;
	final long[] ids;
}
