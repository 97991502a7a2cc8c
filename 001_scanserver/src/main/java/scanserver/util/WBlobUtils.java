/*
 * Finds the WRendBlob stored under a resource id, or creates and saves one without a file when a
 * load file name is given, and then has the blob fetch its file if needed. The two BlobRes
 * overloads forward its resId, loadFileName, loadEDoc, fileType and originalFileName. The overload
 * without a Session runs the work in a transaction on the thread's session and returns the
 * HbModelUtil DTO built with the given op. The Session overload leaves transaction control to the
 * caller.
 */
package scanserver.util;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.ObjectNotFoundException;
import org.hibernate.Session;

import persistence.HbModelUtil;
import persistence.PersistenceFacade;

import scanclient.model.BlobRes;
import scanclient.util.FileType;

import daltetec.util.SafeMethods;

import scanserver.ItwRestCallContext;
import scanserver.itw.model.WBlob;
import scanserver.itw.model.WRendBlob;

public class WBlobUtils {
	private static final Logger logger;
	/**
	 * Log and exception texts used by the core overload, at indices 0 to 3, filled by the static
	 * block below.
	 */
	private static final String[] messages;
	
	// Decodes the obfuscated string table
	static {
		String[] strings = new String[4];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = 'J';
		int index = -1;
		outer:
		while (true) {
			int key = 34;
			index++;
			String chunk = data.substring(index, index + chunkLength);
			int pass = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int k = 0; k < chars.length; k++) {
					int mask;
					switch (k % 7) {
						case 0: mask = 70; break;
						case 1: mask = 57; break;
						case 2: mask = 36; break;
						case 3: mask = 31; break;
						case 4: mask = 56; break;
						case 5: mask = 52; break;
						default: mask = 124; break;
					}
					chars[k] = (char) (chars[k] ^ (key ^ mask));
				}
				String decoded = new String(chars).intern();
				switch (pass) {
					case 0:
						strings[count++] = decoded;
						if ((index += chunkLength) < dataLength) {
							chunkLength = data.charAt(index);
							break;
						}
						// Reached after the last chunk, and the only place where the final fields
						// messages and logger are assigned, so both are set once class
						// initialisation ends.
						messages = strings;
						logger = LogManager.getLogger(WBlobUtils.class);
						break outer;
					default:
						strings[count++] = decoded;
						if ((index += chunkLength) < dataLength) {
							chunkLength = data.charAt(index);
							continue outer;
						}
						data = "";
						dataLength = "".length();
						chunkLength = 'g';
						index = -1;
						break;
				}
				key = 47;
				index++;
				chunk = data.substring(index, index + chunkLength);
				pass = 0;
			}
		}
	}
	
	public static WRendBlob loadOrCreateAndFetchIfRequired(BlobRes blob, File itwParentDir, 
			String defaultIndexFileName, ItwRestCallContext context, HbModelUtil.DTOOp op) 
					throws IOException {
		return loadOrCreateAndFetchIfRequired(blob.resId, itwParentDir, defaultIndexFileName, 
				blob.loadFileName, blob.loadEDoc, blob.fileType, blob.originalFileName, context, op);
	}
	
	public static WRendBlob loadOrCreateAndFetchIfRequired(String resId, File itwParentDir, 
			String defaultIndexFileName, String loadFileName, boolean loadEDoc, FileType fileType, 
			String originalFileName, ItwRestCallContext context, HbModelUtil.DTOOp op) throws IOException {
		Session session = PersistenceFacade.getThreadSession();
		try {
			session.beginTransaction();
			// The entity becomes a DTO before the commit, while the transaction is still open.
			WRendBlob blob = HbModelUtil.toDTO(loadOrCreateAndFetchIfRequired(session, resId, 
					itwParentDir, defaultIndexFileName, loadFileName, loadEDoc, fileType, originalFileName, 
					context), op);
			session.getTransaction().commit();
			return blob;
		} catch(Exception e) {
			// Any failure, including one from the conversion or the commit, rolls the transaction
			// back and is rethrown unchanged.
			SafeMethods.rollback(session.getTransaction());
			throw e;
		}
	}
	
	public static WRendBlob loadOrCreateAndFetchIfRequired(Session session, BlobRes blob, 
			File itwParentDir, String defaultIndexFileName, ItwRestCallContext context) 
					throws IOException {
		return loadOrCreateAndFetchIfRequired(session, blob.resId, itwParentDir, defaultIndexFileName, 
				blob.loadFileName, blob.loadEDoc, blob.fileType, blob.originalFileName, context);
	}
	
	public static WRendBlob loadOrCreateAndFetchIfRequired(Session session, String resId, 
			File itwParentDir, String defaultIndexFileName, String loadFileName, 
			boolean loadEDoc, FileType fileType, String originalFileName, 
			ItwRestCallContext context) throws IOException {
		// The find-or-create step and the fetch run together inside Locks.doAtomicallyExc, under a
		// key built from resId alone, so the other arguments do not affect which callers share it.
		return Locks.doAtomicallyExc(new Locks.LockKeyBuilder()
				.combineResId(resId).buildKey(), (lock) -> {
			WRendBlob blob = null;
			try {
				blob = (WRendBlob) session.load(WRendBlob.class, resId);
				// The directory comes from the caller's argument on every call, not only when the
				// blob is created.
				blob.setContainingDir(itwParentDir);
				logger.debug(messages[3], blob.getUuid(), blob.getFileType(), blob.getSourceFileName());
			} catch(ObjectNotFoundException e) {
				// a missing row shows only when the proxy that load returned is first used
				blob = null;
			}
			if (blob == null) {
				// A new blob needs a file name to load from, so an unknown id without one is
				// logged and fails with IllegalStateException instead of saving a row.
				if (loadFileName == null) {
					logger.error(messages[2], resId);
					throw new IllegalStateException(messages[1]);
				}
				logger.debug(messages[0], resId, loadFileName, loadEDoc, fileType, originalFileName);
				blob = (WRendBlob) WBlob.createWithoutFile(loadFileName,
						itwParentDir, defaultIndexFileName, resId, loadEDoc, fileType, 
						originalFileName);
				// The new blob is tied to the session held by the call context before it is saved
				// in the Hibernate session.
				blob.setSession(context.getSession());
				session.save(blob);
			}
			// Runs for found and newly created blobs alike; the supplier always returns the
			// loadFileName argument, which may be null when the blob already existed.
			blob.fetchBlobFileIfRequired(ImageDownloadUtilsCS.getImageFetcher(context, 
					() -> loadFileName));
			return blob;
		});
	}

}
