package scanclient.gui.admin.model;

import com.jidesoft.popup.JidePopup;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import scanclient.gui.release.DynaVarsTreeUtils;
import scanclient.gui.theme.GuiTheme;
import scanclient.model.Job;
import scanclient.util.StringUtils;

import daltetec.gui.GuiConfig;
import daltetec.gui.utils.SwingUtils;

/**
 * Dialog s nastaveními pojmenování položek stromové struktury indexu.
 */
public class NodeCustomNamingDialog extends EntityDialog<Job> {


    /** Upravovaná úloha */
    private Job originalJob = null;


    /**
     * Konstruktor.
     *
     * @param parent rodičovský komponent.
     * @param modal modálnost dialogu?
     * @param useEdoc používá úloha elektronická dokumenta?
     * @param useFolderLevel používá úloha složkovou úroveň indexu?
     * @param referenceVariable referenční proměnná
     */
    public NodeCustomNamingDialog(java.awt.Window parent, boolean modal, boolean useEdoc,
            boolean useFolderLevel, String referenceVariable) {
        super(parent, modal);
        initComponents();
        init(useEdoc, useFolderLevel, referenceVariable);
        translate();
        getContentPane().setBackground(Color.WHITE);
        GuiTheme.makeTransparentAllComponentsOfContainer(getContentPane(), JComponent.class);
    }


    /**
     * Pro volbu UI prvků dle parametrů.
     *
     * @param job úloha
     */
    public void setJob(Job job) {
        // uložíme si úlohu
        originalJob = job;
        newObjectMode = false;

        if (originalJob == null) {
            return;
        }

        if (!originalJob.isUseFolderLevel()) {
            // nepoužívá se složková úroveň
            pnlFolder.setVisible(false);
        } else {
            if (originalJob.getFolderNameMethod() == Job.CustomNodeNameMethod.INDEX_CLASS_NAME) {
                // alias třídy indexu
                radFolderClass.setSelected(true);
            } else if (originalJob.getFolderNameMethod() == Job.CustomNodeNameMethod.EXPRESSION
                    && !StringUtils.nullOrEmpty(originalJob.getFolderNameExpr())) {
                // konstantní řetězec nebo výraz s proměnnými
                radFolderExpr.setSelected(true);
                txtFolderExpr.setText(originalJob.getFolderNameExpr());
            } else {
                radFolderDefault.setSelected(true);
            }
        }
        folderOptionChanged();

        if (originalJob.getDocNameMethod() == Job.CustomNodeNameMethod.INDEX_CLASS_NAME) {
            // alias třídy indexu
            radDocClass.setSelected(true);
        } else if (originalJob.getDocNameMethod() == Job.CustomNodeNameMethod.FORM_TYPE_NAME) {
            // alias formátu
            radDocFormType.setSelected(true);
        } else if (originalJob.getDocNameMethod() == Job.CustomNodeNameMethod.DOCUMENT_CLASS_AND_FORM_TYPE_NAME) {
            // kombinace třídy indexu a formátu
            radDocCombo.setSelected(true);
        } else if (originalJob.getDocNameMethod() == Job.CustomNodeNameMethod.EXPRESSION
                && !StringUtils.nullOrEmpty(originalJob.getDocNameExpr())) {
            // konstantní řetězec nebo výraz s proměnnými
            radDocExpr.setSelected(true);
            txtDocExpr.setText(originalJob.getDocNameExpr());
        } else {
            radDocDefault.setSelected(true);
        }
        docOptionChanged();

        if (originalJob.getPageNameMethod() == Job.CustomNodeNameMethod.CLASSIFICATION_PAGE_TYPE) {
            // alias typové stránky
            radPageAlias.setSelected(true);
        } else if (originalJob.getPageNameMethod() == Job.CustomNodeNameMethod.EXPRESSION
                && !StringUtils.nullOrEmpty(originalJob.getPageNameExpr())) {
            // konstantní řetězec nebo výraz s proměnnými
            radPageExpr.setSelected(true);
            txtPageExpr.setText(originalJob.getPageNameExpr());
        } else {
            radPageDefault.setSelected(true);
        }
        pageOptionChanged();

        if (originalJob.getEdocNameMethod() == Job.CustomNodeNameMethod.EXPRESSION
                && !StringUtils.nullOrEmpty(originalJob.getEdocNameExpr())) {
            // konstantní řetězec nebo výraz s proměnnými
            radEdocExpr.setSelected(true);
            txtEdocExpr.setText(originalJob.getEdocNameExpr());
        } else {
            radEdocDefault.setSelected(true);
        }
        edocOptionChanged();
    }


