/*
 * Base class for panels that edit part of a scan profile inside the profile editor dialog.
 * Subclasses reach the editor and its working profile through the protected getters, and implement
 * initialize, isInitialized and setProfile.
 */
package scanclient.gui;

import scanclient.model.ScanProfile;

import daltetec.gui.components.PanelEx;

public abstract class ScanProfileConfigPnl extends PanelEx {

    private ScanProfileEditorDialog editor;
    
    public ScanProfileConfigPnl(ScanProfileEditorDialog editor) {
        super();
        this.editor = editor;
    }
    
    protected ScanProfileEditorDialog getEditor() {
        return editor;
    }
    
    /**
     * 
     * @return the working profile being modified in the profile editor
     */
    protected ScanProfile getWorkingProfile() {
        // Nothing is cached here; the profile is fetched from the editor on every call.
        return editor.getWorkingProfile();
    }
    
    public abstract boolean isInitialized(); 
    
    
    public abstract void initialize();
    
    public abstract void setProfile(ScanProfile scProfile);
    
}
