/*
 * Keeps volume-license token buckets consistent between this node's VolumeBucketsPack and shared
 * ClusterBucketState rows through Hibernate. renewBuckets marks a bucket's existing rows as
 * renewed and inserts fresh zero-consumption rows. consolidateBuckets loads and locks the rows,
 * merges local and cluster consumption both ways, and saves the results. Both methods reuse the
 * thread's session or open one, closing it only if they opened it. The pack's system-consumption
 * map, from license uuid to a pair of (cluster row id, consumption at last sync), is the state
 * that the two consolidation helpers read and rewrite in a fixed order.
 */
package scanserver.licensing;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.LockOptions;
import org.hibernate.Session;

import scanclient.util.Pair;

import daltetec.licensing.volumelic.VolumeBucketStatus;

import scanserver.licensing.volumelic.Bucket;
import scanserver.util.hibernate.HibernateUtil;
import scanserver.util.hibernate.TableLock;

public class DBLicPersistenceHandler implements ILicensePersistenceHandler {

	private static final Logger LOG = Logger.getLogger(DBLicPersistenceHandler.class);

	// 60 seconds lock
	private static final int LOCK_TIMEOUT = 60;

	/**
	 * Takes the cluster table lock so that concurrent renewals are serialized. Errors are logged
	 * and the transaction is rolled back before the exception is rethrown to the caller.
	 */
	@Override
	public void renewBuckets(VolumeBucketsPack volBuckets) {
		LOG.info(strings[21]);

		Session session = HibernateUtil.getThreadSession();
		// The flag makes the finally block close only a session opened here, never one owned by an
		// outer caller on the same thread.
		boolean newSession = session == null;
		if (newSession) {
			session = HibernateUtil.openThreadSession();
		}

		try {
			List<Bucket> bucketsToBeRenewed = volBuckets.bucketsToBeRenewed();
			// With nothing to renew, no transaction is started and nothing is written.
			if (!bucketsToBeRenewed.isEmpty()) {
				LOG.info(String.format(strings[32], bucketsToBeRenewed.size()));
				session.beginTransaction();
				lockClusterTable();
				LOG.trace(strings[28]);

				@SuppressWarnings("unchecked")
				List<ClusterBucketState> clusterConsumptions =
						session.createQuery(strings[15]).
								setParameterList(strings[6], bucketsToBeRenewed.stream().map(Bucket::getVolumeLicenseUuid).
										collect(Collectors.toList())).
								setLockMode(strings[23], LockMode.PESSIMISTIC_WRITE).
								setTimeout(LOCK_TIMEOUT).list();

				// Old rows stay in the table but are flagged renewed, so the system-consumption
				// pass in consolidateBuckets skips them.
				clusterConsumptions.forEach(ClusterBucketState::setRenewed);
				clusterConsumptions.forEach(session::update);

				List<ClusterBucketState> newClusterBucketStates = new ArrayList<>();
				// Each renewed bucket gets a new row whose consumption starts at 0 under the
				// bucket's own activation date.
				bucketsToBeRenewed.forEach(vlb -> newClusterBucketStates.add(consumptionToClusterState(
						vlb.getVolumeLicenseUuid(), 0, vlb.getActivationDate())));

				for (ClusterBucketState clusterBucketState : newClusterBucketStates) {
					session.save(clusterBucketState);
				}

				session.getTransaction().commit();
				LOG.info(strings[18]);
			}
		} catch (Exception e) {
			LOG.error(strings[19], e);
			session.getTransaction().rollback();
			throw e;
		} finally {
			if (newSession) {
				HibernateUtil.closeThreadSession();
			}
		}
	}

