package scanclient.debug;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.ScanClientApp;
import scanclient.model.Batch;
import scanclient.model.notification.DebugUploadDataNotification;
import scanclient.util.FileUtils;
import scanclient.util.Paths;
import scanclient.util.StringUtils;

import daltetec.util.SafeMethods;

public class DebugUploadManager {

	static Logger logger;
	static AtomicBoolean working;
	static final Object workingSem;
	static String nId;
	static final String TMPDIRPREFIX;
	private static final String[] strings;

	static {
		// decodes the string table of this class
		final String[] decoded = new String[38];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int segmentLength = 'D';
		int pos = -1;
		int key = 41;
		boolean secondPart = false;
		while (true) {
			pos++;
			final char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 107;
						break;
					case 1:
						mask = 30;
						break;
					case 2:
						mask = 197;
						break;
					case 3:
						mask = 49;
						break;
					case 4:
						mask = 234;
						break;
					case 5:
						mask = 30;
						break;
					default:
						mask = 79;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += segmentLength) < packedLength) {
				segmentLength = packed.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			segmentLength = '\u000b';
			pos = -1;
			key = 122;
			secondPart = true;
		}
		strings = decoded;
		TMPDIRPREFIX = strings[25];
		logger = Logger.getLogger(DebugUploadManager.class);
		working = new AtomicBoolean(false);
		workingSem = new Object();
	}

	public static void submit(final DebugUploadDataNotification not) {
		try {
			logger.info(strings[28] + not.toString());
			_submit(not);
		} catch (Throwable t) {
			logger.error(strings[19], t);
		}
	}

	public static void _submit(final DebugUploadDataNotification not) {
		if (working.get()) {
			final String appIdInfo = AppConfig.getUser() != null ? Long.toString(AppConfig.getUser().getId()) : "";
			final String requestedId = String.format(strings[10], not.getReqName(), not.getReqId(), appIdInfo);
			logger.info(String.format(strings[23], nId, requestedId));
			return;
		}

		FileUtils.deleteTempDirs(TMPDIRPREFIX);

		final String appIdInfo = AppConfig.getUser() != null ? Long.toString(AppConfig.getUser().getId()) : "";
		
		nId = String.format(strings[10], not.getReqName(), not.getReqId(), appIdInfo);

		final DataCollectorThread t = new DataCollectorThread(not);
		t.start();

		synchronized(workingSem) {
			try {
				workingSem.wait(500L);
			} catch (final Exception e) {
				//ok
			}
			if (!working.get()) {
				logger.error(strings[8]+nId);
			}
		}
		
	}

	
	static void collectAndUpload(final DebugUploadDataNotification not) throws Exception {
		
		File tmpDir = null;
		File zipFile = null;
		File errFile = null;
		try {

			tmpDir = FileUtils.createTempDir(TMPDIRPREFIX);
			zipFile = new File(tmpDir, nId + strings[4]);

			final Paths paths = new Paths();

			final File basedir = new File(AppConfig.getConfigFile()).getParentFile();

			if (basedir.getAbsolutePath().isEmpty() || !basedir.exists()) {
				throw new RuntimeException(strings[26] + basedir.getAbsolutePath());
			}

			
			try {
				errFile = new File(basedir, strings[36]);
				if (errFile.exists()) {
					errFile.delete();
				}
				FileUtils.writeToFile(errFile, getSysInfo());
			} catch (final Throwable t) {
				logger.error(strings[7], t);
			}
			
			paths.globIgnoreCase(basedir.getAbsolutePath(), patternsWithinBase(not.getPaths()));

			
			paths.glob(basedir.getAbsolutePath(), new String[] { strings[36] });
			
			paths.zip(zipFile.getAbsolutePath());
			
			if (!zipFile.exists()) {
				throw new StopNowException(strings[15]);
			}

			if(zipFile.length() > not.getMaxSizeBytes()) {
				throw new StopNowException(String.format(strings[18], zipFile.length(), not.getMaxSizeBytes()));
			}
			
			AppConfig.getServerConnection().uploadTemporaryFile(zipFile, true);

		} finally {
			SafeMethods.invoke(zipFile, strings[5]);
			SafeMethods.invoke(tmpDir, strings[5]);
			SafeMethods.invoke(errFile, strings[5]);
		}
	}

	private static String[] patternsWithinBase(final String[] patterns) {
		if (patterns == null) {
			return null;
		}
		final List<String> kept = new ArrayList<String>();
		for (final String p : patterns) {
			if (p == null || new File(p).isAbsolute() || p.startsWith("/") || p.startsWith("\\")
					|| (p.length() > 1 && p.charAt(1) == ':')) {
				continue;
			}
			boolean up = false;
			for (final String seg : p.split("[/\\\\]")) {
				if (seg.equals("..")) {
					up = true;
					break;
				}
			}
			if (!up) {
				kept.add(p);
			}
		}
		return kept.toArray(new String[kept.size()]);
	}

	static void uploadErrorFile(final Throwable error) {
		File tmpDir = null;
		File errorFile = null;
		ByteArrayOutputStream baos = null;
		try {
			tmpDir = FileUtils.createTempDir(TMPDIRPREFIX);
			errorFile = new File(tmpDir, nId + strings[35]);
			
			baos = new ByteArrayOutputStream();
			final PrintWriter pw = new PrintWriter(baos);
			error.printStackTrace(pw);
			pw.flush();
			baos.toString();
			FileUtils.writeToFile(errorFile, baos.toString());
			baos.close();
			
			AppConfig.getServerConnection().uploadTemporaryFile(errorFile, true);
		} catch (final Throwable t) {
			logger.error(strings[0] + nId, t);
		} finally {
			SafeMethods.close(baos);
			SafeMethods.invoke(errorFile, strings[5]);
			SafeMethods.invoke(tmpDir, strings[5]);
		}
	}

	static String getSysInfo() {
		final List<String> sb = new ArrayList<String>();

		sb.add(strings[12] + DebugUploadManager.class.getPackage().getImplementationVersion());
		
		for (final Map.Entry<String, String> a : AppConfig.getLicense().getLicenseAttributes().entrySet()) {
			sb.add(strings[9] + a.getKey() + "" + a.getValue());
		}
		
		try {
			final Batch b = ScanClientApp.getApplication().getView().getCurrentBatch();
			if(b != null) {
				sb.add(strings[27] + b.getId());
				sb.add(strings[21] + b.getName());
				sb.add(strings[32] + b.getJob().getName());
				sb.add(strings[31] + b.getJob().getId());
				sb.add(strings[1] + b.getFolderCount());
				sb.add(strings[34] + b.getDocumentCount());
				sb.add(strings[16] + b.getPageCount());
			} else {
				sb.add(strings[17]);
			}
		} catch (final Throwable t) {
			logger.error(strings[14], t);
			sb.add(strings[13] + t + "");
		}
		
		sb.add(strings[2] + ManagementFactory.getMemoryMXBean().getHeapMemoryUsage());
		sb.add(strings[24] + ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage());
		sb.add(strings[33] + Runtime.getRuntime().availableProcessors());
		sb.add(strings[37] + Runtime.getRuntime().freeMemory());
		sb.add(strings[30] + Runtime.getRuntime().maxMemory());
		sb.add(strings[22] + Runtime.getRuntime().totalMemory());
		
		for(final File f : File.listRoots() ) {
			sb.add(strings[20] + f.getAbsolutePath());
			sb.add(strings[3] + f.getTotalSpace());
			sb.add(strings[11] + f.getFreeSpace());
			sb.add(strings[6] + f.getUsableSpace());
		}
		
		for(final Map.Entry<Object, Object> k : System.getProperties().entrySet()) {
			sb.add(k.getKey().toString() + "" + k.getValue().toString());
		}
		
		for(final String key : System.getenv().keySet()) {
			sb.add(key + "" + System.getenv(key));
		}
		
		return StringUtils.listToString(strings[29], sb);
	}

	

	static class DataCollectorThread extends Thread {
		
		DebugUploadDataNotification not;
		static SimpleDateFormat sdf;
		private static final String[] strings;

		static {
			// decodes the string table of this class
			final String[] decoded = new String[4];
			int count = 0;
			String packed = "";
			int packedLength = "".length();
			int segmentLength = '\u0011';
			int pos = -1;
			int key = 164;
			boolean secondPart = false;
			while (true) {
				pos++;
				final char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
				for (int j = 0; j < chars.length; j++) {
					int mask;
					switch (j % 7) {
						case 0:
							mask = 210;
							break;
						case 1:
							mask = 229;
							break;
						case 2:
							mask = 196;
							break;
						case 3:
							mask = 32;
							break;
						case 4:
							mask = 149;
							break;
						case 5:
							mask = 6;
							break;
						default:
							mask = 81;
							break;
					}
					chars[j] = (char) (chars[j] ^ (key ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				if ((pos += segmentLength) < packedLength) {
					segmentLength = packed.charAt(pos);
					continue;
				}
				if (secondPart) {
					break;
				}
				packed = "";
				packedLength = "".length();
				segmentLength = '\u001b';
				pos = -1;
				key = 146;
				secondPart = true;
			}
			strings = decoded;
			sdf = (SimpleDateFormat) DateFormat.getDateInstance();
			sdf.applyPattern(strings[0]);
		}

		DataCollectorThread(final DebugUploadDataNotification not) {
			this.not = not;
			setName(String.format(strings[1], not.getReqName(), not.getReqId(), sdf.format(new Date())));
			setDaemon(true);
			setPriority(Thread.MIN_PRIORITY);
		}

		@Override
		public void run() {
			try {
					working.set(true);
					synchronized(workingSem) {
						workingSem.notify();
					}
					Throwable ret = null;
					for (int i = 1; i <= 3; i++) {
						try {
							collectAndUpload(not);
							ret = null;
							break;
						} catch (final Throwable e) {
							ret = e;
							if(e instanceof StopNowException) {
								break;
							}
							logger.error(strings[3] + (i) + "", e);
							try {
								Thread.currentThread().sleep(1000 * 60);
							} catch (final Exception e2) {
							}
						}
					}
					if(ret != null) {
						throw ret;
					}
			} catch (final Throwable error) {
				try {
					uploadErrorFile(error);
				} catch (final Throwable f) {
					logger.error(strings[2], f);
				}
			} finally {
				working.set(false);
			}
		}
	}

	static class StopNowException extends RuntimeException {
		StopNowException(final String msg) {
			super(msg);
		}
	}
	
	
}
