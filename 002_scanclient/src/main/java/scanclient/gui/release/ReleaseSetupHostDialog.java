/*
 * Hosts a pluggable release setup panel inside a modal edit dialog, either for a release
 * destination or for a release configuration tied to an index class. A static display method
 * builds the dialog, calls setReleaseDestination or setReleaseConfiguration to create and
 * initialise the panel, then shows it and returns the inherited OK flag once the dialog is hidden.
 * The shared set step installs the panel into pnlHost, splits the parameters into init and
 * non-init lists and enables each parameter's components for the current mode; in destination mode
 * the params combo then chooses which parameters stay fixed. The OK button passes the original
 * entity to the inherited handleOKEvent, and the overridden check, validate, compare and save
 * hooks branch on isDestination. InfoProviderImpl gives the panels index fields, default variables
 * and out variables of earlier configurations.
 */
package scanclient.gui.release;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import org.apache.log4j.Logger;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import scanclient.AppConfig;
import scanclient.gui.admin.model.EntityDialog;
import scanclient.gui.theme.GuiTheme;
import scanclient.gui.theme.ThemableComponent;
import scanclient.gui.utils.CustomizedCheckBoxListComboBox;
import scanclient.model.AbstractUuidEntity;
import scanclient.model.Job;
import scanclient.model.ObservableJobSetupData;
import scanclient.model.index.BatchClass;
import scanclient.model.index.DocumentClass;
import scanclient.model.index.DynaFieldEvaluator;
import scanclient.model.index.Field;
import scanclient.model.index.FolderClass;
import scanclient.model.index.IndexClass;

import daltetec.gui.GuiConfig;
import daltetec.model.release.IInfoProvider;
import daltetec.model.release.IInfoProvider.IField;
import daltetec.model.release.IInfoProvider.IOutVar;
import daltetec.model.release.IInfoProvider.IndexClassType;
import daltetec.model.release.IInfoProvider2;
import daltetec.model.release.IInfoProvider2.IndexClassInfo;
import daltetec.model.release.IReleaseConfigurationPanel;
import daltetec.model.release.ReleaseConfiguration;
import daltetec.model.release.ReleaseDestination;
import daltetec.model.release.ReleaseParam;
import daltetec.model.release.ReleaseParam.Def;
import daltetec.model.release.ReleaseParamName;

/**
 * One dialog class serves two modes: isDestination, chosen in set, decides which entity type every
 * save, validate and compare hook expects, and a mismatch ends in a RuntimeException.
 */
public class ReleaseSetupHostDialog extends EntityDialog<AbstractUuidEntity> implements ThemableComponent {

    private static Logger logger = Logger.getLogger(ReleaseSetupHostDialog.class);

    /**
     * Table of text constants filled once by the static initializer and read by index for resource
     * keys, component names, layout constraints, and log and error messages.
     */
    private final static String[] strings;

    static {
        // @formatter:off
		String[] arr = new String[40];
		int i = 0;
		// each block is decoded with its own key; segments after the first one are length-prefixed
		final String[] blocks = { "", "" };
		final int[] blockKeys = { 38, 47 };
		final int[] firstLengths = { 9, '8' };
		for (int block = 0; block < blocks.length; block++) {
			String s = blocks[block];
			int s_len = s.length();
			int part_len = firstLengths[block];
			int pos = -1;
			while (true) {
				String part = s.substring(++pos, pos + part_len);
				final char[] chars = part.toCharArray();
				for (int k = 0; k < chars.length; k++) {
					final char key;
					switch (k % 7) {
					case 0:
						key = 210;
						break;
					case 1:
						key = 228;
						break;
					case 2:
						key = 50;
						break;
					case 3:
						key = 20;
						break;
					case 4:
						key = 111;
						break;
					case 5:
						key = 85;
						break;
					default:
						key = 157;
						break;
					}
					chars[k] ^= blockKeys[block] ^ key;
				}
				arr[i++] = (new String(chars)).intern();
				if ((pos += part_len) >= s_len)
					break;
				part_len = s.charAt(pos);
			}
		}
		strings = arr;
		// @formatter:on
    }

    /**
     * Gives the base dialog the OK button created in initComponents.
     */
    @Override
    protected JButton getOKButton() {
        return cmdOK;
    }