	/**
	 * Unlike renewBuckets, failures here are logged and rolled back but not rethrown.
	 */
	@Override
	public void consolidateBuckets(VolumeBucketsPack volBuckets) {
		LOG.trace(strings[30]);

		Session session = HibernateUtil.getThreadSession();
		boolean newSession = session == null;
		if (newSession) {
			session = HibernateUtil.openThreadSession();
		}

		try {
			session.beginTransaction();

			// ACTIVATED buckets are always consolidated; DEPLETED ones only while their synced
			// consumption is below the maximum. For example, maximum 100 and synced 80 is
			// included, but synced 100 is skipped.
			Map<String, Bucket> allBuckets = new HashMap<>();
			Collection<Bucket> buckets = volBuckets.getAllBuckets();
			for (Bucket b : buckets) {
				String volumeLicenseUuid = b.getVolumeLicenseUuid();
				if (b.getStatus() == VolumeBucketStatus.ACTIVATED) {
					allBuckets.put(volumeLicenseUuid, b);
				} else if (b.getStatus() == VolumeBucketStatus.DEPLETED
						&& volBuckets.getSystemConsumptions()
						.get(volumeLicenseUuid).getB() < b.getMaximumTokens()) {
					allBuckets.put(volumeLicenseUuid, b);
				}
			}

			if (allBuckets.isEmpty()) {
				LOG.trace(strings[25]);
			} else {
				// Selects rows with the same type code that consumptionToClusterState writes,
				// restricted to the chosen uuids.
				@SuppressWarnings("unchecked")
				List<ClusterBucketState> clusterConsumptionsRes =
						session.createQuery(strings[26]).
								setInteger(strings[4], 88756325).
								setParameterList(strings[6], allBuckets.keySet()).list();

				boolean bucketsUnknown = false;
				for (Bucket bucket : allBuckets.values()) {
					boolean fresh = clusterConsumptionsRes.stream().
							anyMatch(clusterBucketState -> clusterBucketState.
									getTypeId().equals(bucket.getVolumeLicenseUuid()));
					if (!fresh) {
						bucketsUnknown = true;
						break;
					}
				}
				// A bucket without a row would have one inserted later, so the whole table is
				// locked and the query rerun, because another node may have inserted the row in
				// the meantime.
				if (bucketsUnknown) {
					LOG.trace(strings[5]);
					lockClusterTable();
					LOG.trace(strings[27]);

					clusterConsumptionsRes =
							session.createQuery(strings[26]).
									setInteger(strings[4], 88756325).
									setParameterList(strings[6], allBuckets.keySet()).list();

				} else {
					LOG.trace(strings[1]);

					// Every bucket already has a row, so per-row upgrade locks are enough; refresh
					// rereads each row's committed values once it is locked.
					for (ClusterBucketState clusterBucketState : clusterConsumptionsRes) {
						session.buildLockRequest(LockOptions.UPGRADE).lock(clusterBucketState);
						session.refresh(clusterBucketState);
					}
					LOG.trace(strings[13]);
				}

				// Sorting by id fixes the order in which several rows for the same uuid are
				// applied in both helpers.
				clusterConsumptionsRes.sort(Comparator.
						comparingLong(ClusterBucketState::getId));

				// The local step must run first: it rewrites the pair ids to the current cluster
				// rows, which the system step then checks.
				consolidateLocalConsumption(volBuckets, clusterConsumptionsRes, allBuckets);
				consolidateSystemConsumptions(volBuckets, clusterConsumptionsRes, allBuckets);

				// saveOrUpdate both updates the loaded rows and inserts the rows the system step
				// appended for buckets unknown to the cluster.
				for (ClusterBucketState clusterBucketState : clusterConsumptionsRes) {
					session.saveOrUpdate(clusterBucketState);
				}

				session.getTransaction().commit();

				LOG.trace(strings[22]);
			}
		} catch (Exception e) {
			LOG.error(strings[17], e);
			session.getTransaction().rollback();
		} finally {
			if (newSession) {
				HibernateUtil.closeThreadSession();
			}
		}
	}

