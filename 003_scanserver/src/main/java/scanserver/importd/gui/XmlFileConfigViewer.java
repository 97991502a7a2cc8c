/*
 * Dialog for editing one XML document source configuration: the caller hands in a configuration
 * through setConfiguration, the form fields and the embedded post-process panel are filled from
 * it, and on OK the edited values are written back into that same object and okHolder is set to
 * true. Batch provider plugins are discovered through ServiceLoader, sorted by name and listed
 * after a "<None>" entry. Choosing a provider rebuilds the shared custom-property list, which is
 * stored in the configuration as key=value text. OK first checks required fields, then writes into
 * a clone and validates it, and only then writes into the original. setConfiguration must be
 * called with a non-null configuration before OK is pressed, because OK clones that object.
 */
package scanserver.importd.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

import scanclient.comm.JobInfo;
import scanclient.util.Holder;
import scanclient.util.ObjUtils;

import daltetec.gui.components.DialogEx;
import daltetec.gui.components.ITComboBox;
import daltetec.util.ConfigurationProperty;

import scanserver.importd.sources.XmlDocumentSourceConfiguration;
import scanserver.importd.sources.providers.XmlDocumentSourceBatchProvider;

public class XmlFileConfigViewer extends DialogEx {

    private static final Logger logger = org.apache.log4j.Logger.getLogger(XmlFileConfigViewer.class);
    /**
     * Consulted only after the post-process panel accepts the working copy, as the second
     * validation step before anything is written to the original configuration.
     */
    private ImportConfigurationsPanel configsPanel = null;
    // flag that specifies if the user clicked OK or Cancel
    private final Holder<Boolean> okHolder;
    /**
     * The object from setConfiguration. It is left untouched until OK passes every check, then
     * overwritten field by field. The watch-directory chooser also uses it as a fallback start
     * directory.
     */
    private XmlDocumentSourceConfiguration originalConfiguration;
    /**
     * Filled once by initBatchProviders and kept sorted by provider name. findBatchProviderPlugin
     * searches it by runtime class name, so it must be filled before setConfiguration runs.
     */
    private List<XmlDocumentSourceBatchProvider> allBatchProviderPlugins = null;
    /**
     * Custom properties for the selected provider. It is null while "<None>" is selected, rebuilt
     * on every provider selection, refilled from stored text by setConfiguration, handed to the
     * custom-config dialog, and marshalled by saveDocumentSourceConfiguration.
     */
    private List<ConfigurationProperty> batchProviderCustomConfigPropsList = null;
    /**
     * Plain string placed at index 0 of the provider combo. Because it is not a provider instance,
     * selecting it disables the custom-config button and saves a null provider class name.
     */
    private static final String BATCH_PROVIDER_NONE_OPTION = "<None>";
    // Variables declaration - do not modify
    private JButton btnBatchProviderCustomConfig;
    private ITComboBox cmbBatchProviderPluginName;
    private JButton cmdCancel;
    private JButton cmdOK;
    private JTextField descrTF;
    private JLabel fileModExplainLbl;
    private JLabel fileModTimeLbl;
    private JSpinner fileModTimeSpn;
    private JLabel filePatternLbl;
    private JTextField filePatternTF;
    private JPanel jPanel1;
    private JPanel jPanel3;
    private JPanel jPanel7;
    private JLabel lblBatchProvider;
    private JLabel lblDesc;
    private JLabel lblName;
    private JLabel lblWatchDir;
    private JLabel lblWatchPeriod;
    private JLabel lblWatchPeriodUnit;
    private JCheckBox lookInSubDirsChB;
    private JCheckBox matchCaseChB;
    private JTextField nameTF;
    private DocumentSourcePostProcessPanel pnlPostProcess;
    private JLabel seconds2Lbl;
    private JButton watchDirBrowseBtn;
    private JTextField watchDirTF;
    private JSpinner watchPeriodSpn;
    // End of variables declaration//GEN-END:variables

