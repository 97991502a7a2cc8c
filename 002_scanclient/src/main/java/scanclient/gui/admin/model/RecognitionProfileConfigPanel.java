/*
 * Sets the contract for recognition-profile editors: load a profile into the panel, write edits
 * back, and report whether input is valid.
 */
package scanclient.gui.admin.model;

import java.util.List;

import scanclient.model.index.RecognitionProfile;

import daltetec.gui.components.PanelEx;

public abstract class RecognitionProfileConfigPanel extends PanelEx
{
    public abstract void setProfile(RecognitionProfile profile, List<RecognitionProfile> profiles);
    public abstract void saveProfile(RecognitionProfile profile);
    public abstract boolean check();
}