	/**
	 * Row-locks the single TableLock entry, creating it if absent, within the thread session's
	 * open transaction. The lock lasts until that transaction commits or rolls back. If creation
	 * throws a HibernateException, the row is read again, and the method fails if it is still
	 * missing.
	 */
	private void lockClusterTable() {
		Session session = HibernateUtil.getThreadSession();
		TableLock tl = null;
		try {
			tl = (TableLock) session.createQuery(strings[16]).
					setString(strings[10], strings[7]).
					setLockOptions(LockOptions.UPGRADE).setTimeout(LOCK_TIMEOUT).uniqueResult();

			if (tl == null) { // we need to create it
				try {
					tl = new TableLock(strings[7]);

					session.saveOrUpdate(tl);
					// Flushing writes the new row to the database before the lock request is made
					// on it.
					session.flush();
					// This lock request's timeout is given in milliseconds, while the query
					// timeouts use seconds, hence the factor of 1000.
					session.buildLockRequest(LockOptions.UPGRADE).setTimeOut(LOCK_TIMEOUT * 1000).lock(tl);
				} catch (HibernateException e) {
					// creation failed - try to load the lock again
					tl = (TableLock) session.createQuery(strings[16]).
							setString(strings[10], strings[7]).
							setLockOptions(LockOptions.UPGRADE).setTimeout(LOCK_TIMEOUT).uniqueResult();

					if (tl == null) { // since we've already failed on creating - we cannot continue
						throw new HibernateException(strings[8]);
					}
				}
			}
		} catch (Exception e) {
			// Any row already obtained is saved and flushed before the original exception is
			// rethrown.
			if (tl != null) {
				session.saveOrUpdate(tl);
				session.flush();
			}
			throw e;
		}
	}

	/**
	 * For a renewed row matching the synced id, tokens used since the last sync are added to the
	 * row; for example, consumed 30, synced 20 and row 0 gives a row of 10. For a non-renewed row
	 * with a different id, the pair becomes (row id, row + consumed). Updates go to a copy and are
	 * merged at the end, so lookups during the loop see the original values.
	 */
	private void consolidateLocalConsumption(
			VolumeBucketsPack volBuckets, List<ClusterBucketState> clusterBucketStates,
			Map<String, Bucket> allBuckets) {

		Map<String, Pair<Long, Long>> localConsumptions = volBuckets.getSystemConsumptions();
		Map<String, Pair<Long, Long>> newConsumptions = new HashMap<>(localConsumptions);

		for (ClusterBucketState clusterBucketState : clusterBucketStates) {
			String volLicId = clusterBucketState.getTypeId();
			if (localConsumptions.containsKey(volLicId)) {
				Pair<Long, Long> localConsumption = localConsumptions.get(volLicId);
				long localLicConsumptionId = localConsumption.getA();
				Bucket bucket = allBuckets.get(volLicId);
				if (bucket != null) {
					if (localLicConsumptionId == clusterBucketState.getId() && clusterBucketState.isRenewed()) {
						long localFromCluster = bucket.getConsumedTokens() - localConsumption.getB();
						// addExact throws ArithmeticException on overflow, which
						// consolidateBuckets catches and rolls back.
						long newVal = Math.addExact(localFromCluster, clusterBucketState.getBucketConsumption());
						clusterBucketState.bucketValue(newVal, clusterBucketState.getBucketActivationDate());
						// renew the local bucket as well
						volBuckets.renewLicenseBucket(volLicId);
					} else if (localLicConsumptionId != clusterBucketState.getId()
							&& !clusterBucketState.isRenewed()) {
						long bucketNewConsumed = Math.addExact(clusterBucketState.getBucketConsumption(),
								bucket.getConsumedTokens());
						newConsumptions.put(volLicId, new Pair<>(clusterBucketState.getId(), bucketNewConsumed));
					}
				}
			}
		}
		localConsumptions.putAll(newConsumptions);
	}

