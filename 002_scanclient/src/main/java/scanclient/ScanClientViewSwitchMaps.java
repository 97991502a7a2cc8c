package scanclient;

import com.miriria.tc.gui.ITTCDispatch;
import com.miriria.tc.model.object.ScanSource;

import scanclient.model.Job;
import scanclient.model.remote.OfflineSessionManager;

class ScanClientViewSwitchMaps
{
    static final int[] $SwitchMap$scanclient$model$remote$OfflineSessionManager$InvalidationCause;
    static final int[] $SwitchMap$scanclient$ScanClientView$WSVIEW;
    static final int[] $SwitchMap$com$miriria$tc$model$object$ScanSource;
    static final int[] $SwitchMap$scanclient$model$Job$PrivateBatchesValuesEnum;
    static final int[] $SwitchMap$com$miriria$tc$gui$ITTCDispatch$TCViewType = new int[ITTCDispatch.TCViewType.values().length];
    
    static {
        try {
            $SwitchMap$com$miriria$tc$gui$ITTCDispatch$TCViewType[ITTCDispatch.TCViewType.BATCH_OVERVIEW.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$miriria$tc$gui$ITTCDispatch$TCViewType[ITTCDispatch.TCViewType.ACTIVE_PAGE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$miriria$tc$gui$ITTCDispatch$TCViewType[ITTCDispatch.TCViewType.NEW_PAGE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$miriria$tc$gui$ITTCDispatch$TCViewType[ITTCDispatch.TCViewType.NO_CHANGE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$scanclient$model$Job$PrivateBatchesValuesEnum = new int[Job.PrivateBatchesValuesEnum.values().length];
        try {
            $SwitchMap$scanclient$model$Job$PrivateBatchesValuesEnum[Job.PrivateBatchesValuesEnum.DISABLED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$scanclient$model$Job$PrivateBatchesValuesEnum[Job.PrivateBatchesValuesEnum.USER_DEFOFF.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$scanclient$model$Job$PrivateBatchesValuesEnum[Job.PrivateBatchesValuesEnum.LOCKED_ON.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$scanclient$model$Job$PrivateBatchesValuesEnum[Job.PrivateBatchesValuesEnum.USER_DEFON.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$miriria$tc$model$object$ScanSource = new int[ScanSource.values().length];
        try {
            $SwitchMap$com$miriria$tc$model$object$ScanSource[ScanSource.SCANNER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$miriria$tc$model$object$ScanSource[ScanSource.FOLDER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$miriria$tc$model$object$ScanSource[ScanSource.MOBILE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$miriria$tc$model$object$ScanSource[ScanSource.WEBCAPTURE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$miriria$tc$model$object$ScanSource[ScanSource.SANE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$miriria$tc$model$object$ScanSource[ScanSource.SYSTEMCLIPBOARD.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$scanclient$ScanClientView$WSVIEW = new int[ScanClientView.WSVIEW.values().length];
        try {
            $SwitchMap$scanclient$ScanClientView$WSVIEW[ScanClientView.WSVIEW.IMG.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$scanclient$ScanClientView$WSVIEW[ScanClientView.WSVIEW.MPV.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$scanclient$ScanClientView$WSVIEW[ScanClientView.WSVIEW.MDV.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$scanclient$model$remote$OfflineSessionManager$InvalidationCause = new int[OfflineSessionManager.InvalidationCause.values().length];
        try {
            $SwitchMap$scanclient$model$remote$OfflineSessionManager$InvalidationCause[OfflineSessionManager.InvalidationCause.NoSystemSupport.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$scanclient$model$remote$OfflineSessionManager$InvalidationCause[OfflineSessionManager.InvalidationCause.NotFoundOnServer.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$scanclient$model$remote$OfflineSessionManager$InvalidationCause[OfflineSessionManager.InvalidationCause.UserNotCapable.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
