/*
 * Lets the user choose which custom permissions belong to one or several workflow steps, using a
 * tri-state checkbox list. The constructor builds the widgets, keeps only the CustomPermission
 * entries of the given list, and chains them through a sorting model and a quick filter field into
 * the visible list. setSteps supplies the steps (until then steps is null): for one step it checks
 * exactly that step's permissions, and for several it marks each permission as checked, unchecked
 * or mixed across them. OK passes the steps to handleOKEvent, and saveSingleObject is where check
 * states are written back to a step. Every label, component name and icon path is taken from the
 * STRINGS table built in the static initializer.
 */
package scanclient.gui.admin.model;

import com.jidesoft.list.SortableListModel;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.Box;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import scanclient.gui.utils.TriStateCheckBoxList;
import scanclient.gui.utils.TriStateListModel;
import scanclient.gui.utils.TriStateObject;
import scanclient.model.auth.AuthUtils;
import scanclient.model.auth.perm.CustomPermission;
import scanclient.model.auth.perm.Permission;

import daltetec.gui.GuiConfig;
import daltetec.gui.utils.JideLocalizeUtils;
import daltetec.gui.utils.LocalizedQuickListFilterField;
import daltetec.model.workflow.StepImpl;

/**
 * zobrazuje seznam customovych opravneni, ktere
 * muzou byt nastavene danemu kroku
 */
public class StepSecurityEditDialog extends EntityDialog<StepImpl> {

    /**
     * model okna
     * promenna je inicializovana v konstruktoru
     */
    private PermissionsModel permissionsModel;

    /**
     * kroky, ktere se prave edituji
     */
    private List<StepImpl> steps = null;

    /**
     * tlacitko cancel
     */
    private JButton cmdCancel;

    /**
     * tlacitko odoznaci checkboxy z celeho seznamu opravneni
     */
    private JButton cmdClearAll;

    /**
     * tlacitko ok
     */
    private JButton cmdOK;

    /**
     * tlacitko zatrhne checkboxy z celeho seznamu opravneni
     */
    private JButton cmdSelectAll;

    /**
     * filtracni policko
     */
    private LocalizedQuickListFilterField fltPermissions;

    /**
     * scroll pane pro seznam permissions
     */
    private JScrollPane jScrollPane1;

    /**
     * oddelovac pro panel(button)
     */
    private JSeparator jSeparator1;

    /**
     * label v tlacitkove liste
     */
    private JLabel lblPermissions;

    /**
     * seznam permissions u kterych se nastavuje jejich povoleni danemu kroku
     */
    private TriStateCheckBoxList lstPermissions;

    /**
     * panel pro tlacitka zavreni dialogoveho okna
     */
    private JPanel pnlBottomButtons;

    /**
     * listalka pro tlacitka select all a clear all
     */
    private JToolBar tlbButtons;

    /**
     * Creates new form StepSecurityEditDialog
     *
     * @param parent Parent window if any
     * @param modal  Modal form
     * @param permissions Seznam opravneni, z nichz se zobrazi jen custom permissions
     */
    public StepSecurityEditDialog(final Window parent, final boolean modal, final List<Permission> permissions,
            final boolean enabledTriStateChooser, final boolean enableChecks, final String userLogin) {
        // The order below matters: the components must exist before init and translate touch them,
        // and before the models are attached to the filter field and list.
        super(parent, modal);

        initComponents();

        init(enabledTriStateChooser, enableChecks, userLogin);

        translate();

        JideLocalizeUtils.installSearchable(lstPermissions);

        // na zacatku inicializuju models
        permissionsModel = new PermissionsModel(permissions);
        // Check states live in permissionsModel, while the list only shows the sorted and then
        // filtered view of it; the filter field takes the sorted model and the list displays the
        // filter's output, so sorting and filtering never replace the underlying items.
        final SortableListModel sortedListModel = new SortableListModel(permissionsModel);
        sortedListModel.setAutoResort(true);
        sortedListModel.sort(1);
        fltPermissions.setListModel(sortedListModel);
        lstPermissions.setModel(fltPermissions.getDisplayListModel());

        // mezera mezi labelem a tlacitky v liste
        tlbButtons.add(Box.createHorizontalGlue(), 1);

        // Makes Enter in the dialog trigger OK.
        getRootPane().setDefaultButton(cmdOK);
    }