	/**
	 * The first pass merges each cluster row into the pack; the second pass updates the buckets
	 * and appends rows for buckets that have no cluster row.
	 */
	private static void consolidateSystemConsumptions(VolumeBucketsPack volBuckets,
													  Collection<ClusterBucketState> clusterConsumptions,
													  final Map<String, Bucket> allBuckets) {
		final Timestamp timestamp = new Timestamp(new Date().getTime());
		Map<String, Pair<Long, Long>> systemConsumptions = volBuckets.getSystemConsumptions();
		LOG.trace(String.format(strings[3], clusterConsumptions.size()));
		clusterConsumptions.forEach(bucketState -> {
			final long bucketId = bucketState.getId();
			final String volLicId = bucketState.getTypeId();
			final long clusterValue = bucketState.getBucketConsumption();
			final Date clusterActivation = bucketState.getBucketActivationDate();

			Bucket bucket = volBuckets.getBucket(volLicId);
			if (bucket == null) {
				throw new IllegalStateException(strings[20] + volLicId);
			}
			Date newBucketAct = bucket.getActivationDate();
			// The earlier activation date wins, and the bucket keeps its consumed tokens.
			if (newBucketAct.after(clusterActivation)) {
				bucket.copyBucketState(bucket.getConsumedTokens(), clusterActivation);
			}
			if (!bucketState.isRenewed()) {
				LOG.trace(String.format(strings[14], volLicId));
				if (systemConsumptions.containsKey(volLicId)) {
					LOG.trace(String.format(strings[29], volLicId));
					Pair<Long, Long> consolidation = systemConsumptions.get(volLicId);
					long localBucketId = consolidation.getA();
					long localBucketValue = consolidation.getB();
					Bucket localBucket = allBuckets.get(volLicId);
					// After the local step, the synced id must match this row, so any other id is
					// treated as inconsistent state.
					if (localBucketId != bucketId) {
						throw new IllegalStateException(strings[2]);
					}
					LOG.trace(strings[0]);
					// Local usage since the sync is clamped at 0 and added to the cluster value.
					// For example, consumed 45, synced 40 and cluster 70 gives 75 for both the
					// pair and the row.
					long locallyAppliedConsumption = 0;
					if (localBucket.getConsumedTokens() > localBucketValue) {
						locallyAppliedConsumption = localBucket.getConsumedTokens() - localBucketValue;
					}
					long newConsumptionValue = Math.addExact(locallyAppliedConsumption, clusterValue);
					systemConsumptions.put(volLicId, new Pair<>(bucketId, newConsumptionValue));
					bucketState.bucketValue(newConsumptionValue, clusterActivation);
					LOG.trace(String.format(strings[24], bucketState.getTypeId(), newConsumptionValue));
				} else {
					LOG.trace(String.format(strings[11], volLicId));
					// With no synced pair, only the pack is updated, to cluster + consumed; the
					// row's value stays unchanged.
					Bucket localBucket = allBuckets.get(volLicId);
					if (localBucket != null) {
						long newVal = Math.addExact(clusterValue, localBucket.getConsumedTokens());
						systemConsumptions.put(volLicId, new Pair<>(bucketId, newVal));
						LOG.trace(String.format(strings[31], volLicId,
								systemConsumptions.get(volLicId).getB()));
					}
				}
				bucketState.setTimestamp(timestamp);
			}
		});

		// Each bucket takes its synced value as consumed tokens. A bucket with a cluster row must
		// also have a pair; one with no row falls through to get a new row.
		bucketsLoop:
		for (Map.Entry<String, Bucket> bucketEntry : allBuckets.entrySet()) {
			String volLicId = bucketEntry.getKey();
			Bucket bucket = bucketEntry.getValue();
			if (systemConsumptions.containsKey(volLicId)) {
				bucket.setConsumedTokens(systemConsumptions.get(volLicId).getB());
			}
			for (ClusterBucketState clusterBucketState : clusterConsumptions) {
				if (clusterBucketState.getTypeId().equals(volLicId)) {
					if (!systemConsumptions.containsKey(volLicId)) {
						throw new IllegalStateException(strings[9]);
					}
					continue bucketsLoop;
				}
			}

			// the bucket is not known to the cluster yet
			long newConsumption = bucket.getConsumedTokens();
			// This adds to the caller's list, which therefore must be mutable; the caller saves
			// the new row.
			clusterConsumptions.add(consumptionToClusterState(volLicId, newConsumption,
					bucket.getActivationDate()));
			LOG.info(String.format(strings[12], volLicId, newConsumption, bucket.getActivationDate().toString()));
		}
	}

