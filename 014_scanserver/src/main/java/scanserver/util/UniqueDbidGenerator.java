/*
 * Hands out increasing numeric IDs per domain from a counter row in the dtxn table. The
 * Hibernate-based callback opens a session and transaction and passes its JDBC connection to the
 * Connection overload. That overload wraps the connection for Spring and calls the core method,
 * which increments the counter, inserts it if absent, and reads it back within one Spring
 * transaction.
 */
package scanserver.util;

import java.sql.Connection;
import java.sql.SQLException;

import org.hibernate.Session;
import org.hibernate.jdbc.Work;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

import scanclient.model.index.DynaFieldEvaluator;
import scanclient.util.Holder;

import daltetec.util.SafeMethods;

import scanserver.util.hibernate.HibernateUtil;

public class UniqueDbidGenerator
{

	/**
	 * Increments first and then reads, inside one transaction, so the value returned is the one
	 * this transaction wrote. Example: the first call for domain inv finds no row, inserts 1 and
	 * returns 1; the next call updates the counter to 2 and returns 2.
	 */
	public static long generateDbId(DataSourceTransactionManager dsTM, final JdbcTemplate jdbc, final String domain)
	{
		TransactionTemplate txTpl = new TransactionTemplate(dsTM);
		return txTpl.execute(new TransactionCallback<Long>()
		{

			@Override
			public Long doInTransaction(TransactionStatus status)
			{
				int affected = jdbc.update("update dtxn set dtxnid=dtxnid+1 where domain=?", domain);
				if (affected == 0)
				{
					// No existing value available
					jdbc.update("insert into dtxn(domain, dtxnid) values(?, 1)", domain);
				}
				// Retrieve new ID
				return jdbc.queryForLong("select dtxnid from dtxn where domain=?", domain);
			}
		});

	}

	public static long generateDbId(Connection con, String domain)
	{
		// Wraps the supplied connection so the Spring transaction manager and the JdbcTemplate
		// both work on it.
		SingleConnectionDataSource scds = new SingleConnectionDataSource(con, false);
		DataSourceTransactionManager dsTM = new DataSourceTransactionManager(scds);
		JdbcTemplate jdbc = new JdbcTemplate(scds);
		return UniqueDbidGenerator.generateDbId(dsTM, jdbc, domain);
	}

	public static DynaFieldEvaluator.ICounterVarCB getDbICounterVarCB()
	{
		return new DynaFieldEvaluator.ICounterVarCB()
		{
			@Override
			public long getNextId(final String domain)
			{
				// Returned only when the transaction succeeds; on failure it is rolled back and
				// the exception is rethrown.
				final Holder<Long> ID = new Holder<Long>(0l);
				// The session is closed in the finally block whether the work commits or fails.
				Session session = HibernateUtil.getSession();
				try
				{
					session.beginTransaction();
					try
					{
						session.doWork(new Work()
						{
							@Override
							public void execute(Connection con) throws SQLException
							{
								ID.set(UniqueDbidGenerator.generateDbId(con, domain));
							}
						});
						session.getTransaction().commit();
					} catch (Exception ex)
					{
						SafeMethods.rollback(session.getTransaction());
						throw new RuntimeException(ex);
					}
				} finally
				{
					SafeMethods.close(session);
				}
				return ID.get();
			}
		};
	}

}
