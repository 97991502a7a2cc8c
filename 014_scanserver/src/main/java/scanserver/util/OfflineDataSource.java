/*
 * Wraps a DataSource whose database may not be reachable yet and holds back a list of
 * initialization jobs until it is. goOnline, allowed once and only after every job has been
 * registered with addInitJob, tries to open a connection every retrySecs seconds until it
 * succeeds. It then runs the jobs in registration order, on the calling thread when wait is true
 * and on a daemon thread otherwise.
 */
package scanserver.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jdbc.datasource.DelegatingDataSource;

import daltetec.util.SafeMethods;

public class OfflineDataSource extends DelegatingDataSource {

	private static final Logger LOG = Logger.getLogger(OfflineDataSource.class);
	private final List<InitJob> initJobs = new ArrayList<InitJob>();
	private final int retrySecs;
	private boolean hasGoneOnline = false;
	
	public OfflineDataSource(DataSource targetDataSource) {
		super(targetDataSource);
		// The default retry interval between connection attempts is 30 seconds.
		retrySecs = 30;
	}
	
	public OfflineDataSource(DataSource targetDataSource, int retrySecs) {
		super(targetDataSource);
		this.retrySecs = retrySecs;
	}
	
	/**
	 * Must be called BEFORE {@link #goOnline(boolean)}.
	 * The {@code initJobs} are executed in the order they are added.
	 */
	public void addInitJob(InitJob initJob) {
		if (hasGoneOnline)
			throw new RuntimeException("All initJobs MUST be added to the OfflineDataSource BEFORE it goes online!");
		initJobs.add(initJob);
	}
	
	public void goOnline(boolean wait) {
		if (hasGoneOnline)
			throw new RuntimeException("Duplicate call to goOnline() check your code!!");
		hasGoneOnline = true;
		// With no jobs, no connection is tried and no thread is started.
		if (initJobs.isEmpty()) {
			LOG.warn("No initJobs to run!!");
			return;
		}
		Runnable task = new Runnable() {
			@Override
			public void run() {
				for (;;) {
					try {
						Connection conn = OfflineDataSource.this.getConnection();
						// The connection only proves the database is reachable, so it is closed at
						// once.
						SafeMethods.close(conn);
						break;
					} catch (SQLException ex) {
						LOG.warn("Could not acquire a Connection from the underlying DataSource, will defer for "+retrySecs+" seconds. Caught exception is:", ex);
					}
					try {
						// Seconds are converted to milliseconds, so 30 gives 30000; an interrupt
						// just ends this wait early and the loop tries again.
						Thread.sleep(retrySecs*1000);
					} catch (InterruptedException ex) {
						// just retry
					}
				}
				LOG.info("Underlying DataSource is ONLINE, will run initJobs.");
				for (InitJob ij : initJobs) {
					LOG.debug("Running initJob '"+ij.name+"'");
					try {
						ij.runnable.run();
					}
					catch (Throwable t) {
						LOG.error(String.format("Error while running initJob '%s', INITIALIZATION INCOMPLETE!", ij.name), t);
						// A failing job stops the remaining ones; with wait, its exception reaches
						// the caller of goOnline, and otherwise it ends the background thread.
						throw t instanceof RuntimeException ? (RuntimeException)t : new RuntimeException(t);
					}
				}
				LOG.info("Finished running initJobs");
				if (!wait)
					LOG.info("Asynchronous initialization completed");
			}
		};
		if (wait) {
			task.run();
		}
		else {
			Thread bgt = new Thread(task, "OfflineDataSource Thread");
			bgt.setDaemon(true);
			bgt.start();
		}
	}
	
	public static class InitJob {
		private final Runnable runnable;
		private final String name;
		public InitJob(Runnable runnable, String name) {
			this.runnable = runnable;
			this.name = name;
		}
	}
	
}