    /**
     * Shared job setup data, passed to custom panels and searched for duplicate destination names
     * in validateSingleObject.
     */
    private ObservableJobSetupData allData = null;
    // for hosting release panels
    private IReleaseConfigurationPanel cPanel;
    /**
     * Set by set; true routes the OK handler and all hooks to ReleaseDestination handling, false
     * to ReleaseConfiguration.
     */
    private boolean isDestination;
    /**
     * Wrapped parameters in the order of the definitions given to the panel; isOverridable looks
     * parameters up here.
     */
    private List<ReleaseParam> parameters; // from both Destination and Configuration
    /**
     * Subset of parameters without init parameters; it is the model of cmbParams and the starting
     * set for mass override changes.
     */
    private List<ReleaseParam> parametersMinusInit;
    /**
     * Destination handed in by the caller; it is what the OK handler submits, while the panel and
     * requestEntityEdit get workingReleaseDest.
     */
    private ReleaseDestination originalReleaseDest = null;
    /**
     * Backup copy of originalReleaseDest that the panel definitions are built from, so edits in
     * the panel do not touch the original until saving.
     */
    private ReleaseDestination workingReleaseDest = null;
    /**
     * Configuration handed in by the caller; unlike the destination path, no backup copy is made,
     * and the same object goes to requestEntityEdit and the OK handler.
     */
    private ReleaseConfiguration originalReleaseConfig = null;

    /**
     * Creates a new ReleaseSetupHostDialog
     */
    public ReleaseSetupHostDialog(Window owner, boolean modal, ObservableJobSetupData allData, boolean skipReleaseTest,
                                  boolean isExportScr, String additionalHelpInfo) {
        // Components are built before the inherited init and translate calls, so every widget,
        // including cmdOK used as default button, already exists when they run.
        super(owner, modal);
        this.allData = allData;
        initComponents();
        init(skipReleaseTest, isExportScr, additionalHelpInfo);

        translate();

        getRootPane().setDefaultButton(cmdOK);
    }

    /**
     * Destination mode: the panel is chosen by the destination's helper class, edits a backup copy
     * and is initialised with only common variables because no index class exists yet.
     */
    private void setReleaseDestination(ReleaseDestination releaseDest, boolean newDest) {
        originalReleaseDest = releaseDest;
        workingReleaseDest = releaseDest.backup(); /* -backup so old not modifield */
        newObjectMode = newDest;

        // create a panel with config from attached class or null
        IReleaseConfigurationPanel newDestPanel = createCustomReleaseConfigurationPanel(workingReleaseDest, allData);
        List<Def> defs = ReleaseParam.getDefs(workingReleaseDest);

        // The true flag tells the panel it is editing a destination, and the validator comes from
        // the server for the destination's server validation class.
        newDestPanel
                .init(defs, true, AppConfig.getServerConnection().getServerValidator(workingReleaseDest.getServerValidationClass()),
                        DynaVarsTreeUtils.createInfoProviderForCommonVarsOnly());

        // set panel and cotrols
        final String title = GuiConfig.getTranslatedString(workingReleaseDest.getName(), strings[5]);
        set(newDestPanel, defs, true, title, title,
                GuiConfig.getTranslatedString(workingReleaseDest.getDescription(), strings[5]));
        setTitle(title);

        // other gui configuration
        lblTopTitle.setText(getTransMsg(strings[12])); // ReleaseDestination hlavny titulok

        // Registers the backup copy, not the original, as the entity being edited.
        super.requestEntityEdit(Arrays.asList(workingReleaseDest));
    }

    /**
     * Configuration mode: the panel class comes from the configuration's destination, and
     * runTimeCfg only chooses which text key fills the top title.
     */
    private void setReleaseConfiguration(IndexClass ic, ReleaseConfiguration releaseConf, boolean newConf,
                                         boolean runTimeCfg) {
        originalReleaseConfig = releaseConf;
        newObjectMode = newConf;

        // create a panel with config from attached class or null
        IReleaseConfigurationPanel newConfPanel = createCustomReleaseConfigurationPanel(
                releaseConf.getDestination(), allData);
        List<Def> defs = ReleaseParam.getDefs(releaseConf);

        // False marks configuration mode, and the info provider built from the index class lets
        // the panel offer index fields and variables.
        newConfPanel.init(defs, false,
                AppConfig.getServerConnection().getServerValidator(releaseConf.getDestination().getServerValidationClass()),
                createIInfoProvider(ic, releaseConf));

        // set panel and cotrols
        String title1 = GuiConfig.getTranslatedString(releaseConf.getDestination().getName(), strings[5]); // zobrazovane
        // The configuration's own name fills the name field and the window title, while title1,
        // the destination name, goes to lblDestName.
        String title2 = GuiConfig.getTranslatedString(releaseConf.getName(), strings[5]); // menovane
        String description = GuiConfig.getTranslatedString(releaseConf.getDescription(), strings[5]);

        set(newConfPanel, defs, false, title1, title2, description);
        setTitle(title2);

        // other
        lblTopTitle.setText(getTransMsg((runTimeCfg) ? strings[31] : strings[35])); // konfiguracia release
        // destinacie

        super.requestEntityEdit(Arrays.asList(releaseConf));
    }

