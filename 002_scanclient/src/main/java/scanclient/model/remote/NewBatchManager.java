package scanclient.model.remote;

import com.miriria.scanserver.clientapi.ScanServerException_Exception;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.model.Batch;
import scanclient.util.ObjUtils;

public class NewBatchManager implements Runnable {

	private static final String[] strings;

	//Decodes the two encoded string tables, each part is prefixed by its length
	static {
		
		final String[] decoded = new String[28];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = '\u000e';
		int key = 156;
		boolean secondPart = false;
		int pos = -1;
		while (true) {
			
			pos++;
			decoded[count++] = decodeString(data.substring(pos, pos + partLength), key);
			pos += partLength;
			if (pos < dataLength) {
				
				partLength = data.charAt(pos);
				continue;
			}
			
			if (secondPart) break;
			
			data = "";
			dataLength = data.length();
			partLength = '#';
			key = 59;
			secondPart = true;
			pos = -1;
		}
		
		strings = decoded;
	}
	
	private static String decodeString(String part, int key) {
		
		final char[] chars = part.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			
			int mask;
			switch (i % 7) {
				case 0:
					mask = 157;
					break;
				case 1:
					mask = 133;
					break;
				case 2:
					mask = 92;
					break;
				case 3:
					mask = 210;
					break;
				case 4:
					mask = 29;
					break;
				case 5:
					mask = 8;
					break;
				default:
					mask = 117;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	private static Logger logger = Logger.getLogger(strings[27]);
	
	public static String NEW_BATCHES_UUIDS = strings[0];

	
	//Singleton
	private static NewBatchManager instance = null;
	
	private static final int WAIT_INTERVAL = 60000; //1m
	private static final int RETRY_INTERVAL = 20000; //20s


	private NewBatchCallback callback = null;
	private Thread worker = null;
	private boolean keepRunning = false;
	private List<NewBatchItem> queue = new ArrayList<NewBatchItem>();
	
	private List<NewBatchUUIDItem> newBatchUUIDs = Collections.synchronizedList(new ArrayList<NewBatchUUIDItem>());
	private final Object newBatchUUIDsSync = new Object();
	
	public interface NewBatchCallback {
		
		public void newBatchCreated(final Batch batch);
		public Set<String> getKnownBatchUUIDs();
	}

	public static NewBatchManager getInstance() {
		return instance;
	}

	public static void createInstance(NewBatchCallback callback) {
		if (instance != null) throw new RuntimeException(strings[6]);
		instance = new NewBatchManager(callback);
	}

	private NewBatchManager(NewBatchCallback callback) {
		
		if (callback == null) throw new NullPointerException(strings[18]);
		this.callback = callback;

		try {
			
			File file = new File(AppConfig.getAppDataDir(), NEW_BATCHES_UUIDS);
			if (file.exists()) {
				
				synchronized (newBatchUUIDsSync) {
					
					newBatchUUIDs = (List<NewBatchUUIDItem>) ObjUtils.objFromXml(file);
					
					//Check for UUIDs that are older than a month and remove them at this point
					final long now = System.currentTimeMillis();
					final long ONE_MONTH = 1000L * 60 * 60 * 24 * 30; //30 days

					final ListIterator<NewBatchUUIDItem> iter = newBatchUUIDs.listIterator();
					while (iter.hasNext()) {
						
						final NewBatchUUIDItem item = iter.next();
						if (now - item.created > ONE_MONTH) {
							
							logger.debug(String.format(strings[15], item.uuid, item.created));
							iter.remove();
						}
					}
				}
			}
		}
		catch (Throwable t) {
			logger.error(strings[20], t);
		}

		if (AppConfig.isPersistenceEnabled())
			start();
	}

	public final void start() {
		
		if (keepRunning) return;

		keepRunning = true;
		worker = new Thread(this);
		worker.setName(strings[16]);
		worker.setPriority(Thread.NORM_PRIORITY);
		worker.setDaemon(true);
		worker.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			private final String uncaughtMessage;
			
			//Decodes the encoded log message
			{
				final char[] chars = "".toCharArray();
				for (int i = 0; i < chars.length; i++) {
					
					int mask;
					switch (i % 7) {
						case 0:
							mask = 191;
							break;
						case 1:
							mask = 113;
							break;
						case 2:
							mask = 246;
							break;
						case 3:
							mask = 148;
							break;
						case 4:
							mask = 27;
							break;
						case 5:
							mask = 103;
							break;
						default:
							mask = 218;
							break;
					}
					chars[i] = (char) (chars[i] ^ (222 ^ mask));
				}
				uncaughtMessage = new String(chars).intern();
			}
			
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				logger.error(uncaughtMessage, e);
			}
		});
		
