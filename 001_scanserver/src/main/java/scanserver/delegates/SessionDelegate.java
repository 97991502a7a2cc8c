/*
 * Manages web user sessions: it lazily picks one environment-specific implementation, decides
 * which request paths need a session or CSRF check, creates and deletes session rows and their
 * data folders through Hibernate, throttles last-contact updates, and moves key-value storage
 * entries from a previous machine context to a target context. Deletion runs the database work
 * first, then closes open graphics files in each batch folder before removing it, and marks any
 * folder it cannot remove. Every query text, parameter name, storage key prefix and log message
 * comes from the string table that the static initializer fills. Subclasses supply session
 * initialization, response building, recreation and ending.
 */
package scanserver.delegates;

import com.miriria.scanserver.clientapi.ScanClientApi;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Session;

import persistence.HbUtil;

import scanclient.util.StringUtils;

import scanserver.AppScope;
import scanserver.ItwRestCallContext;
import scanserver.ScanAppException;
import scanserver.functions.DirectoryMarker;
import scanserver.graphics.GraphicsProcessor;
import scanserver.graphics.op.CloseOpenFilesOperation;
import scanserver.itw.Environment;
import scanserver.itw.model.StorageEntry;
import scanserver.itw.model.Token;
import scanserver.itw.model.WSession;
import scanserver.managers.ManagerRegistry;
import scanserver.model.ScanServerException;
import scanserver.storage.ObjectStorage;
import scanserver.storage.StorageException;
import scanserver.storage.StorageFactory;
import scanserver.storage.StorageVO;

/**
 * Provides functions to operate user sessions. Implementations handle sessions differently,
 * depending on the active environment (client-server, transactional).
 */
public abstract class SessionDelegate {
    /**
     * Assigned last in the static initializer, after the string table is filled.
     */
    private static final Logger                     logger;
    public static final String                      SESSION_DIR_PREFIX;
    /**
     * Read prefix used by resolvePreexistingMachineContext to list every stored association when
     * deciding whether old entries may be deleted.
     */
    public static final String                      USER_TO_MCID_STORAGE_KEY_PREFIX;
    /** Singleton implementation */
    private static volatile SessionDelegate instance;

    //-------------------------------------------------------------------------------------------------------------------------------------
    // Static interface
    //-------------------------------------------------------------------------------------------------------------------------------------

    public static SessionDelegate get() {
        // The unlocked check skips synchronization once the instance exists; the second check
        // inside the lock keeps two racing threads from both constructing one.
        if (instance == null) {
            synchronized (SessionDelegate.class) {
                if (instance == null) {
                    // For an environment other than CLIENTSERVER or TRANSACTIONAL nothing is
                    // assigned, get returns null, and each later call repeats the locked check.
                    if      (AppScope.getActiveEnvironment() == Environment.CLIENTSERVER)  {instance = new SessionDelegateCS(); }
                    else if (AppScope.getActiveEnvironment() == Environment.TRANSACTIONAL) {instance = new SessionDelegateTC(); }
                }
            }
        }

        return instance;
    }

    //-------------------------------------------------------------------------------------------------------------------------------------

    protected SessionDelegate() {
    }

    /**
     * Matches by suffix only, so any path ending in either of the two table entries is exempt,
     * whatever precedes it; a null path throws.
     */
    public boolean sessionIsMandatory(String urlPath) {
        if (urlPath.endsWith(strings[24]))      { return false; }
        else if (urlPath.endsWith(strings[27])) { return false; }

        return true;
    }

    /**
     * Checks five table suffixes in turn and returns false on the first match; every other path
     * needs a CSRF token.
     */
    public boolean csrfMandatory(String urlPath) {
        if (urlPath.endsWith(strings[16]))         { return false; }
        else if (urlPath.endsWith(strings[10]))    { return false; }
        else if (urlPath.endsWith(strings[6]))     { return false; }
        else if (urlPath.endsWith(strings[18]))    { return false; }
        else if (urlPath.endsWith(strings[0]))     { return false; }

        return true;
    }