    /**
     * Must be called after the panel's init, because it reads the wrapped parameters and calls
     * into the panel to enable its components.
     */
    private void set(IReleaseConfigurationPanel configurationPanel, List<Def> definitions, boolean isDest, String destName,
                     String confName, String confDescription) {
        parameters = new ArrayList<ReleaseParam>(definitions.size());
        for (Def d : definitions)
            parameters.add(d.getWrappedParameter());
        // Init parameters are left out here so the combo never offers them for overriding.
        parametersMinusInit = new ArrayList<ReleaseParam>();
        for (ReleaseParam p : parameters)
            if (!p.isInit())
                parametersMinusInit.add(p);

        isDestination = isDest;

        lblDestName.setText(destName);
        txtName.setText(confName);
        txtDescr.setText(confDescription);
        cPanel = configurationPanel;

        ((JPanel) cPanel).applyComponentOrientation(getComponentOrientation());

        // Any earlier panel is removed first, so pnlHost holds exactly one hosted panel; pnlHost
        // has a BorderLayout, and the constraint comes from the strings table.
        pnlHost.removeAll();
        pnlHost.add((JPanel) cPanel, strings[4]);
        pack();

        // The override selection combo and its label are shown only when editing a destination.
        lblParams.setVisible(isDest);
        cmbParams.setVisible(isDest);

        // init params - set panel false and init parameters on all
        List<ReleaseParam> overridable = new ArrayList<ReleaseParam>(); // for
        // document
        // configuration
        // UI - must
        // set
        // selected
        // parameters
        // in
        // special
        // combobox
        for (ReleaseParam rp : parameters) {
            // Init parameters are editable only in destination mode; a non-init parameter that is
            // not overridable is also editable only there and is collected for preselection; an
            // overridable one is editable only in configuration mode, so a destination dialog
            // disables it and a configuration dialog enables it.
            if (rp.isInit()) {
                setEnabledPropertyComponents(rp.getName(), isDest);
            } else {
                if (!rp.isOverridable()) {
                    setEnabledPropertyComponents(rp.getName(), isDest);
                    overridable.add(rp);
                } else {
                    setEnabledPropertyComponents(rp.getName(), !isDest);
                }
            }
        }

        // params combobox specific msgs for config
        if (isDest) {
            // The combo lists non-init parameters and preselects the non-overridable ones, which
            // are the parameters the destination fixes.
            cmbParams.setModel(new DefaultComboBoxModel<>(new Vector<ReleaseParam>(parametersMinusInit)));
            cmbParams.setSelectedObjects(overridable.toArray());
            // Math.max sets a floor of 30 rows: 5 parameters give 30 rows, 40 give 40.
            cmbParams.setMaximumRowCount(Math.max(parametersMinusInit.size(), 30));
            // In destination mode the destination name already fills the name field, so the
            // separate type and destination labels are hidden.
            lblType.setVisible(false);
            lblDestName.setVisible(false);
        }
    }

    @Override
    public void applyTheme(GuiTheme theme) {
        // Themes are passed on only to hosted panels that support them; a failure is logged as a
        // warning with the panel class and not rethrown, so the dialog stays usable.
        if (cPanel instanceof ThemableComponent) {
            try {
                ((ThemableComponent) cPanel).applyTheme(theme);
            } catch (Exception ex) {
                logger.warn(String.format(strings[8], cPanel.getClass().getName()));
            }
        }
    }

    /**
     * Matches the parameter by equals against parameters and returns that entry's flag, which
     * cmbParams selection changes update; a parameter not found there counts as overridable.
     */
    private boolean isOverridable(ReleaseParam parameter) {
        int ndx = parameters.indexOf(parameter);
        if (ndx < 0)
            return true;
        return parameters.get(ndx).isOverridable();
    }