    /**
     * Both mode flags are reset first, so a previous call cannot leave multi-object mode on; an
     * empty list returns with both flags false and nothing checked or retitled. The newObjectMode
     * argument is used only when exactly one step is given, and with several steps newObjectMode
     * stays false.
     */
    public void setSteps(final List<StepImpl> selInputData, final boolean newObjectMode) {
        // v single modu nastavuje zaskrtani podle vybraneho kroku, v multiobjectMode
        // podle nastaveni vsech vybranych kroku
        steps = selInputData;
        this.newObjectMode = false;
        multiObjectMode = false;
        if (steps.isEmpty()) {
            return;
        }

        if (steps.size() == 1) {
            // jeden oznaceny krok
            final StepImpl singleSelStep = steps.get(0);
            this.newObjectMode = newObjectMode;
            // The title is built from STRINGS[14] formatted with the step's display name,
            // translated with STRINGS[12] as the extra argument.
            setTitle(getTransMsg(STRINGS[14], GuiConfig.getTranslatedString(singleSelStep.getNameForDisplay(), STRINGS[12])));
            // nastavi oznaceni pro permissions podle vybraneho kroku
            setSelectedPermissions(singleSelStep.getCustomPermissions());
        } else {
            multiObjectMode = true;
            // nastavi title dialogu ze jmen kroku
            final StringBuilder stepsBuffer = new StringBuilder();
            // Joins the translated names with STRINGS[17] between them, adding a separator only
            // once the buffer is non-empty, so for steps A, B, C the result is A, separator, B,
            // separator, C with no leading separator.
            for (StepImpl step : steps) {
                if (stepsBuffer.length() > 0) {
                    stepsBuffer.append(STRINGS[17]);
                }
                stepsBuffer.append(GuiConfig.getTranslatedString(step.getNameForDisplay(), STRINGS[12]));
            }
            final String stepsStr = stepsBuffer.toString();
            setTitle(getTransMsg(STRINGS[15], stepsStr));
            // nastavi oznaceni pro permissions podle vybranych kroku
            setSelectedGroupsForMultipleSteps(steps);
        }
    }

    /**
     * zatrhne checkboxy permissions v single modu
     */
    private void setSelectedPermissions(Collection<CustomPermission> permissions) {
        // vsechny permissions jsou nejdriv unchecked
        permissionsModel.setAllElementsAtState(0);

        // nastavi na check ty ktere jsou checked
        permissionsModel.setElementsAtState(permissions, 1);
    }

    /**
     * v multiObjectMode volam tuto metodu pro nastaveni modelu permissionsModel
     *
     * @param steps seznam kroku zvolenych ke spolecnemu editu
     */
    private void setSelectedGroupsForMultipleSteps(Collection<StepImpl> steps) {
        // Multi-object mode is already set at this point, so isMixedStateAllowed returns true
        // while the model computes the mixed states.
        permissionsModel.setPermissionsForMultipleSteps(steps);
    }

    /**
     * vyberu z permissions jen ty co vedi do customPermissions
     */
    private static List<CustomPermission> keepCustomPermissions(List<? extends Permission> inPermissions) {
        // Copies the input so that AuthUtils.keepPermissionsOfClass narrows the copy and the
        // caller's list is left as it was; the raw ArrayList lets the narrowed copy be returned as
        // List<CustomPermission>.
        ArrayList permissions = new ArrayList<>(inPermissions);
        AuthUtils.keepPermissionsOfClass(permissions, CustomPermission.class);
        return permissions;
    }

    /**
     * A tri-state model over the custom permissions that reads multiObjectMode from the enclosing
     * dialog, so whether mixed state is allowed follows the current selection mode rather than
     * being fixed when the model is created.
     */
    private class PermissionsModel extends TriStateListModel<CustomPermission> {

        public PermissionsModel(List<Permission> permissions) {
            super(keepCustomPermissions(permissions));
        }

        @Override
        public boolean isMixedStateAllowed() {
            return multiObjectMode;
        }

