package scanclient.gui.release;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import scanclient.gui.admin.model.EntityDialog;
import scanclient.gui.admin.model.GlobalEntityAdminDialog;
import scanclient.gui.theme.GuiTheme;
import scanclient.gui.theme.ThemableComponent;
import scanclient.gui.theme.ThemeManager;
import scanclient.model.DataSourceDef;
import scanclient.model.ObservableJobSetupData;
import scanclient.util.ObjUtils;

import daltetec.gui.components.ITComboBox;
import daltetec.gui.components.PanelEx;
import daltetec.gui.utils.SwingUtils;
import daltetec.model.release.DbReleaseCommon;
import daltetec.model.release.IInfoProvider;
import daltetec.model.release.IReleaseConfigurationPanel;
import daltetec.model.release.IServerValidator;
import daltetec.model.release.ReleaseParam;
import daltetec.model.release.ReleaseParamName;

public class ReleaseToDbSetupPanel extends PanelEx implements IReleaseConfigurationPanel, IReleaseConfigurationIntern, ThemableComponent {

    private ObservableJobSetupData allData;
    private boolean muteDataSourcesChanges = false;
    private List<DbReleaseCommon.DBRAction> actions = new ArrayList<DbReleaseCommon.DBRAction>();
    private String dsName = ""; // datasource name selected in previous chgevent

    private DefaultListModel model;
    private Map<String, ReleaseParam.Def> paramsMap;
    private IInfoProvider infoProvider;
    private boolean actionsDisabled=false;

    private static final String[] STRINGS;