    @Override
    public void translate() {
        super.translate();
        // skupiny
        lblFolder.setText(StringUtils.capitalizeFirstLetter(GuiConfig.getTransMsg(strings[60], strings[10])));
        lblDoc.setText(StringUtils.capitalizeFirstLetter(GuiConfig.getTransMsg(strings[50], strings[10])));
        lblPage.setText(StringUtils.capitalizeFirstLetter(GuiConfig.getTransMsg(strings[4], strings[10])));
        // defaulty
        String transDefault = getTransMsg(strings[34]);
        radFolderDefault.setText(transDefault);
        radDocDefault.setText(transDefault);
        radPageDefault.setText(transDefault);
        radEdocDefault.setText(transDefault);
        // explicitní výrazy
        String transExpr = getTransMsg(strings[14]);
        radFolderExpr.setText(transExpr);
        radDocExpr.setText(transExpr);
        radPageExpr.setText(transExpr);
        radEdocExpr.setText(transExpr);
        // proměnné
        String transVar = GuiConfig.getTransMsg(strings[55], strings[37]);
        cmdFolderVar.setText(transVar);
        cmdDocVar.setText(transVar);
        cmdPageVar.setText(transVar);
        cmdEdocVar.setText(transVar);
    }


    /**
     * Po změně nastavení voleb u složkové úrovně.
     */
    private void folderOptionChanged() {
        if (pnlFolder.isVisible()) {
            txtFolderExpr.setEnabled(radFolderExpr.isSelected());
            cmdFolderVar.setEnabled(radFolderExpr.isSelected());
        }
    }


    /**
     * Po změně nastavení voleb u dokumentové úrovně.
     */
    private void docOptionChanged() {
        txtDocExpr.setEnabled(radDocExpr.isSelected());
        cmdDocVar.setEnabled(radDocExpr.isSelected());
    }


    /**
     * Po změně nastavení voleb u stránkové úrovně.
     */
    private void pageOptionChanged() {
        txtPageExpr.setEnabled(radPageExpr.isSelected());
        cmdPageVar.setEnabled(radPageExpr.isSelected());
    }


    /**
     * Po změně nastavení voleb u úrovně elektronických dokumentů.
     */
    private void edocOptionChanged() {
        txtEdocExpr.setEnabled(radEdocExpr.isSelected());
        cmdEdocVar.setEnabled(radEdocExpr.isSelected());
    }


    /**
     * Výběr proměnné.
     *
     * @param srcEvent výchozí událost
     * @param txtField cílový textfield
     */
    private void varActionPerformed(final ActionEvent srcEvent, final JTextField txtField) {
        final DynaVarsTreeUtils.NODE nodes[];
        JButton src;
        JidePopup popup;

        src = (JButton) srcEvent.getSource();
        nodes = new DynaVarsTreeUtils.NODE[3];
        nodes[0] = DynaVarsTreeUtils.NODE.CLEAR;
        nodes[1] = DynaVarsTreeUtils.NODE.COMMONVARS;
        nodes[2] = DynaVarsTreeUtils.NODE.IDXFIELDS;
        popup = DynaVarsTreeUtils.createPopup(DynaVarsTreeUtils.createInfoProviderForCommonVarsOnly(),
                new DynaVarsTreeUtils.INodeAction() {
                    @Override
                    public void pickedNode(javax.swing.tree.DefaultMutableTreeNode node, String value) {
                        DynaVarsTreeUtils.setTextComponentTextFromNodeValue(txtField, node, value);
                    }
                }, nodes);
        popup.setOwner(src);
        popup.applyComponentOrientation(getComponentOrientation());
        SwingUtils.showPopupForButton(popup, src);
    }


    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        grpFolder = new javax.swing.ButtonGroup();
        grpDoc = new javax.swing.ButtonGroup();
        grpPage = new javax.swing.ButtonGroup();
        grpEdoc = new javax.swing.ButtonGroup();
        cmdCancel = new javax.swing.JButton();
        cmdOK = new javax.swing.JButton();
        lblTop = new javax.swing.JLabel();
        pnlFolder = new javax.swing.JPanel();
        lblFolder = new javax.swing.JLabel();
        radFolderDefault = new javax.swing.JRadioButton();
        radFolderClass = new javax.swing.JRadioButton();
        radFolderExpr = new javax.swing.JRadioButton();
        txtFolderExpr = new javax.swing.JTextField();
        cmdFolderVar = new javax.swing.JButton();
        pnlDoc = new javax.swing.JPanel();
        lblDoc = new javax.swing.JLabel();
        radDocDefault = new javax.swing.JRadioButton();
        radDocFormType = new javax.swing.JRadioButton();
        radDocClass = new javax.swing.JRadioButton();
        radDocCombo = new javax.swing.JRadioButton();
        radDocExpr = new javax.swing.JRadioButton();
        txtDocExpr = new javax.swing.JTextField();
        cmdDocVar = new javax.swing.JButton();
        pnlPage = new javax.swing.JPanel();
        lblPage = new javax.swing.JLabel();
        radPageDefault = new javax.swing.JRadioButton();
        radPageAlias = new javax.swing.JRadioButton();
        radPageExpr = new javax.swing.JRadioButton();
        txtPageExpr = new javax.swing.JTextField();
        cmdPageVar = new javax.swing.JButton();
        pnlEdoc = new javax.swing.JPanel();
        lblEdoc = new javax.swing.JLabel();
        radEdocDefault = new javax.swing.JRadioButton();
        radEdocExpr = new javax.swing.JRadioButton();
        txtEdocExpr = new javax.swing.JTextField();
        cmdEdocVar = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(strings[27]);
        setName(strings[36]);