    //-------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Initiates a new user session and creates necessary data structures.
     *
     * @param context       Servlet call context
     * @throws ScanServerException
     */
    public abstract Token initializeUserSession(ItwRestCallContext context) throws ScanServerException;

    /**
     * Creates response object with newly generated session data.
     *
     * @param context       Servlet call context
     * @param token         Session token object
     */
    public abstract void addSessionInitResponse(ItwRestCallContext context, Token token) throws ScanServerException;

    /**
     * Empty abstract base with no state.
     */
    protected abstract static class SessionInitResponse {
        public SessionInitResponse() { }
    }

    /**
     * Recreates the web session and the associated core services session.
     *
     * @param client        Core Services interface
     * @param wSession      Web service session object from database.
     * @return              Recreated session
     * @throws ScanAppException
     */
    public abstract WSession recreateSvcCoreSession(ScanClientApi client, WSession wSession) throws ScanAppException;

    /** Ends the user session. */
    public abstract void endUserSession(ItwRestCallContext context);

    /** Returns the data folder of the specified session ID */
    public File getSessionDir(String sessionId) {
        // Builds the path only; it does not check or create the folder. The name is a table prefix
        // followed by the session ID.
        File fldSessions = ManagerRegistry.get().getSessionsDir();
        return new File( fldSessions, strings[13] + sessionId );
    }

    //-------------------------------------------------------------------------------------------------------------------------------------
    // Web session management
    //-------------------------------------------------------------------------------------------------------------------------------------

    /** Removes the session's data but keeps the session itself. */
    public void cleanupWSession(WSession wSession) {
        logger.debug(strings[21] + wSession.getSessionId());
        // Passing false keeps the session row and its license state; related rows and the batch
        // folders inside the session folder are still removed, but the session folder itself
        // stays.
        if (deleteSession(wSession, false)) {
            logger.debug( strings[23] + wSession.getSessionId() );
        } else {
            logger.debug(strings[5],
                         wSession.getSessionId());
        }
    }

    /** Removes the session's data and the session itself. */
    public void eraseWSession(WSession wSession) {
        // The suppliers defer building the message, and the session's string form, until debug
        // logging is enabled.
        logger.debug(() -> strings[11] + wSession);

        // Passing true also deletes the row, resets licensing for the session ID and removes the
        // session folder.
        if (deleteSession(wSession, true)) {
            logger.debug(() -> strings[15] + wSession);
        } else {
            logger.debug(strings[12],
                         wSession.getSessionId());
        }
    }

    //-------------------------------------------------------------------------------------------------------------------------------------

    protected Optional<WSession> findSessionOfUser(String userId) {
        // Returns empty when no row matches; Hibernate's uniqueResult throws if more than one row
        // matches.
        Object rawResult = HbUtil.getSession().createQuery(strings[4])
                                              .setParameter( strings[30], userId )
                                              .uniqueResult();
        return Optional.ofNullable( (WSession) rawResult );
    }

    /**
     * The folder is created before the row is saved, so when the folder cannot be made the
     * IOException is thrown before save is reached.
     */
    protected WSession createSession(String userId) throws IOException {
        return HbUtil.doWorkExc((Session hbSession) -> {
            WSession wSession = new WSession().setUcid(userId);

            logger.info(strings[3]);
            File fldSession = getSessionDir( wSession.getSessionId() );
            // mkdir returns false when the folder already exists, so an existing folder is
            // accepted; it fails only when the folder neither was created nor exists.
            if (!fldSession.mkdir()  &&  !fldSession.exists()) {
                String sError = strings[17]
                                + fldSession.getAbsolutePath()
                                + strings[14];
                logger.error( sError );
                throw new IOException( sError );
            }

            logger.info(strings[25]
                        + wSession.getSessionId());
            hbSession.save(wSession);

            logger.info(strings[29] + wSession.getSessionId());

            return wSession;
        });
    }