    /** Converts a given Field to an IField. */
    public static IField createIFieldFromField(final Field f) {
        // The adapter keeps a reference to the Field and reads it on every call, so later changes
        // to the field show through.
        return new IField() {

            @Override
            public String getName() {
                return f.getName();
            }

            public String getDisplayName() {
                return f.getDisplayLabel();
            }

            @Override
            public String getType() {
                return f.getType().getTypeAsString();
            }

            @Override
            public String toString() {
                return getName();
            }

            public int getLength() {
                return f.getType().getLength();
            }

            public int getScale() {
                return f.getType().getScale();
            }

            public String getDateTimePattern() {
                return f.getType().getDateTimePattern();
            }

            @Override
            public boolean isTableField() {
                // A field counts as a table field when it belongs to a table.
                return f.getTable() != null;
            }

            public boolean isList() {
                // Returns false both when the field has no type and when its type is not a list;
                // isStrict below follows the same rule.
                return (f.getType() == null) ? false : (!f.getType().isList()) ? false : true;
            }

            public boolean isStrict() {
                return (f.getType() == null) ? false : (!f.getType().isStrict()) ? false : true;
            }

            /** Field equals method. */
            @Override
            public boolean equals(Object obj) {
                if (obj == null) {
                    return false;
                }
                // Comparing runtime classes means only adapters from this method can be equal, and
                // then only when their names match.
                if (getClass() != obj.getClass()) {
                    return false;
                }
                final IField otherField = (IField) obj;
                return this.getName().equals(otherField.getName());
            }

            /** The Field hashCode method. */
            @Override
            public int hashCode() {
                int hash = 7;
                // Hash is built from the name alone, matching equals; a null name gives 7 * 23 =
                // 161.
                hash = 23 * hash + (this.getName() != null ? this.getName().hashCode() : 0);
                return hash;
            }
        };
    }

    /**
     * This method creates a custom release configuration panel if defined for its
     * class, or the default release configuration panel if no custom panel was
     * defined.
     */
    public static IReleaseConfigurationPanel createCustomReleaseConfigurationPanel(ReleaseDestination releaseDest,
                                                                                   ObservableJobSetupData allData) {
        // Loads the helper class by name with its no-argument constructor; the result is never
        // null, because a missing name, any exception, or an object that is not both
        // IReleaseConfigurationPanel and JPanel falls back to ReleaseSetupDefaultPanel.
        IReleaseConfigurationPanel destPanel = null;
        final String className = releaseDest.getConfigurationHelperClass();
        try {
            // A null or empty class name skips reflection and goes straight to the default panel.
            if (className != null && !className.equals("")) {
                Class<?> panelClass = Class.forName(className);
                Object panelObj = panelClass.newInstance();
                // Shared data is handed over before the type check, so an object later rejected as
                // a panel still receives it; callers such as validateReleaseConfigurations pass
                // null here.
                if (panelObj instanceof IReleaseConfigurationIntern)
                    ((IReleaseConfigurationIntern) panelObj).set(allData);
                if (panelObj instanceof IReleaseConfigurationPanel && panelObj instanceof JPanel) {
                    destPanel = (IReleaseConfigurationPanel) panelObj;
                }
            }
        } catch (Exception ex) {
            logger.warn(strings[38] + releaseDest.getName(), ex);
            destPanel = null;
        }
        if (destPanel == null) { // no panel defined or panel creation failed -
            // use defaut panel
            destPanel = new ReleaseSetupDefaultPanel();
            logger.debug(strings[37] + releaseDest.getName());
        }
        return destPanel;
    }

    public static IInfoProvider createIInfoProvider(IndexClass ic, ReleaseConfiguration rc) {
        return new InfoProviderImpl(ic, rc);
    }

    /**
     * The constructor precomputes the multi-class field map once; the other methods read the index
     * class and configuration on each call.
     */
    static class InfoProviderImpl implements IInfoProvider2 {

        private final IndexClass IC;
        private final ReleaseConfiguration curRC;
        /**
         * LinkedHashMap keeps the index classes in the order the job returned them.
         */
        private Map<IndexClassInfo, List<IField>> fieldsMap = new LinkedHashMap<IndexClassInfo, List<IField>>();

        public InfoProviderImpl(IndexClass ic, ReleaseConfiguration rc) {
            IC = ic;
            curRC = rc;

            // Only a batch class leads to its job and all the job's index classes; any other class
            // contributes only itself.
            Job job = (ic instanceof BatchClass) ? ((BatchClass) ic).getJob() : null;

            List<IndexClass> ics = new ArrayList<IndexClass>();
            if (job != null)
                ics.addAll(job.getAllIndexClasses());
            else
                ics.add(ic);

            for (IndexClass ci : ics) {
                List<IField> fields = getIndexFieldsInformationForIndexClass(ci);

                // Batch job with folder level: document gives 1, folder 2, batch 3; without folder
                // level, batch gives 2; other class types keep 0. A batch class only appears here
                // when ic is one, so job is set then.
                int pass = 0;
                if (ci instanceof DocumentClass) // To je dokument
                    pass = 1;
                else if (ci instanceof FolderClass) // Toto je folder
                    pass = 2;
                else if (ci instanceof BatchClass) // Toto je batch
                    pass = (job.isUseFolderLevel()) ? 3 : 2;

                fieldsMap.put(DynaVarsTreeUtils.createIndexClassInfo(ci, pass), fields);
            }
        }