		worker.start();
	}

	@Override
	public void run() {
	
		while (keepRunning) {
			
			try {

				NewBatchItem nextBatch = null;
				synchronized (queue) {

					nextBatch = getNextBatch();
					if (nextBatch == null) {
						
						//Wait for new batches...
						try {
							queue.wait(WAIT_INTERVAL);
						}
						catch (InterruptedException ex) {}
					}
				}

				if (nextBatch != null) {
					
					final NewBatchResult result = handleNewBatch(nextBatch.batch);
					if (!result.success) {
						
						//Only retry if it's not an error from batch server it said we should not retry
						boolean retry = true;
						if (result.thrown instanceof ScanServerException_Exception)
							retry = ((ScanServerException_Exception)result.thrown).getFaultInfo().isCanRetry();
						
						if (retry) {

							nextBatch.retryAfterTime = System.currentTimeMillis() + RETRY_INTERVAL;
						}
						else
							removeNewBatchItem(nextBatch);
					}
					else
						removeNewBatchItem(nextBatch);
					
					Thread.yield();
				}

				sentUnknownNewBatchUUIDsToServer();
			}
			catch (Throwable t) {
				logger.error(strings[22], t);
			}
		}
		
		logger.debug(strings[17]);
	}
	
	/** can be called safely within run loop, will not call back into manager **/
	private NewBatchItem getNextBatch() {

		NewBatchItem nextBatch = null;
		synchronized (queue) {

			final long now = System.currentTimeMillis();
			
			//Get the next batch that is valid and we're allowed to retry right now
			if (!queue.isEmpty()) {
				
				final Iterator<NewBatchItem> iter = queue.iterator();
				while (iter.hasNext()) {

					final NewBatchItem item = iter.next();
					if (item.batch.getId() != 0) {

						logger.warn(String.format(strings[13], item.batch.getId(), item.batch.getUuid()));
						iter.remove();
						continue;
					}
					
					//We can retry the current item - set it as the next batch and exit loop
					if (item.retryAfterTime < now) {
						
						nextBatch = item;
						break;
					}
				}
			}

			if (logger.isTraceEnabled()) {
				
				logger.trace(
						    strings[25]
						  + (nextBatch == null ? strings[23] : nextBatch.batch.getName())
						  + strings[3]
						  + queue.size()
				);
			}
		}

		return nextBatch;
	}
	
	private void removeNewBatchItem(NewBatchItem newBatchItem) {

		synchronized (queue) {
			
			queue.remove(newBatchItem);
		}
	}

	/**
	 * Removes the first queued item whose batch equals the given batch.
	 */
	public void removeNewBatch(final Batch batch) {
		
		synchronized (queue) {

			final Iterator<NewBatchItem> iter = queue.iterator();
			while (iter.hasNext()) {

				if (iter.next().batch.equals(batch)) {
					
					iter.remove();
					break;
				}
			}
		}
	}

	/** handles the batch immediately if now is set, otherwise queues it for the worker thread **/
	public boolean addNewBatch(final Batch batch, boolean now) {
		
		if (batch == null) throw new RuntimeException(strings[7]);
		if (batch.getId() != 0) throw new RuntimeException(strings[14] + batch.getId() + strings[21]);
		
		synchronized (newBatchUUIDsSync) {
			
			//Always add it to the list of new batch UUIDs first in all cases, and save it
			newBatchUUIDs.add(new NewBatchUUIDItem(batch.getUuid()));
			persistNewBatchUUIDs();
		}

		if (now) return handleNewBatch(batch).success;
		
	
		synchronized (queue) {
	
			logger.debug(strings[5] + batch.getName() + strings[11] + batch.getJob().getName() + strings[12] + batch.getJobId());
			queue.add(new NewBatchItem(batch));
			queue.notify();
		}

		return true;
	}

	private static class NewBatchResult {
		
		private final boolean success;
		private final Throwable thrown;
		
		private NewBatchResult(boolean success, Throwable thrown) {
			
			this.success = success;
			this.thrown = thrown;
		}
	}
	
	private static final NewBatchResult RESULT_SUCCESS = new NewBatchResult(true, null);
	
	private NewBatchResult handleNewBatch(Batch batch) {
		
		if (batch == null) throw new RuntimeException(strings[7]);
		if (batch.getId() != 0) throw new RuntimeException(strings[14] + batch.getId() + strings[8]);
		
		NewBatchResult result = null;
		try {

			logger.debug(String.format(strings[2], batch.getUuid(), batch.getName(), batch.getJob().getName(), batch.getJobId()));

			//Runs synchronously in the calling thread
			AppConfig.getServerConnection().newBatch(batch);

			try {
				
				callback.newBatchCreated(batch);
			}
			catch (Throwable t) {
				
				logger.error(strings[26], t);
			}
			
			result = RESULT_SUCCESS;
		}
		catch (Throwable t) {
			
			logger.error(strings[4], t);
			result = new NewBatchResult(false, t);
		}
		
		return result;
	}
	
	private void sentUnknownNewBatchUUIDsToServer() {
		
		//Collect the new batch UUIDs the client does not know yet
		List<NewBatchUUIDItem> kuknownUUIDs = new ArrayList<NewBatchUUIDItem>();
		synchronized (newBatchUUIDsSync) {
			
			List<String> batchUUIDs = new ArrayList<String>(callback.getKnownBatchUUIDs());
			logger.debug(String.format(strings[10], batchUUIDs.size()));
			
			for (NewBatchUUIDItem newBatchUUID : newBatchUUIDs) {
				
				if (!batchUUIDs.contains(newBatchUUID.uuid)) {
					
					kuknownUUIDs.add(newBatchUUID);
				}
			}
		}

		//If there are no unknown batch UUIDs, we're done a-ok, no need to do anything 
		if (kuknownUUIDs.isEmpty()) return;
		
		List<String> unknownUUIDs = new ArrayList<>();
		for (NewBatchUUIDItem item : kuknownUUIDs)
			unknownUUIDs.add(item.uuid);
		
		//As unknown UUID list items
		StringBuilder sb = new StringBuilder();
		sb.append(strings[24]);
		for (String uuid : unknownUUIDs)
			sb.append(uuid + strings[19]);
		
		sb.delete(sb.length()-2, sb.length());
		logger.debug(sb.toString());

		//Send unknown UUIDs to the server, then drop them from the persisted list
		try {
			
			AppConfig.getServerConnection().deleteUknownBatchUUIDs(unknownUUIDs);
			synchronized (newBatchUUIDsSync) {

				newBatchUUIDs.removeAll(kuknownUUIDs);
				persistNewBatchUUIDs();
			}
		}
		catch (Exception ex) {
			
			logger.error(strings[1], ex);
		}
	}
	
	private void persistNewBatchUUIDs() {
		
		synchronized (newBatchUUIDsSync) {
		
			try {
				
				File file = new File(AppConfig.getAppDataDir(), NEW_BATCHES_UUIDS);
				ObjUtils.objToXml(new ArrayList<NewBatchUUIDItem>(newBatchUUIDs), file);
			}
			catch (Throwable t) {
				
				logger.error(strings[9], t);
			}
		}
	}
	
	public void stop() {

		keepRunning = false;
		
		//Interrupt the wait call if we're in it
		if (worker != null)
			worker.interrupt();
	}

	private class NewBatchItem {
		
		public Batch batch;
		public long retryAfterTime;

		public NewBatchItem(Batch batch) {
			
			this.batch = batch;
			this.retryAfterTime = 0;
		}
	}

	private static class NewBatchUUIDItem {
		
		public String uuid;
		public long created;

		public NewBatchUUIDItem(String uuid) {
			
			this.uuid = uuid;
			this.created = System.currentTimeMillis();
		}

		@Override
		public int hashCode() {
			
			int hash = 7;
			hash = 41 * hash + (this.uuid != null ? this.uuid.hashCode() : 0);
			return hash;
		}

		@Override
		public boolean equals(Object obj) {
			
			if (obj == null)
				return false;
			
			if (getClass() != obj.getClass())
				return false;
			
			final NewBatchUUIDItem other = (NewBatchUUIDItem) obj;
			if (this.uuid == null) {
				
				if (other.uuid != null) return false;
			}
			else {
				
				if (!this.uuid.equals(other.uuid)) return false;
			}

			return true;
		}		
	}
}
