/*
 * Defines the property keys a script result can carry and the constant values a script can return.
 * Constants built with a ResultProp belong to that property: SepNewDoc belongs to Separation,
 * KeepImage to Retention and Async to UploadMode. Constants built without one, such as
 * MoveToNextNode, return null from getResultProp.
 */
package com.miriria.tc.model.object;

public class ScriptResult {
    public enum ResultProp {
        ReturnValue, FileBrowserVisibleTypes,  AllowedExtensions,
        SuppressWarnDlg, DetectBarcodeTypesWhileScanning, Separation, Retention,
        BarcodeReaderSettings, SwitchToScanActivity, BranchName,
        AllowIncompleteIndexing, AllowRejectedNodes,
        Split, NodeIds, WorkflowStepName, Priority, Status, NodeProperties,
        UploadMode, DetectBarcodesOnPageSides, BardecodeEngineParameters, DoDefault
    };

    public enum ScriptResultConsts {
        NoValue, MoveToNextField, MoveToNextNode, MoveToField, AbortOp,
        SepDefault(ResultProp.Separation), SepNone(ResultProp.Separation),
        SepNewDoc(ResultProp.Separation), SepNewFolder(ResultProp.Separation), KeepImage(ResultProp.Retention),
        DeleteImage(ResultProp.Retention), DeletePage(ResultProp.Retention), Closing, MovingToIndex, Async(ResultProp.UploadMode),
        Sync(ResultProp.UploadMode);

        ResultProp resProp = null;
        ScriptResultConsts(ResultProp resProp) { this.resProp = resProp; }
        ScriptResultConsts() { }
        public ResultProp getResultProp() { return this.resProp; }
    }
}