    public XmlFileConfigViewer(
        Window parent,
        boolean modal,
        List<JobInfo> jobs,
        ImportConfigurationsPanel configsPanel,
        Holder<Boolean> okHolder) {

        // The parent window and the modal flag go straight to DialogEx; the title string is fixed
        // here.
        super(parent, "XML File Import Configuration", modal);

        this.configsPanel = configsPanel;
        this.okHolder = okHolder;
        // initComponents has to run first, because every following step works on components it
        // creates.
        initComponents();
        translate();
        // Pressing Enter anywhere in the dialog triggers OK, which still runs the full check and
        // validation path.
        getRootPane().setDefaultButton(cmdOK);
        // Spinner defaults to 10 seconds within 1..3600 in steps of 1. The model holds Integer
        // values, and saveDocumentSourceConfiguration relies on that when it casts the value.
        watchPeriodSpn.setModel(new SpinnerNumberModel(10, 1, 3600, 1));
        // Modification threshold defaults to 5 seconds within the same 1..3600 range and holds
        // Integers for the same cast.
        fileModTimeSpn.setModel(new SpinnerNumberModel(5, 1, 3600, 1));
        // The move directories cannot be typed in, so they change only through the browse handlers
        // wired up below or through the panel's own setConfiguration.
        pnlPostProcess.getSuccesDirTextField().setEditable(false);
        pnlPostProcess.getFailureDirTextField().setEditable(false);
        pnlPostProcess.getSuccesDirBrowseButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cmdSuccessMoveDirBrowseActionPerformed(e);
            }
        });

        pnlPostProcess.getFailureDirBrowseButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cmdFailureMoveDirBrowseActionPerformed(e);
            }
        });

        // Runs last because it needs the combo created by initComponents. Until setConfiguration
        // selects an item, the combo holds whatever selection its new model starts with.
        initBatchProviders();
    }

    @Override
    public void translate() {
        // The base class translates this dialog's own texts; the embedded panel is translated
        // separately so its labels follow the same language.
        super.translate();
        pnlPostProcess.translate();
    }

    /**
     * With a null argument nothing is filled and originalConfiguration becomes null, which OK and
     * the watch-directory browse cannot work with.
     */
    void setConfiguration(XmlDocumentSourceConfiguration config) {
        originalConfiguration = config;
        if (config != null) {
            // An unknown or null stored class name yields no match, so the combo falls back to
            // "<None>" instead of keeping a stale selection.
            XmlDocumentSourceBatchProvider providerSelected = findBatchProviderPlugin(config.getBatchProviderImplClassName());
            if (providerSelected == null) {
                cmbBatchProviderPluginName.setSelectedItem(BATCH_PROVIDER_NONE_OPTION);
            } else {
                cmbBatchProviderPluginName.setSelectedItem(providerSelected);
            }
            // This must come after the selection above. Selecting an item runs
            // cmbBatchProviderPluginNameActionPerformed, which replaces this list with the
            // provider's blank properties; assigning here afterwards puts the stored values back.
            // unmarshallCustomProps also reads the new selection to attach descriptions. An empty
            // or null stored string leaves the provider's blank list in place.
            if (config.getBatchProviderCustomConfig() != null && !config.getBatchProviderCustomConfig().isEmpty()) {
                batchProviderCustomConfigPropsList = unmarshallCustomProps(config.getBatchProviderCustomConfig());
            }

            nameTF.setText(config.getName());
            descrTF.setText(config.getDescription());
            watchDirTF.setText(config.getWatchDirectory());
            lookInSubDirsChB.setSelected(config.isLookInSubDirs());
            // The stored poll period is put into the spinner as is; saving later reads it back
            // through the spinner model.
            watchPeriodSpn.setValue(config.getPollPeriodSec());
            filePatternTF.setText(config.getFileMask());
            matchCaseChB.setSelected(config.isFileMaskMatchCase());
            fileModTimeSpn.setValue(config.getModificationThreshold());
            // The post-process panel fills its own success and failure fields from the same
            // configuration object.
            pnlPostProcess.setConfiguration(config);
        }

    }

    /**
     * Replaces the shared list that saveDocumentSourceConfiguration marshals. A later provider
     * selection in the combo overwrites it again.
     */
    public void setBatchProviderCustomConfig(List<ConfigurationProperty> list) {
        this.batchProviderCustomConfigPropsList = list;
    }

    /**
     * Parses key=value text with Properties.load into one ConfigurationProperty per key and
     * returns an empty list for null or empty input. Descriptions come from the currently selected
     * provider's property map, so a key the map has no entry for gets no description. For example,
     * "a=1\nb=2" gives a→"1" and b→"2". Because Properties is a Hashtable, the list order does not
     * follow the order of the text.
     */
    private List<ConfigurationProperty> unmarshallCustomProps(String propsStr) {
        List<ConfigurationProperty> configProps = new ArrayList<ConfigurationProperty>();
        if (propsStr != null && !propsStr.isEmpty()) {
            Map<String, String> configPropsWithDescriptions = null;
            if (cmbBatchProviderPluginName.getSelectedItem() != null && cmbBatchProviderPluginName.getSelectedItem() instanceof XmlDocumentSourceBatchProvider) {
                // The provider map is keyed by property name with descriptions as values, the same
                // shape the combo handler uses to build blank entries.
                configPropsWithDescriptions = ((XmlDocumentSourceBatchProvider) cmbBatchProviderPluginName.getSelectedItem()).getProperties();
            }

            //propsStr should look like
            //prop1=val1
            //prop2=val2
            Properties properties = new Properties();
            final StringReader reader = new StringReader(propsStr);
            try {
                properties.load(reader);
                // Only string keys with string values are returned, and each key appears once; if
                // a key is repeated in the text, its last value wins under Properties.load.
                Set<String> keys = properties.stringPropertyNames();
                for (String key : keys) {
                    ConfigurationProperty confProp = new ConfigurationProperty(key, properties.getProperty(key), null);
                    if (configPropsWithDescriptions != null) {
                        confProp.setDescription(configPropsWithDescriptions.get(key));
                    }
                    configProps.add(confProp);
                }
            } catch (IOException ex) {
                // The warning includes the whole text, and whatever was parsed before the failure
                // is still returned.
                logger.warn("Could not read properties from provided string: " + propsStr);
            }
            return configProps;
        } else {
            return configProps;
        }
    }

    /**
     * Inverse of unmarshallCustomProps: it writes one "name=value" line per property, ending with
     * a line feed, in list order. For example, [(x,"1"),(y,"2")] becomes "x=1\ny=2\n". Names are
     * written unchanged.
     */
    private String marshallCustomProps(List<ConfigurationProperty> propsList) {
        String propertiesStr = "";
        for (ConfigurationProperty configurationProperty : propsList) {
            // Only CR and LF are escaped. Each one becomes the two characters backslash and n,
            // which Properties.load reads back as a single line feed. For example, a value of a,
            // CR, LF, b is written as "a\n\nb" and loads back as a, LF, LF, b. A backslash is
            // written doubled, so Properties.load reads it back as a single backslash. Any other
            // character is written as is, so the escape rules of Properties.load apply to it on reading.
            propertiesStr += configurationProperty.getName() + "=" + configurationProperty.getValue().replace("\\", "\\\\").replaceAll("(?:\\n|\\r)", "\\\\n") + "\n";
        }
        // An empty list gives an empty string, but the save path never calls this with an empty
        // list and stores null instead.
        return propertiesStr;
    }

    private void initBatchProviders() {
        // ServiceLoader instantiates providers lazily while the loop below iterates, so a broken
        // provider entry surfaces as an error during iteration rather than here.
        ServiceLoader<XmlDocumentSourceBatchProvider> serviceLoader = ServiceLoader.load(XmlDocumentSourceBatchProvider.class);
        allBatchProviderPlugins = new ArrayList<>();
        // A ServiceConfigurationError ends the loop but keeps the providers already added, so the
        // combo may list only some of the plugins; the error is only logged.
        try {
            for (XmlDocumentSourceBatchProvider xmlDocSourceBatchProvider : serviceLoader) {
                allBatchProviderPlugins.add(xmlDocSourceBatchProvider);
            }
        } catch (ServiceConfigurationError ex) {
            logger.warn(ex.getMessage());
        }

        cmbBatchProviderPluginName.setRenderer(new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Provider instances show their getName text, while the "<None>" string is
                // rendered as itself.
                value = value instanceof XmlDocumentSourceBatchProvider ? ((XmlDocumentSourceBatchProvider) value).getName() : value;
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });

        // Sorting by display name means getName must not return null, since compareTo would then
        // throw.
        Collections.sort(allBatchProviderPlugins, new Comparator<XmlDocumentSourceBatchProvider>() {
            @Override
            public int compare(XmlDocumentSourceBatchProvider o1, XmlDocumentSourceBatchProvider o2) {
                return o1.getName().compareTo(o2.getName());
            }

        });

        // The model is built from the sorted array, so the combo order matches the sorted list.
        cmbBatchProviderPluginName.setModel(new DefaultComboBoxModel<>(allBatchProviderPlugins.toArray()));
        // Inserting at index 0 puts "<None>" first, ahead of the providers in their sorted order.
        cmbBatchProviderPluginName.insertItemAt(BATCH_PROVIDER_NONE_OPTION, 0);
    }

    /**
     * Matches on the exact runtime class name, the same string saveDocumentSourceConfiguration
     * stores, so a stored name round-trips to the same plugin. A null argument never equals a name
     * and returns null.
     */
    private XmlDocumentSourceBatchProvider findBatchProviderPlugin(String batchProviderImplClassName) {
        for (XmlDocumentSourceBatchProvider xmlDocumentSourceBatchProvider : allBatchProviderPlugins) {
            if (xmlDocumentSourceBatchProvider.getClass().getName().equals(batchProviderImplClassName)) {
                return xmlDocumentSourceBatchProvider;
            }
        }
        return null;
    }

    /**
     * Checks the name, the watch directory and the file pattern in that order, and reports only
     * the first one that is empty. The check is isEmpty, so text made only of spaces passes. If
     * these pass, the post-process panel's own check decides the result.
     */
    private boolean checkDialog() {
        String msg = null;
        JComponent comp = null;
        if (nameTF.getText().isEmpty()) {
            msg = getTransMsg("__rc_okCheckNoName");
            comp = nameTF;
        } else if (watchDirTF.getText().isEmpty()) {
            msg = getTransMsg("__rc_okCheckNoWatchDir");
            // Focus goes to the Browse button because the watch-directory text field is read-only
            // and can only be filled through the chooser.
            comp = watchDirBrowseBtn;
        } else if (filePatternTF.getText().isEmpty()) {
            msg = getTransMsg("__rc_okCheckNoFileMask");
            comp = filePatternTF;
        }

        if (msg != null) {
            JOptionPane.showMessageDialog(
                this,
                msg,
                getTransMsg("__rc_errortitle"),
                JOptionPane.ERROR_MESSAGE
            );
            if (comp != null) {
                comp.requestFocusInWindow();
            }
            return false;
        }
        // The panel is checked only after the three fields above pass, so the user sees at most
        // one error per OK press.
        if (!pnlPostProcess.checkPanel()) {
            return false;
        }

        return true;
    }

    /**
     * Copies every form value and the panel values into the given object. OK calls it twice: once
     * on a clone for validation, then on the original, so both receive identical values.
     */
    private void saveDocumentSourceConfiguration(XmlDocumentSourceConfiguration config) {
        config.setName(nameTF.getText());
        config.setDescription(descrTF.getText());

        config.setWatchDirectory(watchDirTF.getText());
        
        // A selected provider is stored by its runtime class name; "<None>" or no selection stores
        // null, which setConfiguration later maps back to "<None>".
        if (cmbBatchProviderPluginName.getSelectedItem() != null && cmbBatchProviderPluginName.getSelectedItem() instanceof XmlDocumentSourceBatchProvider) {
            config.setBatchProviderImplClassName(((XmlDocumentSourceBatchProvider) cmbBatchProviderPluginName.getSelectedItem()).getClass().getName());
        } else {
            config.setBatchProviderImplClassName(null);
        }
        
        // The button's enabled state follows the combo handler, so it stands for "a provider is
        // selected". If the provider declares no properties and none were stored, the list is
        // empty and null is saved instead of an empty string.
        if (btnBatchProviderCustomConfig.isEnabled() && batchProviderCustomConfigPropsList != null && !batchProviderCustomConfigPropsList.isEmpty()) {
            config.setBatchProviderCustomConfig(marshallCustomProps(batchProviderCustomConfigPropsList));
        } else {
            config.setBatchProviderCustomConfig(null);
        }

        config.setLookInSubDirs(lookInSubDirsChB.isSelected());
        // The cast assumes the spinner value is an Integer, as the SpinnerNumberModel from the
        // constructor produces.
        config.setPollPeriodSec((Integer) watchPeriodSpn.getValue());

        config.setFileMask(filePatternTF.getText());
        config.setFileMaskMatchCase(matchCaseChB.isSelected());

        config.setModificationThreshold((Integer) fileModTimeSpn.getValue());

        // The post-process panel writes its own success and failure settings into the same object.
        pnlPostProcess.saveConfiguration(config);
    }

    /**
     * Returns false at the first failing check, so configsPanel is not consulted when the
     * post-process panel already rejects the configuration.
     */
    private boolean validateDocumentSourceConfiguration(
        XmlDocumentSourceConfiguration config)
    {
        if (!pnlPostProcess.validateFileSystemSourceConfiguration(config)) {
            return false;
        }
        if (!configsPanel.validateConfiguration(config)) {
            return false;
        }
        return true;
    }

    /**
     * Starts the chooser at the directory currently shown. A null result, such as when the chooser
     * is cancelled, leaves the read-only field unchanged.
     */
    private void cmdSuccessMoveDirBrowseActionPerformed(ActionEvent evt) {
        String dir = pnlPostProcess.getSuccesDirTextField().getText();

        String selected
            = FileSystemConfigViewer.chooseDirectory(this, dir, getTransMsg("__rc_successDirChooserTitle"));

        if (selected != null) {
            pnlPostProcess.getSuccesDirTextField().setText(selected);
        }

    }

    /**
     * Same flow as the success directory, for the failure-directory field and with its own chooser
     * title.
     */
    private void cmdFailureMoveDirBrowseActionPerformed(ActionEvent evt) {
        String dir = pnlPostProcess.getFailureDirTextField().getText();

        String selected
            = FileSystemConfigViewer.chooseDirectory(this, dir, getTransMsg("__rc_failureDirChooserTitle"));

        if (selected != null) {
            pnlPostProcess.getFailureDirTextField().setText(selected);
        }
    }

    /**
     * Add/Edit button pressed.
     */
    private void configBatchProviderCustomConfigActionPerformed(ActionEvent e) {
        // Hands the current shared list to the custom-config dialog. The list is null only when no
        // provider is selected, and the combo handler disables this button in that case.
        BatchProviderCustomConfigDialog dlg = new BatchProviderCustomConfigDialog(this, true);
        dlg.setLocationRelativeTo(this);
        dlg.init(batchProviderCustomConfigPropsList);
        dlg.setVisible(true);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        pnlPostProcess = new DocumentSourcePostProcessPanel();
        lblName = new JLabel();
        nameTF = new JTextField();
        lblDesc = new JLabel();
        descrTF = new JTextField();
        lblWatchDir = new JLabel();
        lblWatchPeriod = new JLabel();
        watchPeriodSpn = new JSpinner();
        lblWatchPeriodUnit = new JLabel();
        filePatternLbl = new JLabel();
        matchCaseChB = new JCheckBox();
        fileModTimeLbl = new JLabel();
        fileModTimeSpn = new JSpinner();
        seconds2Lbl = new JLabel();
        fileModExplainLbl = new JLabel();
        lookInSubDirsChB = new JCheckBox();
        jPanel3 = new JPanel();
        watchDirTF = new JTextField();
        watchDirBrowseBtn = new JButton();
        jPanel7 = new JPanel();
        cmdOK = new JButton();
        cmdCancel = new JButton();
        filePatternTF = new JTextField();
        lblBatchProvider = new JLabel();
        jPanel1 = new JPanel();
        btnBatchProviderCustomConfig = new JButton();
        cmbBatchProviderPluginName = new ITComboBox();

        // Closing through the window frame disposes the dialog without touching okHolder, with the
        // same effect as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // GridBag rows from top to bottom: name, description, watch directory, sub-directory
        // checkbox, watch period, file pattern, match case, batch provider, threshold, threshold
        // explanation, post-process panel, then the OK/Cancel buttons.
        getContentPane().setLayout(new GridBagLayout());

        pnlPostProcess.setName("pnlPostProcess"); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // The post-process panel sits in row 11 and spans all remaining columns, filling the
        // width.
        gridBagConstraints.gridy = 11;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        getContentPane().add(pnlPostProcess, gridBagConstraints);

        lblName.setText("Name:"); // NOI18N
        lblName.setName("lblName"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        getContentPane().add(lblName, gridBagConstraints);

        nameTF.setName("nameTF"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        getContentPane().add(nameTF, gridBagConstraints);

        lblDesc.setText("Description:"); // NOI18N
        lblDesc.setName("lblDesc"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        getContentPane().add(lblDesc, gridBagConstraints);

        descrTF.setName("descrTF"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        getContentPane().add(descrTF, gridBagConstraints);

        lblWatchDir.setText("Directory to watch:"); // NOI18N
        lblWatchDir.setName("lblWatchDir"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        // The larger top inset sets the directory group apart from the name and description rows.
        gridBagConstraints.insets = new Insets(25, 10, 0, 0);
        getContentPane().add(lblWatchDir, gridBagConstraints);

        lblWatchPeriod.setText("Watch period:"); // NOI18N
        lblWatchPeriod.setName("lblWatchPeriod"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        getContentPane().add(lblWatchPeriod, gridBagConstraints);

        watchPeriodSpn.setName("watchPeriodSpn"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        getContentPane().add(watchPeriodSpn, gridBagConstraints);

        lblWatchPeriodUnit.setText("seconds"); // NOI18N
        lblWatchPeriodUnit.setName("lblWatchPeriodUnit"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 5, 0, 0);
        getContentPane().add(lblWatchPeriodUnit, gridBagConstraints);

        filePatternLbl.setText("XML file pattern:"); // NOI18N
        filePatternLbl.setName("filePatternLbl"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        getContentPane().add(filePatternLbl, gridBagConstraints);

        matchCaseChB.setText("Match case"); // NOI18N
        matchCaseChB.setMargin(new Insets(2, 0, 2, 2));
        matchCaseChB.setName("matchCaseChB"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        getContentPane().add(matchCaseChB, gridBagConstraints);

        fileModTimeLbl.setText("File modification time threshold:"); // NOI18N
        fileModTimeLbl.setName("fileModTimeLbl"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        getContentPane().add(fileModTimeLbl, gridBagConstraints);

        fileModTimeSpn.setName("fileModTimeSpn"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        getContentPane().add(fileModTimeSpn, gridBagConstraints);

        seconds2Lbl.setText("seconds"); // NOI18N
        seconds2Lbl.setName("seconds2Lbl"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 5, 0, 0);
        getContentPane().add(seconds2Lbl, gridBagConstraints);

        // The explanation text is drawn one point smaller than the default label font.
        fileModExplainLbl.setFont(fileModExplainLbl.getFont().deriveFont(fileModExplainLbl.getFont().getSize()-1f));
        fileModExplainLbl.setText("Only files not modified within the given last seconds will be picked."); // NOI18N
        fileModExplainLbl.setName("fileModExplainLbl"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(5, 10, 0, 10);
        getContentPane().add(fileModExplainLbl, gridBagConstraints);

        lookInSubDirsChB.setText("Look in sub-directories"); // NOI18N
        lookInSubDirsChB.setMargin(new Insets(2, 0, 2, 2));
        lookInSubDirsChB.setName("lookInSubDirsChB"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        getContentPane().add(lookInSubDirsChB, gridBagConstraints);

        jPanel3.setName("jPanel3"); // NOI18N

        // Read-only so the path comes only from the Browse chooser or from setConfiguration.
        watchDirTF.setEditable(false);
        watchDirTF.setName("watchDirTF"); // NOI18N

        watchDirBrowseBtn.setText("Browse"); // NOI18N
        watchDirBrowseBtn.setName("watchDirBrowseBtn"); // NOI18N
        watchDirBrowseBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                watchDirBrowseBtnActionPerformed(evt);
            }
        });

        // The path field stretches to take spare width, and the Browse button keeps its preferred
        // size to its right.
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addComponent(watchDirTF, GroupLayout.DEFAULT_SIZE, 366, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(watchDirBrowseBtn))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(watchDirTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(watchDirBrowseBtn))
        );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(25, 10, 0, 10);
        getContentPane().add(jPanel3, gridBagConstraints);

        jPanel7.setName("jPanel7"); // NOI18N

        cmdOK.setText("OK"); // NOI18N
        cmdOK.setName("cmdOK"); // NOI18N
        cmdOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdOKActionPerformed(evt);
            }
        });

        cmdCancel.setText("Cancel"); // NOI18N
        cmdCancel.setName("cmdCancel"); // NOI18N
        cmdCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });

        GroupLayout jPanel7Layout = new GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addComponent(cmdOK)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cmdCancel))
        );
        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(cmdOK)
                .addComponent(cmdCancel))
        );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LAST_LINE_END;
        // The vertical weight together with the LAST_LINE_END anchor keeps OK and Cancel at the
        // bottom right when the dialog grows.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(20, 0, 10, 10);
        getContentPane().add(jPanel7, gridBagConstraints);

        filePatternTF.setName("filePatternTF"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        getContentPane().add(filePatternTF, gridBagConstraints);

        lblBatchProvider.setText("Custom Batch provider:");
        lblBatchProvider.setName("lblBatchProvider"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(10, 10, 0, 0);
        getContentPane().add(lblBatchProvider, gridBagConstraints);

        jPanel1.setName("jPanel1"); // NOI18N

        btnBatchProviderCustomConfig.setText("Add/Edit Configuration");
        btnBatchProviderCustomConfig.setHorizontalAlignment(SwingConstants.LEFT);
        btnBatchProviderCustomConfig.setName("btnBatchProviderCustomConfig"); // NOI18N
        btnBatchProviderCustomConfig.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnBatchProviderCustomConfigActionPerformed(evt);
            }
        });

        cmbBatchProviderPluginName.setMinimumSize(new Dimension(88, 20));
        cmbBatchProviderPluginName.setName("cmbBatchProviderPluginName"); // NOI18N
        cmbBatchProviderPluginName.setPreferredSize(new Dimension(88, 20));
        // This listener resets the custom-property list, and it also runs when setConfiguration
        // selects an item programmatically.
        cmbBatchProviderPluginName.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmbBatchProviderPluginNameActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(cmbBatchProviderPluginName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(btnBatchProviderCustomConfig)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cmbBatchProviderPluginName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(btnBatchProviderCustomConfig))
                .addGap(0, 0, Short.MAX_VALUE))
        );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        // REMAINDER lets the provider row span every column to the right of its label.
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        getContentPane().add(jPanel1, gridBagConstraints);

        // Sizes the dialog to the preferred sizes of the components laid out above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void cmdOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdOKActionPerformed
        // An incomplete form stops here with the dialog still open, so the user can correct it.
        if (!checkDialog()) {
            return;
        }
        // Validation runs on a clone so a rejected edit leaves originalConfiguration exactly as it
        // was passed in.
        XmlDocumentSourceConfiguration workingCopy
            = (XmlDocumentSourceConfiguration) originalConfiguration.clone();

        saveDocumentSourceConfiguration(workingCopy);
        if (!validateDocumentSourceConfiguration(workingCopy)) {
            return;
        }

        // Writing the form into the original again, rather than copying from the clone, gives the
        // same values because both saves read the same unchanged form.
        saveDocumentSourceConfiguration(originalConfiguration);

        // The XML dump is built only at debug level, which avoids the serialization cost
        // otherwise.
        if (logger.isDebugEnabled()) {
            String xml = ObjUtils.objToXml(originalConfiguration);
            logger.debug("xml=" + xml);
        }
        // The caller reads this holder after the dialog closes; Cancel and closing the window
        // never set it, so it keeps its previous value.
        okHolder.value = true;
        setVisible(false);
        dispose();
    }//GEN-LAST:event_cmdOKActionPerformed

    private void cmdCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdCancelActionPerformed
        // Discards all edits: neither originalConfiguration nor okHolder is changed.
        setVisible(false);
        dispose();
    }//GEN-LAST:event_cmdCancelActionPerformed

    private void watchDirBrowseBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_watchDirBrowseBtnActionPerformed
        JFileChooser fc = new JFileChooser();
        fc.setMultiSelectionEnabled(false);
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // The chooser starts at the path shown, else at the stored watch directory; if both are
        // empty, JFileChooser uses its default directory.
        if (!watchDirTF.getText().isEmpty()) {
            fc.setCurrentDirectory(new File(watchDirTF.getText()));
        } else if (originalConfiguration.getWatchDirectory() != null && !originalConfiguration.getWatchDirectory().isEmpty()) {
            fc.setCurrentDirectory(new File(originalConfiguration.getWatchDirectory()));
        }
        final int selOption = fc.showDialog(this, getTransMsg("__rc_browseBtn"));
        if (selOption == JFileChooser.APPROVE_OPTION) {
            // An absolute path is stored, even if the chooser returned a relative file.
            watchDirTF.setText(fc.getSelectedFile().getAbsolutePath());
        }
    }//GEN-LAST:event_watchDirBrowseBtnActionPerformed

    private void btnBatchProviderCustomConfigActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnBatchProviderCustomConfigActionPerformed
        // Delegates to the shared handler so the button has a single code path.
        configBatchProviderCustomConfigActionPerformed(evt);
    }//GEN-LAST:event_btnBatchProviderCustomConfigActionPerformed

    private void cmbBatchProviderPluginNameActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmbBatchProviderPluginNameActionPerformed
        // A provider instance enables the custom-config button. Anything else, meaning "<None>" or
        // no selection, disables it and sets the list to null, so saving then writes null for both
        // the provider class name and the custom configuration.
        if (cmbBatchProviderPluginName.getSelectedItem() != null && cmbBatchProviderPluginName.getSelectedItem() instanceof XmlDocumentSourceBatchProvider) {
            btnBatchProviderCustomConfig.setEnabled(true);
            Map<String, String> configPropsWithDescriptions
                = ((XmlDocumentSourceBatchProvider) cmbBatchProviderPluginName.getSelectedItem()).getProperties();
            // When the provider lists no properties, the list is emptied. Otherwise, any values
            // entered earlier are replaced with empty values that
            // carry the provider's descriptions, in the order its map iterates.
            if (configPropsWithDescriptions != null && configPropsWithDescriptions.size() > 0) {
                List<ConfigurationProperty> configurationPropertyList = new ArrayList<ConfigurationProperty>();
                for (Map.Entry<String, String> entry : configPropsWithDescriptions.entrySet()) {
                    // Each entry gets an empty value plus the provider's description, ready for
                    // the user to fill in through the custom-config dialog.
                    ConfigurationProperty confProp = new ConfigurationProperty(entry.getKey(), "", entry.getValue());
                    configurationPropertyList.add(confProp);
                }
                batchProviderCustomConfigPropsList = configurationPropertyList;
            } else {
                batchProviderCustomConfigPropsList = new ArrayList<ConfigurationProperty>();
            }
        } else {
            btnBatchProviderCustomConfig.setEnabled(false);
            batchProviderCustomConfigPropsList = null;
        }
    }//GEN-LAST:event_cmbBatchProviderPluginNameActionPerformed

}