        public IndexClass getIC() {
            return IC;
        }

        public ReleaseConfiguration getCurRC() {
            return curRC;
        }

        @Override
        public List<IField> getIndexFieldsInformation() {
            // Covers only the provider's own index class, not the whole job; the job-wide view is
            // getMultiIndexFieldsInformation.
            return getIndexFieldsInformationForIndexClass(IC);
        }

        private static List<IField> getIndexFieldsInformationForIndexClass(IndexClass ic) {
            ArrayList<IField> indexFields = new ArrayList<IField>();
            // Deleted fields are skipped, and each remaining field gets a fresh adapter.
            for (Field f : ic.getNonDeletedFields()) {
                indexFields.add(createIFieldFromField(f));
            }
            return indexFields;
        }

        @Override
        public Map<IndexClassInfo, List<IField>> getMultiIndexFieldsInformation() {
            return fieldsMap;
        }

        @Override
        public IndexClassType getClassType() {
            // Any class that is neither a document nor a folder class is reported as BATCH.
            if (IC instanceof DocumentClass)
                return IndexClassType.DOCUMENT;
            if (IC instanceof FolderClass)
                return IndexClassType.FOLDER;
            return IndexClassType.BATCH;
        }

        @Override
        public List<String> getDefaultVars() {
            // One friendly name per evaluator variable for this index class, sorted by natural
            // string order.
            List<String> vars = new ArrayList<String>();
            for (DynaFieldEvaluator.VAR var : DynaFieldEvaluator.VAR.values())
                vars.add(DynaFieldEvaluator.getFriendlyStringForVar(var, IC));
            Collections.sort(vars);

            return vars;
        }

        @Override
        public List<IOutVar> getPreviousOutVars() {
            ArrayList<IOutVar> results = new ArrayList<IOutVar>();
            // Walks non-deleted configurations in the order returned, collecting out variables of
            // active ones, and stops after curRC, found by identity: with A, B current and C, the
            // variables of A and B are returned. A null or absent curRC returns all.
            for (final ReleaseConfiguration rc : IC.getNonDeletedReleaseConfigurations()) {
                if (rc.isActive()) {
                    String[] outVars = rc.getDestination().getOutVars();
                    if (outVars != null) {
                        for (final String var : outVars) {
                            // Each entry keeps references to its configuration and variable name,
                            // so the names are read when asked for.
                            results.add(new IOutVar() {

                                @Override
                                public String getReleaseDestinationName() {
                                    return rc.getDestination().getName();
                                }

                                @Override
                                public String getReleaseConfigurationName() {
                                    return rc.getName();
                                }

                                @Override
                                public String getVarName() {
                                    return var;
                                }

                                @Override
                                public String toString() {
                                    return getVarName();
                                }
                            });
                        }
                    }
                }

                // only release configurations up to the current one are used
                if (curRC != null && rc == curRC)
                    break;
            }

            return results;
        }

        @Override
        public boolean usesFolderLevel() {
            // Folder classes always use the folder level; a batch class uses it only when its job
            // says so.
            if (IC instanceof FolderClass) {
                return true;
            } else if ((IC instanceof BatchClass)
                    && (((BatchClass) IC).getJob().isUseFolderLevel())) {
                return true;
            }

            return false;
        }
    }

    /**
     * Checks each active non-deleted configuration with a throwaway panel built without shared
     * data or server validator, and returns the first non-empty message, prefixed with the
     * configuration name; returns null when ic is null or every check passes.
     */
    public static String validateReleaseConfigurations(IndexClass ic) {
        if (ic == null)
            return null;
        for (ReleaseConfiguration rc : ic.getNonDeletedReleaseConfigurations()) {
            if (!rc.isActive())
                continue;

            IInfoProvider iip = createIInfoProvider(ic, rc);
            IReleaseConfigurationPanel customPanel = createCustomReleaseConfigurationPanel(rc.getDestination(),
                    null);
            customPanel.init(ReleaseParam.getDefs(rc), false, null, iip);
            String result = customPanel.prePublishFieldsValidate(iip);
            if (result != null && result.length() > 0)
                return rc.getName() + strings[24] + result;
        }
        return null;
    }

