package scanserver.util;

import com.jolbox.bonecp.BoneCPConfig;
import com.jolbox.bonecp.BoneCPDataSource;
import com.jolbox.bonecp.ConnectionHandle;
import com.jolbox.bonecp.hooks.ConnectionHook;

import java.io.Closeable;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.log4j.Logger;
import org.springframework.jdbc.datasource.DelegatingDataSource;

/**
 * A thread safe DelegatingDataSource
 * 
 * 
 */
public class BoneCPDelegatingDataSource extends DelegatingDataSource implements Closeable
{

	Logger									logger			= Logger.getLogger("BoneCPH2DataSource");

	/** A read-write lock. */
	static ReentrantReadWriteLock	rwLock			= new ReentrantReadWriteLock();
	boolean								restartOnFatalError	= false;
	BoneCPConfig						config;

	/**
	 * Creates the data source, optionally installing a hook that restarts the pool on fatal errors.
	 * 
	 * @param dataSource
	 */
	public BoneCPDelegatingDataSource(final BoneCPDataSource dataSource, boolean restartOnFatalError)
	{
		super(dataSource);
		this.restartOnFatalError = restartOnFatalError;
		this.config = dataSource.getConfig();
		if (restartOnFatalError)
		{
			logger.debug("Setting up connection hook to restart connection pool on unrecoverable error");
			dataSource.setConnectionHook(createConnectionHook(dataSource));
		}
	}

	/**
	 * Sets up error handling for reconnecting to H2.
	 * 
	 * @param ds
	 * @return
	 */
	private ConnectionHook createConnectionHook(final BoneCPDataSource ds)
	{
		// Each pool gets its own hook, so alreadyShutDown starts a restart at most once per pool.
		return new BoneCPConnectionHookImpl()
		{
			volatile boolean	alreadyShutDown	= false;
			final Object		restartSemaphore	= new Object();

			@Override
			public boolean onConnectionException(ConnectionHandle connection, String state, Throwable t)
			{
				boolean possiblyBroken = connection.isPossiblyBroken();
				// Treat SQL states starting with '9' as a broken connection.
				if (state != null && state.startsWith("9"))
					possiblyBroken = true;

				if (possiblyBroken)
				{
					synchronized (restartSemaphore)
					{
						if (!this.alreadyShutDown)
						{
							this.alreadyShutDown = true;
							// The restart runs on another thread because this hook can fire inside
							// getConnection while the read lock is held. A ReentrantReadWriteLock
							// cannot upgrade that lock to the write lock, so a restart here would
							// deadlock.
							restartPoolAsync(ds);
						}
					}
				}
				return possiblyBroken;
			}
		};
	}

	/**
	 * Schedule a thread to restart the pool (in a separate thread).
	 * 
	 * @param ds
	 */
	private void restartPoolAsync(final BoneCPDataSource ds)
	{
		logger.info("Restarting connection pool due to error..");

		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				shutdownPool(ds);
			}

		};
		Thread t = new Thread(r);
		// disambiguate threads.
		t.setName("BoneCP-pool-restart-thread");
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();
	}

	public void shutdownPool(final BoneCPDataSource ds)
	{
		// Use the write lock to prevent any read locks from being acquired while
		// we shutdown
		// the current connection pool.
		rwLock.writeLock().lock();
		try
		{
			// The hook is removed first, so errors raised while closing cannot schedule a second
			// restart.
			ds.setConnectionHook(null);
			try
			{
				logger.info("Closing connection pool...");
				ds.close();
			}
			catch (Throwable t)
			{
				logger.error("Error shuting down connection pool.", t);
			}
			try
			{
				// wait a bit.
				Thread.currentThread().sleep(1000);
			}
			catch (Exception e)
			{
			}
			logger.info("Re-setting connection pool data source...");

			// Now re-create a new pool and set the data source to use that.
			BoneCPDataSource dsNew = new BoneCPDataSource(this.config);
			// Install the shutdown hook onto the new pool.
			dsNew.setConnectionHook(createConnectionHook(dsNew));
			super.setTargetDataSource(dsNew);
		}
		finally
		{
			rwLock.writeLock().unlock();
		}
	}

	@Override
	public Connection getConnection(String username, String password) throws SQLException
	{
		// The lock covers only handing out a connection. Connections already returned are not kept
		// from the restart.
		rwLock.readLock().lock();
		try
		{
			return super.getConnection(username, password);
		}
		finally
		{
			rwLock.readLock().unlock();
		}
	}

	@Override
	public Connection getConnection() throws SQLException
	{
		// Multiple read locks can be issued when shutting down the pool is not happening.
		rwLock.readLock().lock();
		try
		{
			return super.getConnection();
		}
		finally
		{
			rwLock.readLock().unlock();
		}
	}

	@Override
	public void close() throws IOException
	{
		((BoneCPDataSource)this.getTargetDataSource()).close();
	}
}