        /**
         * For each item, two flags start true and are cleared while walking the steps: allSame is
         * cleared by a step lacking the permission, and isAll by a step having it. Example: with
         * two steps, a permission held by both ends with state 1, one held by neither gets 0, and
         * one held by only the first gets 2.
         */
        public void setPermissionsForMultipleSteps(Collection<StepImpl> steps) {
            // opravneni, ktera maji vsechny kroky, jsou zaskrtla, ktera nema zadny krok, jsou nezaskrtla,
            // ostatni jsou ve smisenem stavu
            for (int i = 0; i < getSize(); i++) {
                // modelItems is indexed in model order, not in the sorted or filtered display
                // order, so every permission is updated even when it is hidden by the filter.
                final TriStateObject.DefaultTriStateObject tso = modelItems.get(i);
                CustomPermission pms = (CustomPermission) tso.getObject();
                boolean allSame = true;
                boolean isAll = true;
                // kontrola techto kroku
                for (StepImpl step : steps) {

                    if (step.getCustomPermissions().contains(pms)) {
                        isAll = false;
                    } else {
                        allSame = false;
                    }

                    // pokud uz neplati ani jedno -> jde o kombinovany stav
                    if (!allSame && !isAll) {
                        break;
                    }

                }
                if (allSame) {
                    // vsichni zaskrtnuti
                    tso.setState(1);
                } else if (isAll) {
                    // vsichni odskrtnuti
                    tso.setState(0);
                } else {
                    // kombinovany
                    tso.allowMixedState(true);
                    tso.setState(2);
                }
            }
            // A single change event over the whole range lets the sorting and filter layers and
            // the list refresh once, after all items have been updated.
            fireContentsChanged(this, 0, getSize() - 1);
        }
    }

