/*
 * Timer job that removes old batches and then orphan nodes. It collects batch ids released more
 * than batchFinishedDays ago and created more than batchCreationDays ago in one transaction, drops
 * duplicates, deletes them through BatchCleanup, deletes batches from the DTxn, then cleans the
 * batches folder against the creation cutoff. A day count of zero or less turns its steps off. A
 * failure anywhere in the batch steps is logged and skips the rest of them, but the orphan-node
 * step still runs.
 */
package scanserver;

import com.miriria.util.BatchCleanup;
import com.miriria.util.BatchesFolderCleanup;
import com.miriria.util.OrphanNodeCleanup;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;

import org.hibernate.Session;

import daltetec.util.SafeMethods;

import scanserver.util.hibernate.HibernateUtil;

class CleanupTask extends TimerTask {

	@Override
	public void run() {

		String ipClusterNodeName;
		
		try {
			
			InetAddress localHost = InetAddress.getLocalHost();
			
			ipClusterNodeName = localHost.getHostName();
			
		} catch (UnknownHostException e) {
			
			// When the local host can't be resolved, entry 2 of the string table is used as the
			// host name instead.
			ipClusterNodeName = logMessages[2];
		}
		
		// Computed once so the creation query and the folder cleanup use the same instant; e.g. 30
		// days gives now minus 30 days. Stays null when creation cleanup is off.
		Date batchIdDate = null;
		
		if (batchCreationDays > 0) {
			
            Calendar cal = new GregorianCalendar();
            
            cal.add(Calendar.DATE, -batchCreationDays);
            
            batchIdDate = cal.getTime();
		}
		
		AdminServiceImpl.getLogger().debug(logMessages[1]);
		
		try {

			BatchCleanup.setHostName(ipClusterNodeName);

			BatchCleanup.setImagesDir(AdminServiceImpl.getStoredName(adminService));
			
			List<String> uuids = new ArrayList<String>();
			
			// This session only reads ids; on failure its transaction is rolled back and the
			// exception rethrown so the outer catch logs it, and the session is closed either way.
			Session session = HibernateUtil.getSession();
			
			try {
				
				session.beginTransaction();
				
				if (batchFinishedDays > 0) {
					
		            Calendar cal = new GregorianCalendar();
		            
		            cal.add(Calendar.DATE, -batchFinishedDays);
		            
		            uuids.addAll(BatchCleanup.getBatchesReleasedBefore(session, cal.getTime()));
				}
				
				if (batchCreationDays > 0) {
					
					uuids.addAll(BatchCleanup.getBatchesCreatedBefore(session, batchIdDate));
				}
				
				session.getTransaction().commit();
				
			} catch (Exception e) {
				
				SafeMethods.rollback(session.getTransaction());

				throw e;
				
			} finally {

				SafeMethods.close(session);
			}
			
			// To avoid possible duplicates

			Set<String> set = new HashSet<String>(uuids);

			// The set removes ids returned by both queries; the list's order is not kept.
			uuids = new ArrayList<String>(set);

			// delete batches from the tables

			List<String> deletedUUIDs = BatchCleanup.deleteBatches(uuids);
			
			AdminServiceImpl.getLogger().info(String.format(logMessages[8], deletedUUIDs.size()));
			
			// delete batches from the DTxn

			deletedUUIDs = BatchCleanup.deleteBatchesFromDtxn();
			
			// Logged only when something was deleted, unlike the table count above, which is
			// always logged.
			if (!deletedUUIDs.isEmpty()) {

				AdminServiceImpl.getLogger().info(String.format(logMessages[0], deletedUUIDs.size()));
			}
			
			// cleans up the batches folder; the transaction is rolled back afterwards
			
			session = HibernateUtil.getSession();
			
			try {
				
				session.beginTransaction();

				// With batchCreationDays of zero or less this transaction does nothing but begin
				// and roll back.
				if (batchCreationDays > 0) {
					
					BatchesFolderCleanup.cleanupBatchesFolder(new File(AdminServiceImpl.getStoredName(adminService)), batchIdDate, session);
				}
				
				// Rolling back on success too means nothing written through this session is
				// committed.
				session.getTransaction().rollback();
				
			} catch (Exception e) {
				
				SafeMethods.rollback(session.getTransaction());

				throw e;
				
			} finally {

				SafeMethods.close(session);
			}

		} catch (Exception e) {
			
			AdminServiceImpl.getLogger().error(logMessages[5], e);
		}

		AdminServiceImpl.getLogger().debug(logMessages[7]);
		
		// Runs whatever happened in the batch steps; its own failure is logged, and the closing
		// debug line is written in every case.
		try {
			
			AdminServiceImpl.getLogger().debug(logMessages[3]);
			
			OrphanNodeCleanup.cleanupOrphanNodes();
			
		} catch (Exception e) {
			
			AdminServiceImpl.getLogger().error(logMessages[4], e);
			
		} finally {
			
			AdminServiceImpl.getLogger().debug(logMessages[6]);
		}
		
	}

	final int batchCreationDays;
	final int batchFinishedDays;
	/**
	 * Nine entries filled by the static block; used as log texts, as format patterns taking a
	 * count (entries 0 and 8), and as the host name fallback (entry 2).
	 */
	private static final String[] logMessages;

	// decodes the obfuscated string constants
	static {
		// Reads the packed text chunk by chunk, the character after each chunk giving the next
		// chunk's length. When the first packed text runs out, the default branch moves to a
		// second one with its own first length and key, and case 0 continues there until it too
		// runs out and the table is published.
		String[] strings = new String[9];
		int index = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = ',';
		int pos = -1;
		outer: while (true) {
			int key = 58;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int part = -1;
			while (true) {
				String value = decode(key, prepareChars(chunk));
				switch (part) {
					case 0:
						strings[index++] = value;
						if ((pos += chunkLength) < packedLength) {
							chunkLength = packed.charAt(pos);
							break;
						}
						logMessages = strings;
						break outer;
					default:
						strings[index++] = value;
						if ((pos += chunkLength) < packedLength) {
							chunkLength = packed.charAt(pos);
							continue outer;
						}
						packed = "";
						packedLength = ""
								.length();
						chunkLength = '\u0018';
						pos = -1;
						break;
				}
				key = 246;
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				part = 0;
			}
		}
	}

	/**
	 * A day count of zero or less disables the matching cleanup step.
	 */
	CleanupTask(AdminServiceImpl adminservice, int batchCreationDays, int batchFinishedDays) {

		super();
		this.adminService = adminservice;
		this.batchCreationDays = batchCreationDays;
		this.batchFinishedDays = batchFinishedDays;
	}
	

	final AdminServiceImpl adminService;

	  /**
	   * A chunk of one character gets an extra XOR before decode.
	   */
	  private static char[] prepareChars(String xorMe)
	  {
	    char[] chars = xorMe.toCharArray();
	    if (chars.length < 2) chars[0] = ((char)(3 ^ chars[0]));
	    return chars;
	  }

	  /**
	   * XORs each character with the key combined with a value that cycles every seven positions;
	   * the result is interned.
	   */
	  private static String decode(int key, char[] ch) {
	      int x;
	      int i = 0;
	      while (i < ch.length) {
	         switch (i % 7) {
	            case 0: x = 91; break;
	                    case 1: x = 213; break;
	                    case 2: x = 71; break;
	                    case 3: x = 38; break;
	                    case 4: x = 236; break;
	                    case 5: x = 116; break;
	                    default: x = 3;
	         }
	          ch[i] = ((char)(ch[i] ^ (key ^ x)));
	         i++;
	      }
	      return new String(ch).intern();
	   }
}
