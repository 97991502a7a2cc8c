package scanclient.gui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.miriria.tc.model.object.ScanSource;

import scanclient.model.ScanProfile;

import daltetec.gui.components.DialogEx;

/**
 * Edits a scan profile: its name, its source, and the settings of the source in the panel of that
 * source. The edits go to a working copy; OK is set when the user accepts it, and the copy is then
 * the final profile.
 */
public class ScanProfileEditorDialog extends DialogEx
{
    /** Whether the user accepted the profile. */
    public boolean OK;

    private final List<ScanProfile> profiles;
    private final Map<ScanSource, ScanProfileConfigPnl> panels = new EnumMap<>(ScanSource.class);
    private final JTextField txtName = new JTextField(24);
    private final JComboBox<ScanSource> cmbSource = new JComboBox<>();
    private final JPanel pnlSettings = new JPanel(new CardLayout());
    private ScanProfile workingProfile;

    /**
     * @param profiles the profiles there are, whose names a new name must not repeat
     */
    public ScanProfileEditorDialog(Window owner, boolean webCaptureEnabled, boolean saneEnabled, List<ScanProfile> profiles)
    {
        super(owner, true);
        this.profiles = profiles;
        panels.put(ScanSource.SCANNER, new TWAINScannerPanel(this));
        panels.put(ScanSource.FOLDER, new FolderImportPanel(this));
        panels.put(ScanSource.CHECK, new CheckScannerPanel(this));
        panels.put(ScanSource.SYSTEMCLIPBOARD, new SystemClipboardImportPanel(this));
        panels.put(ScanSource.MOBILE, new MobileCapturePanel(this));
        if (saneEnabled)
            panels.put(ScanSource.SANE, new SANEScannerPanel(this));

        DefaultComboBoxModel<ScanSource> sources = new DefaultComboBoxModel<>();
        for (ScanSource s : panels.keySet())
            sources.addElement(s);
        if (webCaptureEnabled)
            sources.addElement(ScanSource.WEBCAPTURE);
        cmbSource.setModel(sources);
        for (Map.Entry<ScanSource, ScanProfileConfigPnl> e : panels.entrySet())
            pnlSettings.add(e.getValue(), e.getKey().name());
        pnlSettings.add(new JPanel(), ScanSource.WEBCAPTURE.name());
        cmbSource.addActionListener(e -> sourceChanged());

        JPanel pnlTop = new JPanel(new GridLayout(2, 2, 6, 6));
        pnlTop.add(new JLabel(getTransMsg("name")));
        pnlTop.add(txtName);
        pnlTop.add(new JLabel(getTransMsg("source")));
        pnlTop.add(cmbSource);
        JPanel pnlButtons = createOkCancelPanel(this::accept);

        JPanel content = new JPanel(new BorderLayout(6, 6));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(pnlTop, BorderLayout.PAGE_START);
        content.add(pnlSettings, BorderLayout.CENTER);
        content.add(pnlButtons, BorderLayout.PAGE_END);
        setContentPane(content);
    }

    /** Starts editing a copy of the profile; a duplicate is a new profile (its own identity). */
    public void setProfile(ScanProfile profile, boolean duplicate)
    {
        workingProfile = duplicate ? profile.clone() : profile.backup();
        txtName.setText(workingProfile.getName());
        if (workingProfile.getSource() == null)
            workingProfile.setSource((ScanSource) cmbSource.getSelectedItem());
        cmbSource.setSelectedItem(workingProfile.getSource());
        sourceChanged();
    }

    /** The copy of the profile being edited. */
    public ScanProfile getWorkingProfile()
    {
        return workingProfile;
    }

    /** The edited profile, once the user accepted it. */
    public ScanProfile getFinalProfile()
    {
        return workingProfile;
    }

    private void sourceChanged()
    {
        ScanSource source = (ScanSource) cmbSource.getSelectedItem();
        if (source == null || workingProfile == null)
            return;
        workingProfile.setSource(source);
        ((CardLayout) pnlSettings.getLayout()).show(pnlSettings, source.name());
        ScanProfileConfigPnl panel = panels.get(source);
        if (panel != null) {
            if (!panel.isInitialized())
                panel.initialize();
            panel.setProfile(workingProfile);
        }
    }

    /** The reason the name can't be taken, or null when it can. */
    String checkName(String name)
    {
        if (name == null || name.trim().isEmpty())
            return getTransMsg("nameRequired");
        for (ScanProfile p : profiles) {
            if (name.trim().equalsIgnoreCase(p.getName()) && !p.getUuid().equals(workingProfile.getUuid()))
                return getTransMsg("nameExists", name.trim());
        }
        return null;
    }

    private void accept()
    {
        String error = checkName(txtName.getText());
        if (error != null) {
            JOptionPane.showMessageDialog(this, error, getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        workingProfile.setName(txtName.getText().trim());
        OK = true;
        dispose();
    }
}