    // sestavi komponenty dialogu
    private void initComponents() {

        pnlBottomButtons = new JPanel();
        cmdOK = new JButton();
        cmdCancel = new JButton();
        jScrollPane1 = new JScrollPane();
        lstPermissions = new TriStateCheckBoxList();
        jSeparator1 = new JSeparator();
        fltPermissions = new LocalizedQuickListFilterField();
        tlbButtons = new JToolBar();
        lblPermissions = new JLabel();
        cmdSelectAll = new JButton();
        cmdClearAll = new JButton();

        // Closing through the window decoration disposes the dialog, whereas Cancel only hides it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setName(STRINGS[9]);

        pnlBottomButtons.setName(STRINGS[10]);

        cmdOK.setText(STRINGS[13]);
        cmdOK.setName(STRINGS[6]);
        cmdOK.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                cmdOKActionPerformed(evt);
            }
        });

        cmdCancel.setText(STRINGS[3]);
        cmdCancel.setName(STRINGS[19]);
        cmdCancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });

        GroupLayout pnlBottomButtonsLayout = new GroupLayout(pnlBottomButtons);
        pnlBottomButtons.setLayout(pnlBottomButtonsLayout);
        // A leading gap that grows without limit pushes OK and Cancel to the right edge; the zero
        // gaps keep the panel flush with the dialog's margins.
        pnlBottomButtonsLayout.setHorizontalGroup(
                pnlBottomButtonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(pnlBottomButtonsLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(cmdOK)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cmdCancel)
                .addGap(0, 0, 0))
        );

        pnlBottomButtonsLayout.setVerticalGroup(
                pnlBottomButtonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(pnlBottomButtonsLayout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addGroup(pnlBottomButtonsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(cmdCancel)
                .addComponent(cmdOK))
                .addGap(0, 0, 0))
        );

        jScrollPane1.setName(STRINGS[7]);

        lstPermissions.setName(STRINGS[20]);
        jScrollPane1.setViewportView(lstPermissions);

        jSeparator1.setName(STRINGS[18]);

        fltPermissions.setName(STRINGS[1]);

        tlbButtons.setFloatable(false);
        tlbButtons.setRollover(true);
        tlbButtons.setName(STRINGS[0]);

        lblPermissions.setText(STRINGS[16]);
        lblPermissions.setName(STRINGS[8]);
        tlbButtons.add(lblPermissions);

        // Both toolbar icons are loaded as class resources; a missing resource would make
        // getResource return null before the ImageIcon is built.
        cmdSelectAll.setIcon(new ImageIcon(getClass().getResource(STRINGS[2])));
        cmdSelectAll.setFocusable(false);
        cmdSelectAll.setHorizontalTextPosition(SwingConstants.CENTER);
        cmdSelectAll.setName(STRINGS[11]);
        cmdSelectAll.setVerticalTextPosition(SwingConstants.BOTTOM);
        cmdSelectAll.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                cmdSelectAllActionPerformed(evt);
            }
        });
        tlbButtons.add(cmdSelectAll);

        cmdClearAll.setIcon(new ImageIcon(getClass().getResource(STRINGS[5])));
        cmdClearAll.setFocusable(false);
        cmdClearAll.setHorizontalTextPosition(SwingConstants.CENTER);
        cmdClearAll.setName(STRINGS[4]);
        cmdClearAll.setVerticalTextPosition(SwingConstants.BOTTOM);
        cmdClearAll.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                cmdClearAllActionPerformed(evt);
            }
        });
        tlbButtons.add(cmdClearAll);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // All five rows share one column that stretches with the window; the list's default width
        // of 370 sets the initial dialog width after pack.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(fltPermissions, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jSeparator1)
                .addComponent(jScrollPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 370, Short.MAX_VALUE)
                .addComponent(pnlBottomButtons, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(tlbButtons, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // From top to bottom: toolbar at a fixed height of 25, the permission list (the only row
        // that grows vertically, starting at 161), filter field, separator and button panel.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tlbButtons, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 161, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(fltPermissions, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pnlBottomButtons, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pack();
    }

    private void cmdCancelActionPerformed(ActionEvent evt) {
        // OK is cleared before hiding so that code reading the dialog's result after it closes
        // sees a cancel.
        OK = false;
        setVisible(false);
    }

    private void cmdOKActionPerformed(ActionEvent evt) {
        // Hands over the list given to setSteps, so OK refers to the steps being edited in the
        // current mode.
        handleOKEvent(evt, steps);
    }

    private void cmdSelectAllActionPerformed(ActionEvent evt) {
        // Works through the list component, which passes the change to its own model chain, rather
        // than calling permissionsModel directly.
        lstPermissions.setAllElementsAtState(1);
    }

    private void cmdClearAllActionPerformed(ActionEvent evt) {
        lstPermissions.setAllElementsAtState(0);
    }

    @Override
    protected JButton getOKButton() {
        return cmdOK;
    }

    @Override
    protected boolean checkDialog() {
        // The dialog has no field that could hold an invalid value, so the dialog-level check
        // always passes.
        return true;
    }

    @Override
    protected void saveSingleObject(StepImpl step) {

        // v multiobject modu se prenesou jen odskrtnuta a zaskrtnuta opravneni, smisena zustanou beze zmeny
        // v single object modu se nastavi prave zaskrtnuta opravneni
        if (multiObjectMode) {
            step.getCustomPermissions().removeAll(permissionsModel.getAllElementsAtState(0));
            step.getCustomPermissions().addAll(permissionsModel.getAllElementsAtState(1));
        } else {
            // A new HashSet is built from the checked items, so the step's permission set is not
            // the collection returned by the model.
            step.setCustomPermissions(new HashSet<CustomPermission>(permissionsModel.getAllElementsAtState(1)));
        }
    }

    @Override
    protected boolean validateSingleObject(StepImpl object) {
        return true;
    }

    @Override
    protected boolean isObjectModified(StepImpl object, StepImpl value) {
        // Modification is decided entirely by equalsWithStep, with null passed as its second
        // argument.
        return !object.equalsWithStep(value, null);
    }

    private static final String[] STRINGS;

    // dekoduje retezce dialogu
    static {
        // Fills 21 slots in two passes over an encoded text. Each pass reads a chunk, XORs each
        // char with the pass key combined with a mask chosen by the char's position modulo 7,
        // interns the result and stores it in the next slot.
        String[] strings = new String[21];
        int count = 0;
        String encoded = "";
        int length = "".length();
        int chunkLength = '\n';
        int index = -1;
        int key = 237;
        boolean secondPart = false;
        while (true) {
            index++;
            // The index++ at the top of each iteration steps past the char that held the chunk
            // length, so the substring starts at the chunk's first encoded char.
            char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 184;
                        break;
                    case 1:
                        mask = 126;
                        break;
                    case 2:
                        mask = 99;
                        break;
                    case 3:
                        mask = 174;
                        break;
                    case 4:
                        mask = 68;
                        break;
                    case 5:
                        mask = 175;
                        break;
                    default:
                        mask = 109;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();
            // The char right after a chunk gives the next chunk's length; once the index passes
            // the end of the text, the loop either stops after the second pass or switches to the
            // second pass.
            if ((index += chunkLength) < length) {
                chunkLength = encoded.charAt(index);
                continue;
            }
            if (secondPart) {
                break;
            }
            // The second pass starts over with its own text, starting chunk length and key, and
            // keeps filling slots from where the first pass stopped, since count is not reset.
            encoded = "";
            length = "".length();
            chunkLength = '\t';
            index = -1;
            key = 245;
            secondPart = true;
        }
        STRINGS = strings;
    }
}
