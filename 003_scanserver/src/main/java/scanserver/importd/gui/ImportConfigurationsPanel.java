/*
 * Swing panel that shows document import source configurations in a filterable table and lets the
 * user create, edit, enable or disable, and delete them. All rows live in one observable list. A
 * listener turns that list's add, remove and change events into table events, and
 * ConfigurationsTableModel reads its rows straight from the list. New and edited configurations go
 * through a type-specific viewer dialog that reports acceptance through a Holder<Boolean>; once
 * accepted, the list is updated and the configuration is written as XML to its own conf file.
 * Callers supply data through setConfigurations and setJobs; the job list is handed to every
 * viewer dialog.
 */
package scanserver.importd.gui;

import com.miriria.importd.sources.DocumentSourceConfiguration;
import com.jidesoft.grid.BooleanCheckBoxCellEditor;
import com.jidesoft.grid.BooleanCheckBoxCellRenderer;
import com.jidesoft.grid.ColumnIdentifierTableModel;

import java.awt.ComponentOrientation;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.jdesktop.application.Application;

import scanclient.comm.JobInfo;
import scanclient.util.Holder;
import scanclient.util.ObjUtils;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.GroupTablePanelPopupCallback;
import daltetec.gui.components.PanelEx;
import daltetec.gui.utils.SwingUtils;
import daltetec.gui.utils.TableModelTooltipTextGetter;
import daltetec.util.ObservableList;

import scanserver.importd.sources.BoxSkillSourceConfiguration;
import scanserver.importd.sources.BoxSourceConfiguration;
import scanserver.importd.sources.EmailSourceConfiguration;
import scanserver.importd.sources.FileSystemDocumentSourceConfiguration;
import scanserver.importd.sources.XmlDocumentSourceConfiguration;

public class ImportConfigurationsPanel extends PanelEx implements GroupTablePanelPopupCallback {
    private static Logger logger = Logger.getLogger(ImportConfigViewer.class);

    /**
     * Translated labels offered in the new-source chooser. configNewActionPerformed compares the
     * chosen item against these constants by identity, so each must stay the same String instance
     * that goes into the options array.
     */
    private static final String DOC_SOURCE_FILES=GuiConfig.getTransMsg("__rc_DocSourceFileSystem", "ImportConfigurationsPanel");
    private static final String DOC_SOURCE_XML_FILE=GuiConfig.getTransMsg("__rc_DocSourceXmlFile", "ImportConfigurationsPanel");
    private static final String DOC_SOURCE_EMAIL=GuiConfig.getTransMsg("__rc_DocSourceEmail", "ImportConfigurationsPanel");
    private static final String DOC_BOX_POLL=GuiConfig.getTransMsg("__rc_DocSourceBoxPolling", "ImportConfigurationsPanel");
    private static final String DOC_BOX_SKILL=GuiConfig.getTransMsg("__rc_DocSourceBoxSkill", "ImportConfigurationsPanel");
    
    /**
     * Built in the constructor and given to tblPnl. It keeps no rows of its own and always reads
     * allConfigs, so it only needs the events the list listener forwards.
     */
    private ConfigurationsTableModel model = null;
    
    /**
     * The single store of the configurations shown in the table; row index n in the table model is
     * element n of this list.
     */
    private ObservableList<DocumentSourceConfiguration> allConfigs = new ObservableList<DocumentSourceConfiguration>();
    /**
     * Job list handed unchanged to each viewer dialog; it stays null until setJobs is called.
     */
    private List<JobInfo> allJobs;
    