    /**
     * Database deletes run in one doWork block before any file is touched. The result is false
     * only when the whole session is being removed and its folder could not be.
     */
    private boolean deleteSession(WSession wSession, boolean removeSessionRow) {
        HbUtil.doWork((Session hbSession) -> {
            hbSession.createQuery(strings[26])
                     .setLong( strings[22], wSession.getId() )
                     .list()
                     .forEach(o -> {
                   // Each related object found by the session's database ID is deleted one by one
                   // in the same Hibernate session.
                   hbSession.delete(o);
               });

            if (removeSessionRow) {
                hbSession.delete(wSession);
                // License state is reset only together with the row, so cleanupWSession leaves it
                // intact.
                LicensingDelegate.getInstance().reset(wSession.getSessionId());
            }
        });

        File fldSession = getSessionDir(wSession.getSessionId());

        // Is there anything to actually do there?
        if (!fldSession.exists()) { return true; }

        // Find opened files and delete them all
        boolean bCleanupSuccessful = deleteSessionFiles(fldSession);

        // Delete the session folder
        if (removeSessionRow) {
            // File.delete removes only an empty folder, so it is tried only after every batch
            // folder went; if cleanup failed or the folder remains, it is marked and false
            // returned.
            if (bCleanupSuccessful) { fldSession.delete(); }
            if (!bCleanupSuccessful  ||  fldSession.exists()) {
                logger.warn(strings[28], fldSession.getAbsolutePath());
                new DirectoryMarker().apply( fldSession );
                return false;
            }
        }

        // When the row is kept, the session folder stays and true is returned whatever happened to
        // individual batches.
        return true;
    }

    private boolean deleteSessionFiles(File fldSession) {
        logger.debug( strings[19] + fldSession );

        // listFiles returns null when the path is not a directory or cannot be read; both cases
        // count as nothing to delete.
        File[] aBatchDirs = fldSession.listFiles();
        if (aBatchDirs == null  ||  aBatchDirs.length == 0) {
            logger.debug( strings[7] );
            return true;
        }

        boolean bCleanupSuccessful = true;

        for (File fileBatch : aBatchDirs) {
            // Make sure no files are still open before deleting
            GraphicsProcessor.executeBroadcastOperation( new CloseOpenFilesOperation( fileBatch ) );
            GraphicsProcessor.cancelAllForNode( fileBatch.getName() );

            // A batch whose files cannot be deleted is marked and skipped, the overall result
            // becomes false, and the loop continues with the remaining batches.
            if (!BatchDelegate.get().deleteBatchFiles(fileBatch)) {
                bCleanupSuccessful = false;
                logger.warn(strings[1], fileBatch.getAbsolutePath());
                new DirectoryMarker().apply(fileBatch);
                continue;
            }

            // Fails if anything is left in the batch folder, which also makes the overall result
            // false.
            if (!fileBatch.delete()) {
                bCleanupSuccessful = false;
            }
        }

        return bCleanupSuccessful;
    }

    //-------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Stores the current time as the session's last contact, at most once per second.
     */
    public void updateSessionContact(WSession wSession) {
        // A null session is ignored.
        if (wSession == null) { return; }

        // Do not flood with contact updates
        if (      wSession.getLastContact() != null
             && (System.currentTimeMillis() - wSession.getLastContact().getTime() <= 1000L)) {
            return;
        }

        HbUtil.doWork((Session hbSession) -> {
            // The setter returns the session, so the in-memory object gets the new time before it
            // is persisted.
            hbSession.update(wSession.setLastContact(new Date()));
        });

        // The guard avoids String.format work when trace logging is off.
        if (logger.isTraceEnabled()) {
            logger.trace(String.format(strings[9], wSession.getSessionId(), wSession.getLastContact()));
        }
    }