	/**
	 * Builds an unsaved row stamped with the current time; saving it is the caller's job.
	 */
	private static ClusterBucketState consumptionToClusterState(String volLicId,
																long newConsumption,
																Date bucketActivation) {
		Timestamp ts = new Timestamp(new Date().getTime());
		ClusterBucketState clusterBucketState = new ClusterBucketState();
		clusterBucketState.setType(88756325);
		clusterBucketState.setTypeId(volLicId);
		clusterBucketState.setTimestamp(ts);
		clusterBucketState.bucketValue(newConsumption, bucketActivation);
		return clusterBucketState;
	}

	/**
	 * Filled once by the static initializer; every log message, query and parameter name above is
	 * an index into it.
	 */
	private static final String[] strings;

	/**
	 * Only single-character inputs get an extra XOR with 0x5a; longer inputs are returned
	 * unchanged.
	 */
	private static char[] stringToChars(final String source) {
		final char[] tab = source.toCharArray();
		if (tab.length < 2) {
			tab[0] = (char) (tab[0] ^ 0x5a);
		}
		return tab;
	}

	/**
	 * Overwrites each character in place with char ^ (index ^ table[i % 7]) and returns the
	 * interned result.
	 */
	private static String decodeString(final int index, final char[] sentence) {
		final int cacheSize = sentence.length;
		char[] chars = sentence;
		int category = index;
		for (int i = 0; cacheSize > i; i++) {
			final char schar                    = chars[i];
			final int  rest                     = (i % 7);
			final int  previousSum              = category;
			final char previousEncodedLetter    = schar;
			final char[] previousCachedSentence = chars;

			int sourceNumber = switch (rest) {
				case 0 -> 183;
				case 1 -> 221;
				case 2 -> 178;
				case 3 -> 182;
				case 4 -> 136;
				case 5 -> 117;
				default -> 90;
			};

			previousCachedSentence[i] = (char) (previousEncodedLetter ^ (previousSum ^ sourceNumber));
		}
		return new String(chars).intern();
	}

	static {
		// Holds 33 entries, enough for the highest index used, which is 32.
		final String[] result             = new String[33];
		int            currentResultIndex = 0;

		String sentenceToUncipher = "";
		int    sentenceLength     = "".length();
		char   partLength         = '\u0019';
		int    position           = -1;

		// Segments are read in sequence, each followed by one character giving the next segment's
		// length. The first block is decoded with key 72. When it runs out, the second block
		// starts with length ':' and key 142, and the loop ends when that block is exhausted.
		outer:
		while (true) {
			int key = 72;
			position++;
			String part = sentenceToUncipher.substring(position, position + partLength);
			int state = -1;
			while (true) {
				String decoded = decodeString(key, stringToChars(part));
				switch (state) {
					case 0:
						result[currentResultIndex++] = decoded;
						if ((position += partLength) < sentenceLength) {
							partLength = sentenceToUncipher.charAt(position);
							break;
						}
						break outer;
					default:
						result[currentResultIndex++] = decoded;
						if ((position += partLength) < sentenceLength) {
							partLength = sentenceToUncipher.charAt(position);
							continue outer;
						}
						// continue with the second encoded block
						sentenceToUncipher = "";
						sentenceLength     = "".length();
						partLength         = ':';
						position           = -1;
						break;
				}
				key = 142;
				position++;
				part = sentenceToUncipher.substring(position, position + partLength);
				state = 0;
			}
		}
		strings = result;
	}
}