    /**
     * Always asks the panel to enable the parameter; panels that use annotations also have every
     * declared field annotated with that parameter name enabled when it holds a Component.
     */
    public void setEnabledPropertyComponents(String rpName, boolean enabled) {
        cPanel.setEnabledComponent(rpName, enabled);
        if (!cPanel.useComponentsAnnotations())
            return;
        Class<?> panelClass = cPanel.getClass();
        // getDeclaredFields covers only the panel's own class, so annotated fields in superclasses
        // are not found.
        for (java.lang.reflect.Field f : panelClass.getDeclaredFields()) {
            if (f.isAnnotationPresent(ReleaseParamName.class)) {
                String pName = f.getAnnotation(ReleaseParamName.class).value();
                if (rpName.equals(pName)) {
                    try {
                        f.setAccessible(true);
                        Object omp = f.get(cPanel);
                        if (omp instanceof Component)
                            ((Component) omp).setEnabled(enabled);
                    } catch (Exception ex) {
                        logger.error(strings[26], ex);
                    }
                }
            }
        }
    }

    private javax.swing.JPanel jPanel1;
    private javax.swing.JButton cmdCancel;
    private javax.swing.JButton cmdOK;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JLabel lblName;
    private javax.swing.JLabel lblDescription;
    private javax.swing.JTextField txtDescr;
    private javax.swing.JTextField txtName;
    private javax.swing.JLabel lblType;
    private javax.swing.JLabel lblDestName;
    private javax.swing.JLabel lblTopTitle;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JLabel lblParams;
    private scanclient.gui.utils.CustomizedCheckBoxListComboBox cmbParams;
    private javax.swing.JPanel pnlHost;

    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel1 = new javax.swing.JPanel();
        cmdCancel = new javax.swing.JButton();
        cmdOK = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        jPanel2 = new javax.swing.JPanel();
        lblName = new javax.swing.JLabel();
        lblDescription = new javax.swing.JLabel();
        txtDescr = new javax.swing.JTextField();
        txtName = new javax.swing.JTextField();
        lblType = new javax.swing.JLabel();
        lblDestName = new javax.swing.JLabel();
        lblTopTitle = new javax.swing.JLabel();
        jSeparator2 = new javax.swing.JSeparator();
        lblParams = new javax.swing.JLabel();
        cmbParams = new CustomizedCheckBoxListComboBox();
        pnlHost = new javax.swing.JPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setName(strings[13]); // NOI18N

        jPanel1.setName(strings[14]); // NOI18N