    // Decodes the string table used by this class
    static {
        String[] decoded = new String[35];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u000f';
        int position = -1;
        outer: while (true) {
            int key = 201;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 243;
                            break;
                        case 1:
                            mask = 171;
                            break;
                        case 2:
                            mask = 26;
                            break;
                        case 3:
                            mask = 225;
                            break;
                        case 4:
                            mask = 144;
                            break;
                        case 5:
                            mask = 88;
                            break;
                        default:
                            mask = 80;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (phase) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < dataLength) {
                            chunkLength = data.charAt(position);
                            break;
                        }
                        STRINGS = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < dataLength) {
                            chunkLength = data.charAt(position);
                            continue outer;
                        }
                        data = "";
                        dataLength = ""
                                .length();
                        chunkLength = '\u0007';
                        position = -1;
                        break;
                }
                key = 40;
                position++;
                chunk = data.substring(position, position + chunkLength);
                phase = 0;
            }
        }
    }
    
    /** Creates new form ReleaseToDbSetupPanel */
    public ReleaseToDbSetupPanel() {
        initComponents();
        translate();
        SwingUtils.prepareJList(lst);
        lst.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent list_e) {
                updateDbActionButtonStates();
            }
        });
        lst.getCheckBoxListSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent list_e) {
                for (int i = list_e.getFirstIndex(); i <= list_e.getLastIndex(); i++) {
                    if (i<0||lst.getModel().getSize()<=i) // skip indices outside the model
                    {
                        continue;
                    }
                    boolean isSelected = lst.getCheckBoxListSelectionModel().isSelectedIndex(i);
                    ((DbReleaseCommon.DBRAction)lst.getModel().getElementAt(i)).active=isSelected;
                }
            }
        });
        
        tlbReorder.addTopActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveSelectedListItem(0);
            }
        });

        tlbReorder.addUpActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveSelectedListItem(lst.getSelectedIndex() - 1);
            }
        });

        tlbReorder.addDownActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveSelectedListItem(lst.getSelectedIndex() + 1);
            }
        });

        tlbReorder.addBottomActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveSelectedListItem(lst.getModel().getSize() - 1);
            }
        });
    }

    @Override
    public void applyTheme(GuiTheme theme) {
        this.tlbReorder.applyTheme(theme);
    }

    private void updateDbActionButtonStates()
    {
        int selectedCount=lst.getSelectedValues().length;
        int idx=selectedCount==1?lst.getSelectedIndex():-1;

        cmdEdit.setEnabled(selectedCount==1&&!this.actionsDisabled);
        cmdDelete.setEnabled(selectedCount>0&&!this.actionsDisabled);
        tlbReorder.setEnabledButtons(idx>0&&!this.actionsDisabled,idx>0&&!this.actionsDisabled,idx>=0&&idx<lst.getModel().getSize()-1&&!this.actionsDisabled
                ,idx>=0&&idx<lst.getModel().getSize()-1&&!this.actionsDisabled);
    }

    @Override
    public void set(ObservableJobSetupData setupData) {
        this.allData = setupData;
        if (allData==null)
            return;
        muteDataSourcesChanges=true;
        cmbDataSources.setModel(new DefaultComboBoxModel(new Vector(allData.dataSourceDefs)));
        cmbDataSources.setSelectedItem(null);
        muteDataSourcesChanges=false;

    }

    @Override
    public void init(List<ReleaseParam.Def> paramsList, boolean allowMods, IServerValidator validator,IInfoProvider infoProvider) {
        this.infoProvider = infoProvider;
        paramsMap = new HashMap<String, ReleaseParam.Def>();
        for (ReleaseParam.Def def : paramsList) {
            paramsMap.put(def.getName(), def);
        }
        
        try {
            actions = (List<DbReleaseCommon.DBRAction>)ObjUtils.objFromXml(paramsMap.get(STRINGS[22]).getValue());
        } catch(Exception error) {
            
        }
        try {
            dsName = paramsMap.get(STRINGS[24]).getValue();
        } catch(Exception error) {
            
        }
        muteDataSourcesChanges=true;
        cmbDataSources.setSelectedItem(getDsByName(dsName));
        muteDataSourcesChanges=false;
        setModel();
    }

    @Override
    public Map<ReleaseParam.Def, String> getValues() {
        Map<ReleaseParam.Def, String> valuesMap = new HashMap<ReleaseParam.Def, String>();

        if (cmbDataSources.getSelectedItem() != null) {
            valuesMap.put(paramsMap.get(STRINGS[24]), ((DataSourceDef)cmbDataSources.getSelectedItem()).getName());
        }

        valuesMap.put(paramsMap.get(STRINGS[22]), ObjUtils.objToXml(actions));
        return valuesMap;
    }

    /**
     * Rebuilds the list model and restores the previously selected indices
     */
    void refreshModel() {
        int[] selected = lst.getSelectedIndices();
        setModel();
        lst.setSelectedIndices(selected);
        if(lst.getSelectedIndex()==-1)
            lst.setSelectedIndex(lst.getModel().getSize()-1);
    }
    
    void setModel() {
        List<DbReleaseCommon.DBRAction> selected=new ArrayList<DbReleaseCommon.DBRAction>();
        model = new DefaultListModel();
        
        for(DbReleaseCommon.DBRAction action: actions) {
            model.addElement(action);
            if(action.active) {
                selected.add(action);
            }
        }
        lst.setModel(model);
        lst.setSelectedObjects(new Vector(selected));
        if(actions.size()>0)
            lst.setSelectedIndex(0);
    }
   

    @Override
    public boolean useComponentsAnnotations() {
        return true;
    }

    @Override
    public void setEnabledComponent(String componentName, boolean enabled) {
        if(componentName.equals(STRINGS[22]))
        {
            actionsDisabled=!enabled;
            updateDbActionButtonStates();
        }
    }

    @Override
    public boolean validateRC() {
        if (cmbDataSources.isEnabled() && cmbDataSources.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, getTransMsg(STRINGS[18]));
            cmbDataSources.requestFocusInWindow();
            return false;
        }
        if (tabs.isEnabledAt(0) && lst.isEnabled() && actions.size() == 0) {
            int res = JOptionPane.showOptionDialog(this, getTransMsg(STRINGS[0]), getTransMsg(STRINGS[14]), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, getTransArr(STRINGS[29], 2), getTransMsg(STRINGS[13]));
            if (res == 1)
                return false;
        }
        return true;
    }
    
    @Override
    public String prePublishFieldsValidate(IInfoProvider infoProvider) {
        return null;
    }
    
    private DataSourceDef getDsByName(String name)
    {
        if (allData==null)
            return null;
        for(DataSourceDef def:(List<DataSourceDef>)(List)allData.dataSourceDefs)
            if (def.getName().equals(name))
                return def;
        return null;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        lblDatasource = new javax.swing.JLabel();
        cmbDataSources = new ITComboBox();
        cmdDefineDataSourceDefs = new javax.swing.JButton();
        tabs = new javax.swing.JTabbedPane();
        pnlIndex = new javax.swing.JPanel();
        lblActions = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        lst = new com.jidesoft.swing.CheckBoxList();
        jPanel3 = new javax.swing.JPanel();
        cmdNew = new javax.swing.JButton();
        cmdDelete = new javax.swing.JButton();
        cmdEdit = new javax.swing.JButton();
        tlbReorder = new scanclient.gui.utils.ListReorderToolbar();

        setName(STRINGS[26]); // NOI18N

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance().getContext().getResourceMap(ReleaseToDbSetupPanel.class);
        lblDatasource.setText(resourceMap.getString(STRINGS[21])); // NOI18N
        lblDatasource.setName(STRINGS[7]); // NOI18N

        cmbDataSources.setName(STRINGS[19]); // NOI18N
        cmbDataSources.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmbDataSourcesActionPerformed(evt);
            }
        });

        cmdDefineDataSourceDefs.setText(resourceMap.getString(STRINGS[3])); // NOI18N
        cmdDefineDataSourceDefs.setName(STRINGS[23]); // NOI18N
        cmdDefineDataSourceDefs.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdDefineDataSourceDefsActionPerformed(evt);
            }
        });

        tabs.setName(STRINGS[12]); // NOI18N

        pnlIndex.setName(STRINGS[16]); // NOI18N
        pnlIndex.setOpaque(false);

        lblActions.setText(resourceMap.getString(STRINGS[9])); // NOI18N
        lblActions.setName(STRINGS[5]); // NOI18N

        jScrollPane1.setName(STRINGS[34]); // NOI18N

        lst.setName(STRINGS[4]); // NOI18N
        lst.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lstMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(lst);

        jPanel3.setName(STRINGS[33]); // NOI18N
        jPanel3.setOpaque(false);

        cmdNew.setText(resourceMap.getString(STRINGS[31])); // NOI18N
        cmdNew.setName(STRINGS[2]); // NOI18N
        cmdNew.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdNewActionPerformed(evt);
            }
        });

        cmdDelete.setText(resourceMap.getString(STRINGS[1])); // NOI18N
        cmdDelete.setEnabled(false);
        cmdDelete.setName(STRINGS[32]); // NOI18N
        cmdDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdDeleteActionPerformed(evt);
            }
        });

        cmdEdit.setText(resourceMap.getString(STRINGS[30])); // NOI18N
        cmdEdit.setEnabled(false);
        cmdEdit.setName(STRINGS[6]); // NOI18N
        cmdEdit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdEditActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(cmdNew, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(cmdEdit, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(cmdDelete, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addComponent(cmdNew)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cmdEdit)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cmdDelete)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        tlbReorder.setFloatable(false);
        tlbReorder.setName(STRINGS[17]); // NOI18N

        javax.swing.GroupLayout pnlIndexLayout = new javax.swing.GroupLayout(pnlIndex);
        pnlIndex.setLayout(pnlIndexLayout);
        pnlIndexLayout.setHorizontalGroup(
            pnlIndexLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlIndexLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlIndexLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(pnlIndexLayout.createSequentialGroup()
                        .addComponent(lblActions)
                        .addGap(166, 336, Short.MAX_VALUE))
                    .addGroup(pnlIndexLayout.createSequentialGroup()
                        .addComponent(jScrollPane1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(tlbReorder, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanel3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())))
        );
        pnlIndexLayout.setVerticalGroup(
            pnlIndexLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, pnlIndexLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblActions)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnlIndexLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 281, Short.MAX_VALUE)
                    .addGroup(pnlIndexLayout.createSequentialGroup()
                        .addGroup(pnlIndexLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(tlbReorder, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jPanel3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );

        tabs.addTab(resourceMap.getString(STRINGS[11]), pnlIndex); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(lblDatasource)
                .addGap(8, 8, 8)
                .addComponent(cmbDataSources, javax.swing.GroupLayout.PREFERRED_SIZE, 1, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cmdDefineDataSourceDefs))
            .addComponent(tabs, javax.swing.GroupLayout.Alignment.TRAILING)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblDatasource)
                    .addComponent(cmbDataSources, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(cmdDefineDataSourceDefs))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tabs))
        );
    }//GEN-END:initComponents

    private void cmbDataSourcesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmbDataSourcesActionPerformed
        if (muteDataSourcesChanges)
            return;

        final DataSourceDef ds = (DataSourceDef)cmbDataSources.getSelectedItem();

        if (ds==null)
            return;
        if (actions.size()>0&&!dsName.equals(ds.getName())) {
            cmbDataSources.setPopupVisible(false);
            int res = JOptionPane.showOptionDialog(this,getTransMsg(STRINGS[25]),getTransMsg(STRINGS[8]),JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE,null,getTransArr(STRINGS[28], 2),getTransMsg(STRINGS[13]));
            if (res!=JOptionPane.YES_OPTION) {
                cmbDataSources.setSelectedItem(getDsByName(dsName));
                return;
            }
        }
        
        dsName = ds.getName();
    }//GEN-LAST:event_cmbDataSourcesActionPerformed

    private void cmdDefineDataSourceDefsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdDefineDataSourceDefsActionPerformed
        DataSourceDef selected = (DataSourceDef)cmbDataSources.getSelectedItem();
        GlobalEntityAdminDialog d=new GlobalEntityAdminDialog(SwingUtilities.getWindowAncestor(this),true);
        d.loadData(allData, DataSourceDef.class);
        d.applyTheme(ThemeManager.getInstance().getCurrentTheme());
        d.pack();
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        muteDataSourcesChanges=true;
        try {
            cmbDataSources.setModel(new DefaultComboBoxModel(new Vector(allData.dataSourceDefs)));
            if (selected==null||!allData.dataSourceDefs.contains(selected)) {
                muteDataSourcesChanges=false;
                cmbDataSources.setSelectedIndex(-1);
            }
            else
                cmbDataSources.setSelectedItem(selected);
        }
        finally {
            muteDataSourcesChanges=false;
        }
    }//GEN-LAST:event_cmdDefineDataSourceDefsActionPerformed

    private void lstMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lstMouseClicked
        if (evt.getClickCount() == 2) {
            this.cmdEdit.doClick();
        }
    }//GEN-LAST:event_lstMouseClicked

    private void moveSelectedListItem(int targetIndex) {
        if (targetIndex >= lst.getModel().getSize()) {
            targetIndex = lst.getModel().getSize() - 1;
        }
        if (targetIndex < 0)
                return; 
        DefaultListModel model = (DefaultListModel) lst.getModel();

        Object selected = lst.getSelectedValue();
        boolean selectedCheckState = lst.getCheckBoxListSelectionModel().isSelectedIndex(lst.getSelectedIndex());

        actions.remove(lst.getSelectedValue());
        actions.add(targetIndex,(DbReleaseCommon.DBRAction)selected);
        model.removeElement(lst.getSelectedValue());
        model.add(targetIndex, selected);
        
        if (selectedCheckState) {
            lst.addCheckBoxListSelectedIndex(targetIndex);
        }
        lst.setSelectedValue(selected, true);
        lst.repaint();
    }

    private void cmdNewActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdNewActionPerformed
        EntityDialog parent = (EntityDialog) SwingUtilities.getWindowAncestor(this);
        
        ReleaseToDbMapDialog d = new ReleaseToDbMapDialog(parent, true, false, parent.isAllowModifications(), parent.getNotificationString());
        DataSourceDef ds = (DataSourceDef)cmbDataSources.getSelectedItem();
        if (ds==null) {
            JOptionPane.showMessageDialog(this, getTransMsg(STRINGS[15]));
            cmbDataSources.requestFocusInWindow();
            return;
        }
        if (!d.set(null,ds,infoProvider))
            return;
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        if (d.OK)
        {
            actions.add(d.get());
            refreshModel();
        }
    }//GEN-LAST:event_cmdNewActionPerformed

    private void cmdDeleteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdDeleteActionPerformed
        Object[] sel=lst.getSelectedValues();
        if (sel.length==0) {
            JOptionPane.showMessageDialog(this, getTransMsg(STRINGS[20]));
            return;
        }
        int reply=JOptionPane.showConfirmDialog(this,getTransMsg(STRINGS[27],sel.length),getTransMsg(STRINGS[10]),JOptionPane.YES_NO_OPTION);
        if (reply!=JOptionPane.YES_OPTION)
            return;
        actions.removeAll(Arrays.asList(sel));
        refreshModel();   
    }//GEN-LAST:event_cmdDeleteActionPerformed

    private void cmdEditActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdEditActionPerformed
        DbReleaseCommon.DBRAction action = (DbReleaseCommon.DBRAction)lst.getSelectedValue();
        EntityDialog parent = (EntityDialog)SwingUtilities.getWindowAncestor(this);
        
        ReleaseToDbMapDialog d=new ReleaseToDbMapDialog(parent,true,false,parent.isAllowModifications(),parent.getNotificationString());
        DataSourceDef ds = (DataSourceDef)cmbDataSources.getSelectedItem();
        if (!d.set(action, ds,infoProvider))
            return;
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        if (d.OK)         {
            d.get();
            lst.repaint();
        }
    }//GEN-LAST:event_cmdEditActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    @ReleaseParamName("DataSource")
    private daltetec.gui.components.ITComboBox cmbDataSources;
    @ReleaseParamName("DataSource")
    private javax.swing.JButton cmdDefineDataSourceDefs;
    private javax.swing.JButton cmdDelete;
    private javax.swing.JButton cmdEdit;
    @ReleaseParamName("Actions")
    private javax.swing.JButton cmdNew;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JScrollPane jScrollPane1;
    @ReleaseParamName("Actions")
    private javax.swing.JLabel lblActions;
    @ReleaseParamName("DataSource")
    private javax.swing.JLabel lblDatasource;
    @ReleaseParamName("Actions")
    private com.jidesoft.swing.CheckBoxList lst;
    private javax.swing.JPanel pnlIndex;
    private javax.swing.JTabbedPane tabs;
    private scanclient.gui.utils.ListReorderToolbar tlbReorder;
    // End of variables declaration//GEN-END:variables

}