    /**
     * userId is the target context: entries are re-keyed under it and the web session's
     * association ends up pointing to it.
     */
    protected void resolvePreexistingMachineContext(String newMachineContext, String userId, String webSessionId)
        throws StorageException
    {
        // Nothing to resolve without a target context or if both are the same
        if (    StringUtils.nullOrEmpty(userId)
             || userId.equals(newMachineContext)
        ) {
            return;
        }

        // An entry of source context m1 with entry key a is stored again as
        // storageKeyPrefix(userId, a); the old keys are kept for a possible delete.
        ObjectStorage storage = StorageFactory.getStorage(StorageFactory.StorageType.SQL_KEY_VALUE);

        // Key of the association stored for the web session
        String oldSessionKey = StringUtils.nullOrEmpty( webSessionId )
                               ? ""
                               : strings[8] + webSessionId;

        // Only take over a previous context if the target context has no entries yet
        if (storage.prefixedKeys(userId).size() == 0) {
            List<StorageVO> existingContext;
            // Without an explicit source, the value of the web session's first stored association
            // becomes the source context.
            if (    StringUtils.nullOrEmpty(newMachineContext)
                 && !oldSessionKey.isEmpty()
            ) {
                // Get the previous context from the association of the web session
                existingContext = storage.read(oldSessionKey);
                if (existingContext.size() > 0) { newMachineContext = existingContext.get(0).value; }
            }
            if (!StringUtils.nullOrEmpty(newMachineContext)) {
                // Re-key the entries of the previous context to the target context
                existingContext = storage.readPrefixed(newMachineContext);
                String[] oldKeys = new String[existingContext.size()];
                for (int i=0; i < existingContext.size(); ++i) {
                    StorageVO vo = existingContext.get(i);
                    oldKeys[i] = vo.key;
                    vo.key = StorageEntry.storageKeyPrefix(userId, StorageEntry.entryKeyFromVOKey(vo.key));
                }
                storage.storeAll(existingContext);

                if (!oldSessionKey.isEmpty()) {
                    existingContext = storage.readPrefixed(USER_TO_MCID_STORAGE_KEY_PREFIX);

                    // Remove the old entries unless another association still refers to the previous context
                    if (existingContext.size() > 0) {
                        // A final copy is needed because newMachineContext is reassigned above and
                        // a lambda may capture only effectively final locals.
                        final String previousContext = newMachineContext;
                        boolean oldContextStillUsed =
                            existingContext.stream().anyMatch(ctx -> {
                                if (ctx.value.equals(previousContext)) {
                                    // The web session's own association is not counted, since it
                                    // is repointed to the target at the end.
                                    if (ctx.key.equals(oldSessionKey)) { return false; }

                                    return true;
                                }
                                return false;
                            });
                        if (!oldContextStillUsed) {
                            // Old entries are deleted only when a web session key exists, at least
                            // one association exists, and no other association refers to the
                            // source.
                            storage.delete(oldKeys);
                        }
                    }
                }
            }
            else {
                // No previous context found, drop the stale association
                if (!oldSessionKey.isEmpty()) { storage.delete(oldSessionKey); }
            }
        }

        // Associate the web session with the target context
        if (!oldSessionKey.isEmpty()) {
            // Runs even when the target already had entries, so the web session key always ends up
            // with userId as its value.
            storage.store(oldSessionKey, userId, "", Optional.empty());
        }
    }

    //-------------------------------------------------------------------------------------------------------------------------------------

    private static final String[] strings;

    static {
        // Fills 31 slots from two blocks, each with its own starting chunk length and key; after a
        // chunk, the character that follows it gives the next chunk's length.
        String[] decoded = new String[31];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = 29;
        int position = -1;
        int key = 120;
        boolean secondBlock = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:  mask = 103; break;
                    case 1:  mask = 80;  break;
                    case 2:  mask = 50;  break;
                    case 3:  mask = 65;  break;
                    case 4:  mask = 67;  break;
                    case 5:  mask = 37;  break;
                    default: mask = 86;  break;
                }
                // Each character is XORed with the block key combined with one of seven masks
                // chosen by its position in the chunk.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // Switch to the second encoded block
            encoded = "";
            encodedLength = "".length();
            chunkLength = 38;
            position = -1;
            key = 35;
            secondBlock = true;
        }
        // The public prefixes and the logger are assigned only after the table is complete, since
        // both depend on the static initializer having run to this point.
        strings = decoded;
        USER_TO_MCID_STORAGE_KEY_PREFIX = strings[2];
        SESSION_DIR_PREFIX = strings[20];
        logger = LogManager.getLogger(SessionDelegate.class);
    }

}