        // Button and label texts come from this class's resource map, while component names come
        // from the strings table.
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(ReleaseSetupHostDialog.class);
        cmdCancel.setText(resourceMap.getString(strings[29])); // NOI18N
        cmdCancel.setName(strings[32]); // NOI18N
        cmdCancel.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });

        cmdOK.setText(resourceMap.getString(strings[6])); // NOI18N
        cmdOK.setName(strings[36]); // NOI18N
        cmdOK.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdOKActionPerformed(evt);
            }
        });

        jSeparator1.setName(strings[28]); // NOI18N

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jSeparator1, GroupLayout.DEFAULT_SIZE, 452, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(cmdOK)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cmdCancel)))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cmdCancel)
                    .addComponent(cmdOK))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel2.setName(strings[19]); // NOI18N

        lblName.setText(resourceMap.getString(strings[39])); // NOI18N
        lblName.setName(strings[15]); // NOI18N

        lblDescription.setText(resourceMap.getString(strings[33])); // NOI18N
        lblDescription.setName(strings[22]); // NOI18N

        txtDescr.setName(strings[9]); // NOI18N

        txtName.setName(strings[34]); // NOI18N

        lblType.setFont(lblType.getFont().deriveFont(lblType.getFont().getStyle() | java.awt.Font.BOLD));
        lblType.setText(resourceMap.getString(strings[23])); // NOI18N
        lblType.setName(strings[16]); // NOI18N

        lblDestName.setFont(lblDestName.getFont());
        lblDestName.setText(resourceMap.getString(strings[30])); // NOI18N
        lblDestName.setName(strings[18]); // NOI18N

        // The top title is drawn 2 points larger than the default label font.
        lblTopTitle.setFont(lblTopTitle.getFont().deriveFont(lblTopTitle.getFont().getSize()+2f));
        lblTopTitle.setText(resourceMap.getString(strings[27])); // NOI18N
        lblTopTitle.setName(strings[10]); // NOI18N

        jSeparator2.setName(strings[3]); // NOI18N

        lblParams.setText(resourceMap.getString(strings[2])); // NOI18N
        lblParams.setName(strings[17]); // NOI18N

        cmbParams.setEditable(false);
        cmbParams.setName(strings[0]); // NOI18N
        cmbParams.addItemListener(new java.awt.event.ItemListener() {

            @Override
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                cmbParamsItemStateChanged(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblTopTitle, GroupLayout.DEFAULT_SIZE, 452, Short.MAX_VALUE)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(lblParams)
                            .addComponent(lblDescription)
                            .addComponent(lblName)
                            .addComponent(lblType))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(txtDescr, GroupLayout.DEFAULT_SIZE, 293, Short.MAX_VALUE)
                            .addComponent(txtName, GroupLayout.DEFAULT_SIZE, 293, Short.MAX_VALUE)
                            .addComponent(lblDestName, GroupLayout.DEFAULT_SIZE, 293, Short.MAX_VALUE)
                            .addComponent(cmbParams, GroupLayout.DEFAULT_SIZE, 293, Short.MAX_VALUE)))
                    .addComponent(jSeparator2, GroupLayout.DEFAULT_SIZE, 452, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(lblTopTitle)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblType)
                    .addComponent(lblDestName))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblName)
                    .addComponent(txtName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblDescription)
                    .addComponent(txtDescr, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(lblParams)
                    .addComponent(cmbParams, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        pnlHost.setName(strings[7]); // NOI18N
        // BorderLayout lets the single hosted panel fill pnlHost.
        pnlHost.setLayout(new java.awt.BorderLayout());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(pnlHost, GroupLayout.DEFAULT_SIZE, 454, Short.MAX_VALUE)
                        .addGap(10, 10, 10))
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
            .addComponent(jPanel2, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pnlHost, GroupLayout.DEFAULT_SIZE, 116, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        pack();
    }//GEN-END:initComponents

    private void cmdCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdCancelActionPerformed
        // Clearing OK before hiding lets the blocked display method return false.
        OK = false;
        setVisible(false);
    }//GEN-LAST:event_cmdCancelActionPerformed

    /**
     * The original entity, not the working backup, is submitted, so the OK handler works on the
     * object the caller passed in.
     */
    private void cmdOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdOKActionPerformed
        if (isDestination)
            handleOKEvent(evt, Arrays.asList((AbstractUuidEntity) originalReleaseDest));
        else
            handleOKEvent(evt, Arrays.asList((AbstractUuidEntity) originalReleaseConfig));
    }//GEN-LAST:event_cmdOKActionPerformed

    private void cmbParamsItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_cmbParamsItemStateChanged
        // Reacts only when the event item is exactly an Object[], the combo's multi-selection;
        // events carrying a single item, or a typed array, are ignored.
        if (!evt.getItem().getClass().equals((new Object[] {}).getClass()))
            return;

        List<ReleaseParam> allowedParams = new ArrayList<ReleaseParam>(parametersMinusInit);
        List<ReleaseParam> massOverrides = new ArrayList<ReleaseParam>();

        // On SELECTED the array items become fixed; on any other state change massOverrides stays
        // empty, so every non-init parameter becomes overridable.
        if (evt.getStateChange() == ItemEvent.SELECTED) // from all present let's
        //  pick params as overrides -
        //  disable UI component
        {
            Object[] selectedParams = (Object[]) evt.getItem();
            for (Object selectedParam : selectedParams)
                massOverrides.add((ReleaseParam) selectedParam);
        }
        // Example: non-init P1, P2, P3 with P2 selected: P1 and P3 become overridable and
        // disabled, P2 non-overridable and enabled.
        allowedParams.removeAll(massOverrides);

        // overrida/non-overrida UI params according selected
        for (ReleaseParam p : allowedParams) {
            setEnabledPropertyComponents(p.getName(), false);
            // The flag is changed on the wrapped parameter objects, which isOverridable reads when
            // the destination is saved.
            p.setOverridable(true);
        }
        for (ReleaseParam p : massOverrides) {
            setEnabledPropertyComponents(p.getName(), true);
            p.setOverridable(false);
        }
    }//GEN-LAST:event_cmbParamsItemStateChanged

    @Override
    protected boolean checkDialog() {
        // let the hosted panel validate its values
        if (!cPanel.validateRC())
            return false;

        return true;
    }

    @Override
    protected void saveSingleObject(AbstractUuidEntity entity) {
        // Destination save copies panel values, name and description, and the overridable flags
        // from the combo state; configuration save copies the same fields except the flags.
        if (isDestination) {
            if (!(entity instanceof ReleaseDestination))
                throw new RuntimeException(strings[20] + entity.getClass());

            ReleaseDestination context = (ReleaseDestination) entity;
            ReleaseParam.setParametersValuesFromDefs(context.getParameters(), cPanel.getValues());

            context.setName(txtName.getText());
            context.setDescription(txtDescr.getText());
            // Only new destinations are marked deletable; existing ones keep their flag.
            if (newObjectMode)
                context.setCanDelete(true);

            for (ReleaseParam p : context.getParameters()) {
                p.setOverridable(isOverridable(p));
            }
        } else {
            if (!(entity instanceof ReleaseConfiguration))
                throw new RuntimeException(strings[11] + entity.getClass());

            ReleaseConfiguration context = (ReleaseConfiguration) entity;

            context.setName(txtName.getText());
            context.setDescription(txtDescr.getText());
            ReleaseParam.setParametersValuesFromDefs(context.getParameters(), cPanel.getValues());
        }
    }

    @Override
    protected boolean validateSingleObject(AbstractUuidEntity entity) {
        // Configurations need no extra validation here; only destinations are checked.
        if (!isDestination)
            return true;

        if (!(entity instanceof ReleaseDestination))
            throw new RuntimeException(strings[20] + entity.getClass());

        ReleaseDestination context = (ReleaseDestination) entity;
        final String confName = context.getName();
        // A destination name is rejected when another destination with a different uuid already
        // has it; the exact, case-sensitive match with its own uuid is allowed, so renaming to the
        // current name passes.
        for (ReleaseDestination rd : allData.releaseDestinations) {
            if (confName.equals(rd.getName())) {
                if (!rd.getUuid().equals(context.getUuid())) {
                    JOptionPane.showMessageDialog(this, getTransMsg(strings[1]));
                    txtName.requestFocusInWindow();
                    return false;
                }
            }
        }

        // Every init parameter must have a value before a destination can be saved.
        if (!context.hasAllInitParamsFilled()) {
            JOptionPane.showMessageDialog(this, getTransMsg(strings[25]));
            return false;
        }

        return true;
    }

    @Override
    protected boolean isObjectModified(AbstractUuidEntity originalEntity, AbstractUuidEntity workingEntity) {
        // Modified means the domain-specific comparison finds a difference; an entity type that
        // does not match the mode throws.
        if (isDestination && originalEntity instanceof ReleaseDestination) {
            return !((ReleaseDestination) originalEntity).equalsWithReleaseDestination((ReleaseDestination) workingEntity);
        } else if (!isDestination && originalEntity instanceof ReleaseConfiguration) {
            return !((ReleaseConfiguration) originalEntity)
                    .equalsWithReleaseConfiguration((ReleaseConfiguration) workingEntity);
        } else {
            throw new RuntimeException(strings[21] + originalEntity.getClass());
        }
    }

    public static boolean displayForReleaseDestination(Window parent, ObservableJobSetupData allData,
            ReleaseDestination releaseDest, boolean isNewDest, boolean skipReleaseTest, boolean isExportScr,
            String additionalHelpInfo) {
        // Order matters: the dialog is built, then filled by setReleaseDestination, then centred,
        // packed for the hosted panel and shown; setVisible blocks because the dialog is modal, so
        // OK is read after it closes.
        ReleaseSetupHostDialog dialog = new ReleaseSetupHostDialog(parent, true, allData, skipReleaseTest,
                isExportScr, additionalHelpInfo);
        dialog.setReleaseDestination(releaseDest, isNewDest);

        // show the dialog
        dialog.setLocationRelativeTo(parent);
        dialog.pack();
        dialog.setVisible(true);
        return dialog.OK;
    }

    public static boolean displayForReleaseConfiguration(Window parent, ObservableJobSetupData allData,
            IndexClass ic, ReleaseConfiguration releaseConf, boolean isNewConf, boolean skipReleaseTest,
            boolean isExportScr, String additionalHelpInfo) {
        ReleaseSetupHostDialog dialog = new ReleaseSetupHostDialog(parent, true, allData, skipReleaseTest,
                isExportScr, additionalHelpInfo);
        // Passing true selects the run-time configuration title key.
        dialog.setReleaseConfiguration(ic, releaseConf, isNewConf, true);

        // show the dialog
        dialog.setLocationRelativeTo(parent);
        dialog.pack();
        dialog.setVisible(true);
        return dialog.OK;
    }

    public static boolean displayForExportStepReleaseConfiguration(Window parent, ObservableJobSetupData allData,
            IndexClass ic, ReleaseConfiguration releaseConf, boolean isNewConf, boolean skipReleaseTest,
            boolean isExportScr, String additionalHelpInfo) {
        ReleaseSetupHostDialog dialog = new ReleaseSetupHostDialog(parent, true, allData, skipReleaseTest,
                isExportScr, additionalHelpInfo);
        // Differs from displayForReleaseConfiguration only in passing false, which selects the
        // export step title key.
        dialog.setReleaseConfiguration(ic, releaseConf, isNewConf, false);

        // show the dialog
        dialog.setLocationRelativeTo(parent);
        dialog.pack();
        dialog.setVisible(true);
        return dialog.OK;
    }

}