        cmdCancel.setText(strings[1]);
        cmdCancel.setName(strings[2]);
        cmdCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });

        cmdOK.setText(strings[46]);
        cmdOK.setName(strings[48]);
        cmdOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdOKActionPerformed(evt);
            }
        });

        lblTop.setText(strings[26]);
        lblTop.setName(strings[16]);

        pnlFolder.setName(strings[0]);
        pnlFolder.setOpaque(false);

        lblFolder.setFont(lblFolder.getFont().deriveFont(lblFolder.getFont().getStyle() | java.awt.Font.BOLD));
        lblFolder.setText(strings[35]);
        lblFolder.setName(strings[12]);

        grpFolder.add(radFolderDefault);
        radFolderDefault.setSelected(true);
        radFolderDefault.setText(strings[52]);
        radFolderDefault.setName(strings[33]);
        radFolderDefault.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radFolderDefaultActionPerformed(evt);
            }
        });

        grpFolder.add(radFolderClass);
        radFolderClass.setText(strings[38]);
        radFolderClass.setName(strings[51]);
        radFolderClass.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radFolderClassActionPerformed(evt);
            }
        });

        grpFolder.add(radFolderExpr);
        radFolderExpr.setText(strings[18]);
        radFolderExpr.setName(strings[11]);
        radFolderExpr.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radFolderExprActionPerformed(evt);
            }
        });

        txtFolderExpr.setName(strings[44]);

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance().getContext().getResourceMap(NodeCustomNamingDialog.class);
        cmdFolderVar.setIcon(resourceMap.getIcon(strings[25]));
        cmdFolderVar.setText(strings[45]);
        cmdFolderVar.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        cmdFolderVar.setName(strings[7]);
        cmdFolderVar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdFolderVarActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout pnlFolderLayout = new javax.swing.GroupLayout(pnlFolder);
        pnlFolder.setLayout(pnlFolderLayout);
        pnlFolderLayout.setHorizontalGroup(
            pnlFolderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlFolderLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(pnlFolderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(pnlFolderLayout.createSequentialGroup()
                        .addGroup(pnlFolderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(radFolderClass)
                            .addComponent(radFolderDefault))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(pnlFolderLayout.createSequentialGroup()
                        .addComponent(radFolderExpr)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txtFolderExpr)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cmdFolderVar))))
            .addGroup(pnlFolderLayout.createSequentialGroup()
                .addComponent(lblFolder)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        pnlFolderLayout.setVerticalGroup(
            pnlFolderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlFolderLayout.createSequentialGroup()
                .addComponent(lblFolder)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radFolderDefault)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radFolderClass)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnlFolderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(radFolderExpr)
                    .addComponent(txtFolderExpr, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(cmdFolderVar)))
        );

        pnlDoc.setName(strings[49]);
        pnlDoc.setOpaque(false);

        lblDoc.setFont(lblDoc.getFont().deriveFont(lblDoc.getFont().getStyle() | java.awt.Font.BOLD));
        lblDoc.setText(strings[40]);
        lblDoc.setName(strings[31]);

        grpDoc.add(radDocDefault);
        radDocDefault.setSelected(true);
        radDocDefault.setText(strings[52]);
        radDocDefault.setName(strings[20]);
        radDocDefault.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radDocDefaultActionPerformed(evt);
            }
        });

        grpDoc.add(radDocFormType);
        radDocFormType.setText(strings[54]);
        radDocFormType.setName(strings[24]);
        radDocFormType.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radDocFormTypeActionPerformed(evt);
            }
        });

        grpDoc.add(radDocClass);
        radDocClass.setText(strings[13]);
        radDocClass.setName(strings[3]);
        radDocClass.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radDocClassActionPerformed(evt);
            }
        });

        grpDoc.add(radDocCombo);
        radDocCombo.setText(strings[9]);
        radDocCombo.setName(strings[59]);
        radDocCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radDocComboActionPerformed(evt);
            }
        });

        grpDoc.add(radDocExpr);
        radDocExpr.setText(strings[18]);
        radDocExpr.setName(strings[53]);
        radDocExpr.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radDocExprActionPerformed(evt);
            }
        });

        txtDocExpr.setName(strings[58]);

        cmdDocVar.setIcon(resourceMap.getIcon(strings[28]));
        cmdDocVar.setText(strings[45]);
        cmdDocVar.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        cmdDocVar.setName(strings[61]);
        cmdDocVar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdDocVarActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout pnlDocLayout = new javax.swing.GroupLayout(pnlDoc);
        pnlDoc.setLayout(pnlDocLayout);
        pnlDocLayout.setHorizontalGroup(
            pnlDocLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlDocLayout.createSequentialGroup()
                .addComponent(lblDoc)
                .addGap(0, 0, Short.MAX_VALUE))
            .addGroup(pnlDocLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(pnlDocLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(radDocClass)
                    .addComponent(radDocDefault)
                    .addComponent(radDocFormType)
                    .addComponent(radDocCombo)
                    .addGroup(pnlDocLayout.createSequentialGroup()
                        .addComponent(radDocExpr)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txtDocExpr)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cmdDocVar))
        );
        pnlDocLayout.setVerticalGroup(
            pnlDocLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlDocLayout.createSequentialGroup()
                .addComponent(lblDoc)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radDocDefault)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radDocFormType)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radDocClass)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radDocCombo)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnlDocLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(radDocExpr)
                    .addComponent(txtDocExpr, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(cmdDocVar)))
        );

        pnlPage.setName(strings[32]);
        pnlPage.setOpaque(false);

        lblPage.setFont(lblPage.getFont().deriveFont(lblPage.getFont().getStyle() | java.awt.Font.BOLD));
        lblPage.setText(strings[56]);
        lblPage.setName(strings[29]);

        grpPage.add(radPageDefault);
        radPageDefault.setSelected(true);
        radPageDefault.setText(strings[52]);
        radPageDefault.setName(strings[22]);
        radPageDefault.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radPageDefaultActionPerformed(evt);
            }
        });

        grpPage.add(radPageAlias);
        radPageAlias.setText(strings[5]);
        radPageAlias.setName(strings[47]);
        radPageAlias.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radPageAliasActionPerformed(evt);
            }
        });

        grpPage.add(radPageExpr);
        radPageExpr.setText(strings[18]);
        radPageExpr.setName(strings[21]);
        radPageExpr.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radPageExprActionPerformed(evt);
            }
        });

        txtPageExpr.setName(strings[15]);

        cmdPageVar.setIcon(resourceMap.getIcon(strings[19]));
        cmdPageVar.setText(strings[45]);
        cmdPageVar.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        cmdPageVar.setName(strings[6]);
        cmdPageVar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdPageVarActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout pnlPageLayout = new javax.swing.GroupLayout(pnlPage);
        pnlPage.setLayout(pnlPageLayout);
        pnlPageLayout.setHorizontalGroup(
            pnlPageLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlPageLayout.createSequentialGroup()
                .addComponent(lblPage)
                .addGap(0, 0, Short.MAX_VALUE))
            .addGroup(pnlPageLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(pnlPageLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(pnlPageLayout.createSequentialGroup()
                        .addComponent(radPageAlias)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(pnlPageLayout.createSequentialGroup()
                        .addComponent(radPageDefault)
                        .addContainerGap())
                    .addGroup(pnlPageLayout.createSequentialGroup()
                        .addComponent(radPageExpr)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txtPageExpr)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cmdPageVar))))
        );
        pnlPageLayout.setVerticalGroup(
            pnlPageLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlPageLayout.createSequentialGroup()
                .addComponent(lblPage)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radPageDefault)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radPageAlias)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnlPageLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(radPageExpr)
                    .addComponent(cmdPageVar)
                    .addComponent(txtPageExpr, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
        );

        pnlEdoc.setName(strings[30]);
        pnlEdoc.setOpaque(false);

        lblEdoc.setFont(lblEdoc.getFont().deriveFont(lblEdoc.getFont().getStyle() | java.awt.Font.BOLD));
        lblEdoc.setText(strings[39]);
        lblEdoc.setName(strings[23]);

        grpEdoc.add(radEdocDefault);
        radEdocDefault.setSelected(true);
        radEdocDefault.setText(strings[52]);
        radEdocDefault.setName(strings[41]);
        radEdocDefault.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radEdocDefaultActionPerformed(evt);
            }
        });

        grpEdoc.add(radEdocExpr);
        radEdocExpr.setText(strings[18]);
        radEdocExpr.setName(strings[62]);
        radEdocExpr.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                radEdocExprActionPerformed(evt);
            }
        });

        txtEdocExpr.setName(strings[57]);

        cmdEdocVar.setIcon(resourceMap.getIcon(strings[42]));
        cmdEdocVar.setText(strings[45]);
        cmdEdocVar.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        cmdEdocVar.setName(strings[8]);
        cmdEdocVar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdEdocVarActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout pnlEdocLayout = new javax.swing.GroupLayout(pnlEdoc);
        pnlEdoc.setLayout(pnlEdocLayout);
        pnlEdocLayout.setHorizontalGroup(
            pnlEdocLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlEdocLayout.createSequentialGroup()
                .addComponent(lblEdoc)
                .addGap(0, 0, Short.MAX_VALUE))
            .addGroup(pnlEdocLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(pnlEdocLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(pnlEdocLayout.createSequentialGroup()
                        .addComponent(radEdocExpr)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txtEdocExpr)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cmdEdocVar))
                    .addGroup(pnlEdocLayout.createSequentialGroup()
                        .addComponent(radEdocDefault)
                        .addContainerGap())))
        );
        pnlEdocLayout.setVerticalGroup(
            pnlEdocLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlEdocLayout.createSequentialGroup()
                .addComponent(lblEdoc)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radEdocDefault)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnlEdocLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(radEdocExpr)
                    .addComponent(cmdEdocVar)
                    .addComponent(txtEdocExpr, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
        );

        jSeparator1.setName(strings[43]);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jSeparator1)
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(lblTop)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(pnlDoc, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(pnlFolder, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(pnlPage, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(pnlEdoc, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(cmdOK)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cmdCancel)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblTop)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(pnlFolder, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(pnlDoc, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(pnlPage, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(pnlEdoc, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cmdCancel)
                    .addComponent(cmdOK))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>


    private void radFolderDefaultActionPerformed(java.awt.event.ActionEvent evt) {
        folderOptionChanged();
    }


    private void radFolderClassActionPerformed(java.awt.event.ActionEvent evt) {
        folderOptionChanged();
    }


    private void radFolderExprActionPerformed(java.awt.event.ActionEvent evt) {
        folderOptionChanged();
    }


    private void radDocDefaultActionPerformed(java.awt.event.ActionEvent evt) {
        docOptionChanged();
    }


    private void radDocFormTypeActionPerformed(java.awt.event.ActionEvent evt) {
        docOptionChanged();
    }


    private void radDocClassActionPerformed(java.awt.event.ActionEvent evt) {
        docOptionChanged();
    }


    private void radDocComboActionPerformed(java.awt.event.ActionEvent evt) {
        docOptionChanged();
    }


    private void radDocExprActionPerformed(java.awt.event.ActionEvent evt) {
        docOptionChanged();
    }


    private void radPageDefaultActionPerformed(java.awt.event.ActionEvent evt) {
        pageOptionChanged();
    }


    private void radPageAliasActionPerformed(java.awt.event.ActionEvent evt) {
        pageOptionChanged();
    }


    private void radPageExprActionPerformed(java.awt.event.ActionEvent evt) {
        pageOptionChanged();
    }


    private void radEdocDefaultActionPerformed(java.awt.event.ActionEvent evt) {
        edocOptionChanged();
    }


    private void radEdocExprActionPerformed(java.awt.event.ActionEvent evt) {
        edocOptionChanged();
    }


    private void cmdOKActionPerformed(java.awt.event.ActionEvent evt) {
        handleOKEvent(evt, Arrays.asList(originalJob));
    }


    private void cmdCancelActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }


    private void cmdFolderVarActionPerformed(java.awt.event.ActionEvent evt) {
        varActionPerformed(evt, txtFolderExpr);
    }


    private void cmdDocVarActionPerformed(java.awt.event.ActionEvent evt) {
        varActionPerformed(evt, txtDocExpr);
    }


    private void cmdPageVarActionPerformed(java.awt.event.ActionEvent evt) {
        varActionPerformed(evt, txtPageExpr);
    }


    private void cmdEdocVarActionPerformed(java.awt.event.ActionEvent evt) {
        varActionPerformed(evt, txtEdocExpr);
    }


    @Override
    protected JButton getOKButton() {
        return cmdOK;
    }


    @Override
    protected boolean checkDialog() {
        if (pnlFolder.isVisible()) {
            if (!checkForEmptyExpression(radFolderExpr, txtFolderExpr,
                    GuiConfig.getTransMsg(strings[60], strings[10]))) {
                return false;
            }
        }
        if (!checkForEmptyExpression(radDocExpr, txtDocExpr, GuiConfig.getTransMsg(strings[50], strings[10]))) {
            return false;
        }
        if (!checkForEmptyExpression(radPageExpr, txtPageExpr, GuiConfig.getTransMsg(strings[4], strings[10]))) {
            return false;
        }
        if (!checkForEmptyExpression(radEdocExpr, txtEdocExpr, GuiConfig.getTransMsg(strings[17], strings[10]))) {
            return false;
        }
        return true;
    }


    /**
     * Kontrola výrazu na zadání neprázdné hodnoty.
     *
     * @param opt option
     * @param txt textové pole pro výraz
     * @param title název tématu pro výraz
     * @return false pokud není vše OK a nemá se dialog zavřít; true pokud je vše OK
     */
    private boolean checkForEmptyExpression(JRadioButton opt, JTextField txt, String title) {
        if (opt.isSelected()) {
            if (StringUtils.nullOrEmpty(txt.getText())) {
                JOptionPane.showMessageDialog(this, getTransMsg(strings[63], title));
                txt.requestFocus();
                return false;
            }
        }
        return true;
    }


    @Override
    protected void saveSingleObject(Job job) {
        Job.CustomNodeNameMethod method;
        String expr;

        method = null;
        expr = null;
        if (job.isUseFolderLevel()) {
            if (radFolderClass.isSelected()) {
                method = Job.CustomNodeNameMethod.INDEX_CLASS_NAME;
            } else if (radFolderExpr.isSelected() && !StringUtils.nullOrEmpty(txtFolderExpr.getText())) {
                method = Job.CustomNodeNameMethod.EXPRESSION;
                expr = txtFolderExpr.getText();
            }
        }
        job.setFolderNameMethod(method);
        job.setFolderNameExpr(expr);

        method = null;
        expr = null;
        if (radDocClass.isSelected()) {
            method = Job.CustomNodeNameMethod.INDEX_CLASS_NAME;
        } else if (radDocFormType.isSelected()) {
            method = Job.CustomNodeNameMethod.FORM_TYPE_NAME;
        } else if (radDocCombo.isSelected()) {
            method = Job.CustomNodeNameMethod.DOCUMENT_CLASS_AND_FORM_TYPE_NAME;
        } else if (radDocExpr.isSelected() && !StringUtils.nullOrEmpty(txtDocExpr.getText())) {
            method = Job.CustomNodeNameMethod.EXPRESSION;
            expr = txtDocExpr.getText();
        }
        job.setDocNameMethod(method);
        job.setDocNameExpr(expr);

        method = null;
        expr = null;
        if (radPageAlias.isSelected()) {
            method = Job.CustomNodeNameMethod.CLASSIFICATION_PAGE_TYPE;
        } else if (radPageExpr.isSelected() && !StringUtils.nullOrEmpty(txtPageExpr.getText())) {
            method = Job.CustomNodeNameMethod.EXPRESSION;
            expr = txtPageExpr.getText();
        }
        job.setPageNameMethod(method);
        job.setPageNameExpr(expr);

        method = null;
        expr = null;
        if (radEdocExpr.isSelected() && !StringUtils.nullOrEmpty(txtEdocExpr.getText())) {
            method = Job.CustomNodeNameMethod.EXPRESSION;
            expr = txtEdocExpr.getText();
        }
        job.setEdocNameMethod(method);
        job.setEdocNameExpr(expr);
    }


    @Override
    protected boolean validateSingleObject(Job job) {
        return true; // nic netřeba validovat
    }


    @Override
    protected boolean isObjectModified(Job obj1, Job obj2) {
        return !obj1.equalsWithJob(obj2);
    }
    // Proměnné deklarace
    private javax.swing.JButton cmdCancel;
    private javax.swing.JButton cmdDocVar;
    private javax.swing.JButton cmdEdocVar;
    private javax.swing.JButton cmdFolderVar;
    private javax.swing.JButton cmdOK;
    private javax.swing.JButton cmdPageVar;
    private javax.swing.ButtonGroup grpDoc;
    private javax.swing.ButtonGroup grpEdoc;
    private javax.swing.ButtonGroup grpFolder;
    private javax.swing.ButtonGroup grpPage;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JLabel lblDoc;
    private javax.swing.JLabel lblEdoc;
    private javax.swing.JLabel lblFolder;
    private javax.swing.JLabel lblPage;
    private javax.swing.JLabel lblTop;
    private javax.swing.JPanel pnlDoc;
    private javax.swing.JPanel pnlEdoc;
    private javax.swing.JPanel pnlFolder;
    private javax.swing.JPanel pnlPage;
    private javax.swing.JRadioButton radDocClass;
    private javax.swing.JRadioButton radDocCombo;
    private javax.swing.JRadioButton radDocDefault;
    private javax.swing.JRadioButton radDocExpr;
    private javax.swing.JRadioButton radDocFormType;
    private javax.swing.JRadioButton radEdocDefault;
    private javax.swing.JRadioButton radEdocExpr;
    private javax.swing.JRadioButton radFolderClass;
    private javax.swing.JRadioButton radFolderDefault;
    private javax.swing.JRadioButton radFolderExpr;
    private javax.swing.JRadioButton radPageAlias;
    private javax.swing.JRadioButton radPageDefault;
    private javax.swing.JRadioButton radPageExpr;
    private javax.swing.JTextField txtDocExpr;
    private javax.swing.JTextField txtEdocExpr;
    private javax.swing.JTextField txtFolderExpr;
    private javax.swing.JTextField txtPageExpr;

    private static final String[] strings;

    // dekódování textových konstant ze dvou zakódovaných bloků
    static {
        String[] decoded = new String[64];
        int count = decodeBlock(decoded, 0, "", '\t', 136);
        decodeBlock(decoded, count, "", '\u000b', 144);
        strings = decoded;
    }


    /**
     * Dekóduje blok textových konstant; před každou další konstantou je v bloku znak s její délkou.
     *
     * @param target cílové pole
     * @param index první volný index v cílovém poli
     * @param data zakódovaný blok
     * @param firstLength délka první konstanty
     * @param key klíč bloku
     * @return další volný index v cílovém poli
     */
    private static int decodeBlock(String[] target, int index, String data, int firstLength, int key) {
        int pos = 0;
        int length = firstLength;
        while (true) {
            char[] chars = data.substring(pos, pos + length).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 171;
                        break;
                    case 1:
                        mask = 57;
                        break;
                    case 2:
                        mask = 241;
                        break;
                    case 3:
                        mask = 68;
                        break;
                    case 4:
                        mask = 97;
                        break;
                    case 5:
                        mask = 188;
                        break;
                    default:
                        mask = 227;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            target[index++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length()) {
                return index;
            }
            length = data.charAt(pos);
            pos++;
        }
    }

}