    /** Creates new form ImportConfigurationsPanel */
    public ImportConfigurationsPanel() {
        // Components must exist before translate() runs, because translate works on cmdNewConfig,
        // cmdLoginConfig and popup.
        initComponents();
        translate();
        
        tblPnl.init("ImportConfigAdmin.Table", "ImportConfigAdmin.Table.Header");
        
        tblPnl.setFilterFieldHintText(getTransMsg("__rc_filterFieldHintText"));
        tblPnl.setFilterFieldToolTipText(getTransMsg("__rc_filterFieldToolTipText"));
       
        // One listener serves both Enter and double-click, so both open the same editor as the
        // Properties menu item.
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                configEditActionPerformed(e);
            }
        };
        
        // register kbd enter/double click enter
        tblPnl.registerKeyboardEnterActionListener(al);
        tblPnl.registerDoubleClickActionListener(al);
        // register kbd delete
        tblPnl.registerKeyboardDeleteActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                configDeleteActionPerformed(e);
            }
        });
        // register status listener
        tblPnl.registerTableChangeListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                setStatusLabel();
            }
        });
        tblPnl.setTablePopupListener(this);    
        
        tblPnl.prepareToolbarButton(cmdNewConfig);
        tblPnl.addToolBarButton(cmdNewConfig);
        tblPnl.prepareToolbarButton(cmdLoginConfig);
        // The login button is inserted at the current end of the toolbar, so it comes after every
        // component already there, including cmdNewConfig.
        tblPnl.getToolBar().add(cmdLoginConfig, tblPnl.getToolBar().getComponentCount());
        
        // The model has to be in place before the list listener is added, since the listener calls
        // fire methods on it.
        model = new ConfigurationsTableModel();
        tblPnl.setModel(model);
        
        // Bridges list events to table events using the same index range; for example, adding one
        // config at position 3 fires rowsInserted(3, 3). Without this the table would not repaint
        // after add, delete or edit.
        ListDataListener listener = new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                model.fireTableRowsInserted(e.getIndex0(), e.getIndex1());
            }

            public void intervalRemoved(ListDataEvent e) {
                model.fireTableRowsDeleted(e.getIndex0(), e.getIndex1());
            }

            public void contentsChanged(ListDataEvent e) {
                model.fireTableRowsUpdated(e.getIndex0(), e.getIndex1());
            }
        };
        allConfigs.addListDataListener(listener);
        
        // Runs after both buttons are in the toolbar, so the shared toolbar setup covers them
        // along with the table panel's own buttons.
        GuiMain.setupToolbarButtons(Arrays.asList(tblPnl.getToolBar().getComponents()), 
                true /*setupShortcuts*/, 0.6F, true /*showFnKeys*/);
        
        // Column 4 is the Boolean enabled column of ConfigurationsTableModel; a checkbox editor
        // and renderer let the flag be toggled in the table, which ends in setValueAt.
        this.tblPnl.getTable().getColumnModel().getColumn(4).setCellEditor(new BooleanCheckBoxCellEditor());
        this.tblPnl.getTable().getColumnModel().getColumn(4).setCellRenderer(new BooleanCheckBoxCellRenderer());
    }

    @Override
    public void translate() {
        super.translate();
        // The popup and the two buttons are translated separately from super.translate(). The
        // popup is never added to this panel's layout, and the buttons are added to the toolbar
        // only in the constructor.
        ActionMap actions = Application.getInstance().getContext().getActionMap(getClass(), this);
        GuiConfig.translate(this.cmdNewConfig, getTransSectionName(), actions);
        GuiConfig.translate(this.cmdLoginConfig, getTransSectionName(), actions);
        GuiConfig.translate(popup, getTransSectionName(), actions);
        
    }
    
    @Override
    public void applyComponentOrientation(ComponentOrientation o) {
        super.applyComponentOrientation(o);
        // The popup menu is not part of this panel's component tree, so the orientation has to be
        // passed to it explicitly.
        popup.applyComponentOrientation(o);
    }

    public javax.swing.JButton getCloseButton() {
        return tblPnl.getCmdClose();
    }
    
    /**
     * Puts the panel into read-only mode: no new button, no double-click editor, no popup, and a
     * disabled table. The Enter and Delete key listeners from the constructor are left registered.
     */
    public void disableEditableActions() {
        this.cmdNewConfig.setEnabled(false);
        tblPnl.registerDoubleClickActionListener(null);
        tblPnl.setTablePopupListener(null);
        tblPnl.getTable().setEnabled(false);
    }
    
    /**
     * Reverses disableEditableActions by re-creating the double-click editor listener and
     * restoring this panel as the popup callback.
     */
    public void enableEditableActions() {
        this.cmdNewConfig.setEnabled(true);
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                configEditActionPerformed(e);
            }
        };
        tblPnl.registerDoubleClickActionListener(al);
        tblPnl.setTablePopupListener(this);    
        tblPnl.getTable().setEnabled(true);
    }
    
    public void closePanel() {
    }
    
    public void setShowToolBarCloseButton(boolean show) {
        tblPnl.setShowCloseButton(show);
    }
    
    /**
     * Replaces the whole list. clear and addAll each fire list events, which become table events,
     * and the status label is then refreshed for the new count.
     */
    public void setConfigurations(List<DocumentSourceConfiguration> configs) {
        allConfigs.clear();
        allConfigs.addAll(configs);
        setStatusLabel();
    }
    
    public void setJobs(List<JobInfo> jobs) {
        allJobs = jobs;
    }
    
    private void configNewActionPerformed(ActionEvent e) {
        // The chooser returns the selected element of the options array, or null when cancelled,
        // so the identity checks below work against the DOC_* constants. The Box polling entry is
        // not among the offered options.
        Object selDocSourceType = JOptionPane.showInputDialog(this, 
             getTransMsg("__rc_selectNewSourceType"), getTransMsg("__rc_newSourceTitle"), 
             JOptionPane.QUESTION_MESSAGE, null, new Object[] {
                 DOC_SOURCE_FILES, 
                 DOC_SOURCE_XML_FILE, 
                 DOC_SOURCE_EMAIL,
                 DOC_BOX_SKILL 
                 }, 
                 DOC_SOURCE_FILES);
        if(selDocSourceType == null) {
            return;
        }
        
        JDialog dialog = null;
       
        // Starts as FALSE, so a dialog closed without confirming leaves nothing added or saved.
        Holder<Boolean> okHolder = new Holder<Boolean>(Boolean.FALSE);
        // A new empty configuration of the chosen type is created and handed to the matching
        // viewer, which fills it in place.
        DocumentSourceConfiguration config = null;
        if(selDocSourceType == DOC_SOURCE_FILES) {
            FileSystemConfigViewer fscv = new FileSystemConfigViewer(
                    SwingUtilities.getWindowAncestor(this), true, allJobs, this, okHolder);
            config = new FileSystemDocumentSourceConfiguration();
            fscv.setDocumentSourceConfiguration((FileSystemDocumentSourceConfiguration) config);
            dialog = fscv;
        } else if(selDocSourceType == DOC_SOURCE_XML_FILE){ 
            XmlFileConfigViewer xfcv = new XmlFileConfigViewer(SwingUtilities.getWindowAncestor(this),
                    true, allJobs, this, okHolder);
            config = new XmlDocumentSourceConfiguration();
            xfcv.setConfiguration((XmlDocumentSourceConfiguration) config);
            dialog = xfcv;
        } else if(selDocSourceType == DOC_SOURCE_EMAIL){ 
            EmailConfigViewer ecv = new EmailConfigViewer(SwingUtilities.getWindowAncestor(this),
                    true, allJobs, this, okHolder);
            config = new EmailSourceConfiguration();
            ecv.setConfiguration((EmailSourceConfiguration) config);
            dialog = ecv;
        } else if(selDocSourceType == DOC_BOX_POLL){ 
            BoxConfigViewer bcv = new BoxConfigViewer(SwingUtilities.getWindowAncestor(this),
                    true, allJobs, this, okHolder);
            config = new BoxSourceConfiguration();
            bcv.setConfiguration((BoxSourceConfiguration) config);
            dialog = bcv;
        } else if(selDocSourceType == DOC_BOX_SKILL){ 
            BoxSkillConfigViewer bcv = new BoxSkillConfigViewer(SwingUtilities.getWindowAncestor(this),
                    true, allJobs, this, okHolder);
            config = new BoxSkillSourceConfiguration();
            
            bcv.setConfiguration((BoxSkillSourceConfiguration) config);
            dialog = bcv;
        } 
        
        // dialog stays null when the choice matches no branch, and then nothing is shown.
        if(dialog != null) {
            dialog.setLocationRelativeTo(this);
            dialog.pack();
            dialog.setVisible(true);
            // okHolder is read as soon as setVisible returns, so the outcome depends on the dialog
            // having finished by then.
            if(okHolder.value) {
                // The config is added to the list first, which inserts the table row, and then
                // written to its file. If the save fails, the row stays visible but nothing is
                // persisted.
                allConfigs.add(config);
                saveConfiguration(config);
            }
        }
    }   
    
    
    
    /**
     * Opens the authentication dialog centred on this panel. Its okHolder result is not read, and
     * nothing in this panel changes after it closes.
     */
    private void configLoginActionPerformed(ActionEvent e) {
        
        JDialog dialog = null;
        Holder<Boolean> okHolder = new Holder<Boolean>(Boolean.FALSE);
        AuthenticationViewer lcv = new AuthenticationViewer(
                SwingUtilities.getWindowAncestor(this), true, okHolder, null, null);
        dialog = lcv;
        
        dialog.setLocationRelativeTo(this);
        dialog.pack();
        dialog.setVisible(true);
        
    
    }
    
    /**
     * Editing needs exactly one selected row; with zero or several selected it does nothing, which
     * matches doPopup enabling Properties only for a single selection.
     */
    private void configEditActionPerformed(ActionEvent e) {
        List<Integer> selectedIndexes = tblPnl.getSelectedIndexes();
        List<DocumentSourceConfiguration> selectedConfigs = getSelected();
        if(selectedConfigs.size() != 1) {
            return;
        }
        
        // Index from the same selection that getSelected resolved, used later to fire a change
        // event for just that row.
        int idx = selectedIndexes.get(0); // assume only one selection must be applied
        
        DocumentSourceConfiguration config = selectedConfigs.get(0);
        JDialog dlg = null;
        Holder<Boolean> okHolder = new Holder<Boolean>(Boolean.FALSE);
        
        // The dialog is chosen by the runtime class of the config. Any type not matched here
        // leaves dlg null, and no editor opens.
        if(config instanceof FileSystemDocumentSourceConfiguration) {
            FileSystemConfigViewer fscv = new FileSystemConfigViewer(
                    SwingUtilities.getWindowAncestor(this), true, allJobs, this, okHolder);
            fscv.setDocumentSourceConfiguration((FileSystemDocumentSourceConfiguration) config);
            dlg = fscv;
        } else if(config instanceof XmlDocumentSourceConfiguration) {
            XmlFileConfigViewer xcv = new XmlFileConfigViewer(
                    SwingUtilities.getWindowAncestor(this), true, allJobs, this, okHolder);
            xcv.setConfiguration((XmlDocumentSourceConfiguration) config);
            dlg = xcv;
        }  else if(config instanceof EmailSourceConfiguration) {
            EmailConfigViewer xcv = new EmailConfigViewer(
                    SwingUtilities.getWindowAncestor(this), true, allJobs, this, okHolder);
            xcv.setConfiguration((EmailSourceConfiguration) config);
            dlg = xcv;
        } else if(config instanceof BoxSkillSourceConfiguration) {
            BoxSkillConfigViewer bcv = new BoxSkillConfigViewer(
                    SwingUtilities.getWindowAncestor(this), true, allJobs, this, okHolder);
            bcv.setConfiguration((BoxSkillSourceConfiguration) config);
            dlg = bcv;
        }
        
        if(dlg != null) {
            dlg.setLocationRelativeTo(this);
            dlg.pack();
            dlg.setVisible(true);
            if(okHolder.value) {
                // The viewer changed the config object in place, so the list entry is unchanged
                // and only a contents-changed event is needed to repaint the row.
                this.allConfigs.fireContentsChanged(this, idx, idx);
                saveConfiguration(config);
            }
        }
    }

    /**
     * Writes the config as XML to its own conf file. This is called after a new config is
     * accepted, after an edit, and after the enabled checkbox changes.
     */
    private void saveConfiguration(DocumentSourceConfiguration config) {
        try {
            ObjUtils.objToXml(config, config.getConfFile());
            if(logger.isDebugEnabled()) {
                logger.debug(String.format(
                        "Saved configuration name=%s, unique resourse id=%s to file=%s", 
                        config.getName(), config.getUniqueResourceId(), config.getConfFile().getAbsolutePath()));
            }
        } catch (IOException ex) {
            // On an IOException the error is logged and shown, but the in-memory list is not
            // rolled back, so the table can differ from what is on disk.
            String msg = String.format("Error while saving configuration '%s' to file %s",
                    config.getName(), config.getConfFile().getAbsolutePath());
            
            logger.error(msg, ex);
            JOptionPane.showMessageDialog(this, "<html>" + msg+ ":<br><br>" +ex.toString(), 
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    
    /**
     * Deletes the selected configurations after one confirmation. Each conf file is deleted first,
     * and the list entry is removed only when that succeeds.
     */
    private final void configDeleteActionPerformed(ActionEvent evt) {
        List<DocumentSourceConfiguration> selectedConfigs = getSelected();
        if(selectedConfigs.size() == 0) {
            return;
        }

        // With one row selected, the question names that configuration; with several, a general
        // message is used.
        int rv = JOptionPane.showConfirmDialog(this, 
                selectedConfigs.size() == 1? getTransMsg("__rc_rusuredelConfig", selectedConfigs.get(0).getName()): 
                    getTransMsg("__rc_rusuredelConfigs"),
                getTransMsg("__rc_confirmDeletion"),
                JOptionPane.YES_NO_OPTION);
        if(rv == JOptionPane.YES_OPTION) {
            // The selection was copied into a list before the loop, so removing entries from
            // allConfigs while looping does not affect which configs are processed.
            for(DocumentSourceConfiguration config : selectedConfigs) {
                try {
                    File confFile = config.getConfFile();
                    logger.info(String.format("Deleting file %s for Configuration [%s]", 
                            confFile.getAbsolutePath(), config.getName()));
                    // File.delete returns false instead of throwing. It is turned into an
                    // IOException so that both failure kinds share the catch block below.
                    boolean ok = confFile.delete();
                    if(!ok) {
                        throw new IOException("Cannot delete file " + confFile.getAbsolutePath());
                    }
                    allConfigs.remove(config);
                } catch(Exception ex) { 
                    logger.error("Failed to delete file " + config.getConfFile().getAbsolutePath());
                    JOptionPane.showMessageDialog(this,
                            String.format("Failed to delete file %s", config.getConfFile().getAbsolutePath()));

                    
                }
            } 
        }



    }

    /**
     * Maps the table panel's selected indexes to list entries through the model, keeping the order
     * the table panel reports. An empty selection gives an empty list.
     */
    private List<DocumentSourceConfiguration> getSelected() {
        List<Integer> selectedIndexes = tblPnl.getSelectedIndexes();
        List<DocumentSourceConfiguration> selected = new ArrayList<DocumentSourceConfiguration>(selectedIndexes.size());
        for(Integer idx : selectedIndexes) {
            DocumentSourceConfiguration sel = model.getConfigAt(idx);
            selected.add(sel);
        }
        return selected;
    }
    
    /**
     * Shows the plain total when no filter hides rows. Otherwise both numbers are shown; for
     * example, 10 configs with 3 matching the filter use the filtered message with 10 and 3.
     */
    private void setStatusLabel() {
        int totalCount = model.getRowCount();
        int displayCount = tblPnl.getDisplayRowCount();
        String status;
        if (totalCount == displayCount) {
            status = getTransMsg("__rc_statusTotal", totalCount);
        } else {
            status = getTransMsg("__rc_statusFiltered", totalCount, displayCount);
        }
        tblPnl.getStatusLabel().setText(status);
    }

    /**
     * Delete is enabled for one or more selected rows, and Properties only for exactly one,
     * matching the checks in the delete and edit handlers.
     */
    public void doPopup(MouseEvent e) {
        int selectedCount = tblPnl.getSelectedIndexes().size();
        mnuDelete.setEnabled(selectedCount > 0);
        mnuProperties.setEnabled(selectedCount == 1);
        SwingUtils.showPopup(popup, e.getComponent(), e.getX(), e.getY());
    } 
    
    /**
     * Exposes allConfigs as five columns: name, description, type, notes and enabled. Only the
     * enabled column can be edited, and edits are saved immediately.
     */
    protected class ConfigurationsTableModel extends AbstractTableModel implements TableModelTooltipTextGetter, ColumnIdentifierTableModel {
        /**
         * Translated header texts. Their order fixes the column indexes used by the switches
         * below.
         */
        private List<String> columns = new ArrayList<String>();

        public ConfigurationsTableModel() {
            columns.add(getTransMsg("__rc_colName"));
            columns.add(getTransMsg("__rc_colDesc"));
            columns.add(getTransMsg("__rc_colType"));
            columns.add(getTransMsg("__rc_colNotes"));
            columns.add(getTransMsg("__rc_colEnabled"));
        }

        @Override
        public int getRowCount() {
            return allConfigs.size();
        }

        @Override
        public int getColumnCount() {
            return columns.size();
        }

        @Override
        public String getColumnName(int column) {
            return columns.get(column);
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Column 4 reports Boolean so it gets checkbox handling; setValueAt casts the incoming
            // value to Boolean.
            switch(columnIndex) {
                case 0:
                    return String.class;
                case 1:
                    return String.class;
                case 2:
                    return String.class;
                case 3:
                    return String.class;
                case 4:
                    return Boolean.class;
                default:
                    return Object.class;
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            DocumentSourceConfiguration config = allConfigs.get(rowIndex);

            switch(columnIndex) {
                  case 0:
                      return config.getName();
                  case 1:
                      return config.getDescription();
                  case 2:
                      // The type column shows the Java simple class name of the configuration, not
                      // a translated label.
                      return config.getClass().getSimpleName();
                  case 3:
                      // The notes column shows the configuration's unique resource id.
                      return config.getUniqueResourceId();
                  case 4:
                      return config.isEnabled();
            }
            return null;
        }
        
        @Override
        public String getToolTipTextAt(int rowIndex, int columnIndex) {
            // Only the String columns 0, 1 and 3 give tooltips, so the cast is valid; the type and
            // enabled columns give none.
            switch(columnIndex) {
                case 0:
                case 1:
                case 3:
                    return (String) getValueAt(rowIndex, columnIndex);
                default:
                    return null;
            }
        }
        
       
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            switch(columnIndex) {
                case 4:
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Only column 4 is editable, so only that case acts. It updates the flag, repaints the
            // row through the list event, and writes the config to its file straight away.
            DocumentSourceConfiguration config = allConfigs.get(rowIndex);
            
            switch(columnIndex) {
                case 4:
                    logger.debug(String.format(
                            "For configuration at idx=%d, name=%s, setting enabled=%s", rowIndex, config.getName(), aValue));
                    config.setEnabled((Boolean)aValue);
                    allConfigs.fireContentsChanged(this, rowIndex, rowIndex);
                    saveConfiguration(config);
                    break;
            }
        }
        
        public DocumentSourceConfiguration getConfigAt(int index) {
            return allConfigs.get(index); 
        }
        
        /**
         * Removes each given config at the index indexOf finds for it in allConfigs.
         */
        public void removeConfigs(Collection<DocumentSourceConfiguration> delConfigs) {
            for(DocumentSourceConfiguration config : delConfigs) {
                int idx = allConfigs.indexOf(config);
                allConfigs.remove(idx);
            }
        }

        @Override
        public Object getColumnIdentifier(int columnIndex) {
            // Gives stable identifiers such as COLID_4 that do not depend on the translated header
            // texts.
            return "COLID_" + columnIndex;
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        popup = new javax.swing.JPopupMenu();
        mnuProperties = new javax.swing.JMenuItem();
        mnuDelete = new javax.swing.JMenuItem();
        cmdNewConfig = new javax.swing.JButton();
        cmdLoginConfig = new javax.swing.JButton();
        // Created here but placed in the layout below; the two buttons are not added to this
        // layout and go into tblPnl's toolbar in the constructor.
        tblPnl = new daltetec.gui.components.GroupTablePanel();

        popup.setName("popup"); // NOI18N

        mnuProperties.setText("Properties...");
        mnuProperties.setName("mnuProperties"); // NOI18N
        mnuProperties.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuPropertiesActionPerformed(evt);
            }
        });
        popup.add(mnuProperties);

        mnuDelete.setText("Delete...");
        mnuDelete.setName("mnuDelete"); // NOI18N
        mnuDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mnuDeleteActionPerformed(evt);
            }
        });
        popup.add(mnuDelete);

        // The icon is loaded from the classpath relative to the root, so the image must be
        // packaged at that path.
        cmdNewConfig.setIcon(new javax.swing.ImageIcon(getClass().getResource("/scanserver/importd/gui/icons/add.png"))); // NOI18N
        cmdNewConfig.setName("cmdNewConfig"); // NOI18N
        cmdNewConfig.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdNewConfigActionPerformed(evt);
            }
        });
        
        cmdLoginConfig.setIcon(new javax.swing.ImageIcon(getClass().getResource("/scanserver/importd/gui/icons/reload.png"))); // NOI18N
        cmdLoginConfig.setName("cmdLoginConfig"); // NOI18N
        cmdLoginConfig.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdLoginConfigActionPerformed(evt);
            }
        });

        
        tblPnl.setName("tblPnl"); // NOI18N
        tblPnl.setOpaque(true);
        // The close button is shown by default; setShowToolBarCloseButton can change this later.
        tblPnl.setShowCloseButton(true);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // tblPnl is the only laid-out component and stretches in both directions from a preferred
        // size of 400 by 300.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(tblPnl, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(tblPnl, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Routes the Properties popup item to the same single-selection editor used by Enter and
     * double-click.
     */
    private void mnuPropertiesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuPropertiesActionPerformed
        configEditActionPerformed(evt);
    }//GEN-LAST:event_mnuPropertiesActionPerformed

    /**
     * Routes the Delete popup item to the same confirmed delete used by the Delete key.
     */
    private void mnuDeleteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mnuDeleteActionPerformed
        configDeleteActionPerformed(evt);
    }//GEN-LAST:event_mnuDeleteActionPerformed

    private void cmdNewConfigActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdNewConfigActionPerformed
        configNewActionPerformed(evt);
    }//GEN-LAST:event_cmdNewConfigActionPerformed

    /**
     * Connects the login toolbar button to the authentication dialog.
     */
    private void cmdLoginConfigActionPerformed(java.awt.event.ActionEvent evt) {
        configLoginActionPerformed(evt);
    }
    
    /**
     * Returns false and shows a message when another configuration already uses the name or the
     * resource id. The entry with the same conf file is skipped, so a config being re-edited does
     * not clash with itself.
     */
    public boolean validateConfiguration(DocumentSourceConfiguration config) {
        String name = config.getName();
        String resID = config.getUniqueResourceId();
        for(DocumentSourceConfiguration otherConfig : this.allConfigs) {
            // ignore if it is myself
            if(config.getConfFile().equals(otherConfig.getConfFile())) {
                continue;
            }
            
            // Names are compared ignoring case, so "Inbox" clashes with "INBOX"; resource ids
            // below must match exactly to clash.
            if(name.equalsIgnoreCase(otherConfig.getName())) {
                JOptionPane.showMessageDialog(ImportConfigurationsPanel.this, 
                        getTransMsg("__rc_sourceNameUsed", name));
                return false;
            } 
            if(resID.equals(otherConfig.getUniqueResourceId())) {
                JOptionPane.showMessageDialog(ImportConfigurationsPanel.this, 
                        getTransMsg("__rc_resourceIdUsed", resID));
                return false;
            }
        }
        
        return true;
    }
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton cmdNewConfig;
    /**
     * Placed in tblPnl's toolbar rather than in this panel's layout, like cmdNewConfig.
     */
    private javax.swing.JButton cmdLoginConfig;
    private javax.swing.JMenuItem mnuDelete;
    private javax.swing.JMenuItem mnuProperties;
    /**
     * Shown only through doPopup; because it is outside the component tree, translate and
     * applyComponentOrientation update it directly.
     */
    private javax.swing.JPopupMenu popup;
    /**
     * Holds the table, filter field, toolbar, status label and close button that this panel
     * configures in its constructor.
     */
    private daltetec.gui.components.GroupTablePanel tblPnl;
    // End of variables declaration//GEN-END:variables
}
