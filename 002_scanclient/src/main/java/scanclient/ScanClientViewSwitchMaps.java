/*
 * Builds lookup tables that turn the ordinal of a constant from five enums into a small case
 * number, so code elsewhere can switch on fixed numbers instead of on the enum itself. Each table
 * is sized to its enum's values() length when the class initializes. Every slot without a listed
 * constant stays 0, which matches no case label, so a switch on it takes no branch.
 * SeparationBatchFactory, for instance, reads CASE_BY_PRIVATE_BATCHES to decide whether a new
 * batch is private.
 */
package scanclient;

import com.miriria.tc.gui.ITTCDispatch;
import com.miriria.tc.model.object.ScanSource;

import scanclient.model.Job;
import scanclient.model.remote.OfflineSessionManager;

class ScanClientViewSwitchMaps
{
    static final int[] CASE_BY_INVALIDATION_CAUSE;
    static final int[] CASE_BY_WSVIEW;
    static final int[] CASE_BY_SCAN_SOURCE;
    static final int[] CASE_BY_PRIVATE_BATCHES;
    /**
     * This array is created in its own initializer, which runs before the static block, so the
     * block can fill it right away; the other four arrays are final and get their single
     * assignment inside the block.
     */
    static final int[] CASE_BY_TC_VIEW_TYPE = new int[ITTCDispatch.TCViewType.values().length];
    
    static {
        // Each store sits in its own try so that a constant missing from the enum at run time
        // raises NoSuchFieldError for that entry alone. That slot stays 0 while the rest of the
        // table still fills.
        try {
            CASE_BY_TC_VIEW_TYPE[ITTCDispatch.TCViewType.BATCH_OVERVIEW.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_BY_TC_VIEW_TYPE[ITTCDispatch.TCViewType.ACTIVE_PAGE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_BY_TC_VIEW_TYPE[ITTCDispatch.TCViewType.NEW_PAGE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_BY_TC_VIEW_TYPE[ITTCDispatch.TCViewType.NO_CHANGE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // Callers read numbers 1 and 2 as non-private and 3 and 4 as private. LOCKED_ON's ordinal
        // maps to 3, so a job set that way makes SeparationBatchFactory call setPrivat(true).
        CASE_BY_PRIVATE_BATCHES = new int[Job.PrivateBatchesValuesEnum.values().length];
        try {
            CASE_BY_PRIVATE_BATCHES[Job.PrivateBatchesValuesEnum.DISABLED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_BY_PRIVATE_BATCHES[Job.PrivateBatchesValuesEnum.USER_DEFOFF.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_BY_PRIVATE_BATCHES[Job.PrivateBatchesValuesEnum.LOCKED_ON.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_BY_PRIVATE_BATCHES[Job.PrivateBatchesValuesEnum.USER_DEFON.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        CASE_BY_SCAN_SOURCE = new int[ScanSource.values().length];
        try {
            CASE_BY_SCAN_SOURCE[ScanSource.SCANNER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_BY_SCAN_SOURCE[ScanSource.FOLDER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_BY_SCAN_SOURCE[ScanSource.MOBILE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_BY_SCAN_SOURCE[ScanSource.WEBCAPTURE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_BY_SCAN_SOURCE[ScanSource.SANE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_BY_SCAN_SOURCE[ScanSource.SYSTEMCLIPBOARD.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        CASE_BY_WSVIEW = new int[ScanClientView.WSVIEW.values().length];
        try {
            CASE_BY_WSVIEW[ScanClientView.WSVIEW.IMG.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_BY_WSVIEW[ScanClientView.WSVIEW.MPV.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_BY_WSVIEW[ScanClientView.WSVIEW.MDV.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        CASE_BY_INVALIDATION_CAUSE = new int[OfflineSessionManager.InvalidationCause.values().length];
        try {
            CASE_BY_INVALIDATION_CAUSE[OfflineSessionManager.InvalidationCause.NoSystemSupport.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_BY_INVALIDATION_CAUSE[OfflineSessionManager.InvalidationCause.NotFoundOnServer.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            CASE_BY_INVALIDATION_CAUSE[OfflineSessionManager.InvalidationCause.UserNotCapable.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
