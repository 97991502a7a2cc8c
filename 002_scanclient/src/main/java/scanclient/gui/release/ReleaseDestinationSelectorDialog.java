/*
 * Shows a dialog that lists release destinations in a sortable two-column table and lets the user
 * pick one. A caller constructs it, calls setReleaseDestinations to filter the list and build the
 * table model, shows it, and after it hides reads OK and getSelectedReleaseDestination. The
 * filtered list RDs is shared by the table model, the cell renderer and the selection lookup, and
 * each of them maps sorted view rows back to indices in that list. Selection changes enable or
 * disable the Add button; Add, Enter or a double click accepts, Cancel rejects, and both only hide
 * the dialog.
 */
package scanclient.gui.release;

import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.SortableTableModel;
import com.jidesoft.grid.TableModelWrapperUtils;

import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.DialogEx;
import daltetec.gui.utils.SwingUtils;
import daltetec.model.release.ReleaseDestination;

/**
 * A dialog for selection of one {@link ReleaseDestination}.
 */
public class ReleaseDestinationSelectorDialog extends DialogEx {

   /**
    * Destinations kept by the last setReleaseDestinations call, in input order; model and renderer
    * rows index into it after mapping from the sorted view. It stays null until that method gets
    * past its empty-list check.
    */
   private List<ReleaseDestination> RDs;
   
   /**
    * Set true only when Add accepts a selected destination and false on Cancel; callers read it
    * after the dialog is hidden. Closing the window leaves its previous value.
    */
   public boolean OK = false;

   /** Creates new form ReleaseDestinationSelectorDialog
    * @param parent owner window
    * @param modal whether the dialog is modal */
   public ReleaseDestinationSelectorDialog(Window parent, boolean modal) {
      super(parent, modal);

      initComponents();
      translate();

      // Enter in the dialog presses Add.
      getRootPane().setDefaultButton(cmdAdd);

      SwingUtils.prepareJTable(table);
      // Single selection means getSelectedReleaseDestination always has at most one row to
      // resolve.
      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // Re-evaluates the Add button on every selection change, including when the selection is
      // cleared.
      table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         @Override
         public void valueChanged(ListSelectionEvent e) {
            setButtonStates();
         }
      });

      // custom cell renderer for item that doesn't have all params filled out
      DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
         // Fonts are cached from the first rendered cell, and the italic font is derived once from
         // the normal one.
         Font fontNormal;
         Font fontItalic;
         @Override
         public Component getTableCellRendererComponent(JTable table, Object value,
                 boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel component = (JLabel) super.getTableCellRendererComponent(table, value, isSelected,
                    hasFocus, row, column);

            try {
               if (fontNormal == null) {
                  fontNormal = component.getFont();
                  fontItalic = fontNormal.deriveFont(Font.ITALIC);
               }
            } catch(RuntimeException rex) {
               throw unwrap(rex);
            }

            // The view row is mapped through the sortable wrapper to an RDs index, so with rows
            // sorted by name, view row 0 can be RDs entry 2. Incomplete destinations render
            // italic; complete ones get the cached normal font, so the reused label never keeps
            // italic from a previous cell.
            if (row >= 0) {
               int r = TableModelWrapperUtils.getActualRowAt(table.getModel(), row);
               ReleaseDestination rd = RDs.get(r);

               try {
                  if (rd.hasAllInitParamsFilled() == false) {
                     component.setFont(fontItalic);
                     return component;
                  }
               } catch (RuntimeException rex) {
                  throw unwrap(rex);
               }
               component.setFont(fontNormal);
            }
            return component;
         }
      };

      // DefaultTableModel reports Object as every column's class, so this renderer covers both
      // columns.
      table.setDefaultRenderer(Object.class, renderer);

      // No row is selected yet, so Add starts disabled.
      setButtonStates();
   }

   /**
    * Add is enabled exactly when getSelectedReleaseDestination resolves a destination.
    */
   private void setButtonStates() {
      ReleaseDestination rd = getSelectedReleaseDestination();
      try {
         cmdAdd.setEnabled(rd != null);
      } catch (RuntimeException ex) {
         throw unwrap(ex);
      }
   }

   /** 
    * Sets list of release destinations that should appear in the dialog.
    * @param rds list of destinations
    * @param forAddNew if `true`, only destinations that does *not* have all
    * parameters filled are put into the list.
    * Otherwise, only the destinations with all parameters filled are shown.
    */
   public void setReleaseDestinations(final List<ReleaseDestination> rds, boolean forAddNew) {
      try {
         // An empty list returns before anything changes, so the title, label, RDs and table model
         // keep their previous state.
         if(rds.size() == 0)
            return;

         // Only add-new mode swaps the title and heading texts; otherwise the current texts
         // remain.
         if(forAddNew) {
            setTitle(getTransMsg(msgKeys[7]));      
            lblTitle.setText(getTransMsg(msgKeys[5]));              
         }
      } catch (RuntimeException ex) {
         throw unwrap(ex);
      }

      // Filter example: given A with all init parameters filled and B without, forAddNew true
      // keeps only B and false keeps only A. Input order is preserved.
      RDs = new ArrayList<>(rds.size());
      for (ReleaseDestination rd : rds) {
         try {
            if(!forAddNew && !rd.hasAllInitParamsFilled())
               continue;
            if(forAddNew && rd.hasAllInitParamsFilled())
               continue;

            RDs.add(rd);
         } catch (RuntimeException ex) {
            throw unwrap(ex);
         }
      }

      // A fresh model on each call reads RDs live, so its row count matches the filtered list.
      // Column 0 shows the name and column 1 the description, both passed through GuiConfig
      // translation with columnKeys[0].
      model=new DefaultTableModel(){            
         private static final String[] columnKeys = new String[3];

         static {
            // Fills columnKeys from index 0 once, when this anonymous class is initialized, using
            // the same decoder as msgKeys.
            decodeStrings("", 18, 32, new int[] {64, 225, 238, 188, 71, 25, 137}, columnKeys, 0);
         }

         @Override
         public String getColumnName(int column) {
            try {
               // Column 1 and any other index share the second header.
               switch(column) {
                  case 0:
                     return getTransMsg(columnKeys[2]);
                  case 1:
                  default:
                     return getTransMsg(columnKeys[1]); 
                  }
            } catch (RuntimeException ex) {
               throw unwrap(ex);
            }
         }

         @Override
         public int getRowCount() {
            return RDs.size();
         }
         @Override
         public int getColumnCount() {
            return 2;
         }

         @Override
         public Object getValueAt(int row, int column) {
            try {
            switch(column) {
            case 0:
               return GuiConfig.getTranslatedString(RDs.get(row).getName(), columnKeys[0]);
            case 1:
            default:
               return GuiConfig.getTranslatedString(RDs.get(row).getDescription(), columnKeys[0]);
            }
            } catch (RuntimeException ex) {
               throw unwrap(ex);
            }   
         }

         @Override
         public boolean isCellEditable(int row, int column) {
            // Because cells are read-only, a double click reaches the mouse listener as an accept
            // instead of starting an edit.
            return false;
         }
      };

      // The sortable wrapper lets the user reorder rows by column, so view indices can differ from
      // model indices; that is why the getActualRowAt calls are needed elsewhere.
      table.setModel(new SortableTableModel(model));
      model.fireTableDataChanged();

      SwingUtils.packJTable(table);
   }

   /**
    * Returns the destination behind the selected view row. It returns null when nothing is
    * selected or when the mapped index falls outside RDs.
    */
   public ReleaseDestination getSelectedReleaseDestination() {
      int row = table.getSelectedRow();
      try {
         if(row < 0)
            return null;
      } catch (RuntimeException ex) {
         throw unwrap(ex);
      }

      // Converts the sorted view index into the RDs index used by the model.
      row = TableModelWrapperUtils.getActualRowAt(table.getModel(), row);
      try {
         if(row < 0 || row >= RDs.size())
            return null;
      } catch (RuntimeException ex) {
         throw unwrap(ex);
      }

      return RDs.get(row);
   }   

   /** This method is called from within the constructor to
    * initialize the form.
    */
   private void initComponents() {

      lblTitle = new JLabel();
      jScrollPane1 = new JScrollPane();
      table = new SortableTable();
      jPanel2 = new JPanel();
      cmdAdd = new JButton();
      cmdCancel = new JButton();

      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      // Texts come from the application framework's resource map for this class, looked up with
      // entries of msgKeys; the same array also supplies the component names.
      ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(ReleaseDestinationSelectorDialog.class);
      setTitle(resourceMap.getString(msgKeys[6])); // NOI18N
      setName(msgKeys[3]); // NOI18N

      lblTitle.setText(resourceMap.getString(msgKeys[4])); // NOI18N
      lblTitle.setName(msgKeys[1]); // NOI18N

      jScrollPane1.setName(msgKeys[11]); // NOI18N

      table.setName(msgKeys[12]); // NOI18N
      // Double clicks go through tableMouseClicked to the Add button.
      table.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent evt) {
            tableMouseClicked(evt);
         }
      });
      jScrollPane1.setViewportView(table);

      jPanel2.setName(msgKeys[8]); // NOI18N

      cmdAdd.setText(resourceMap.getString(msgKeys[10])); // NOI18N
      cmdAdd.setName(msgKeys[0]); // NOI18N
      cmdAdd.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            cmdAddActionPerformed(evt);
         }
      });

      cmdCancel.setText(resourceMap.getString(msgKeys[2])); // NOI18N
      cmdCancel.setName(msgKeys[9]); // NOI18N
      cmdCancel.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            cmdCancelActionPerformed(evt);
         }
      });

      GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
      jPanel2.setLayout(jPanel2Layout);
      // The buttons stack in a side panel, and the stretchable preferred gap of 173 pixels pushes
      // Cancel to the bottom of the panel.
      jPanel2Layout.setHorizontalGroup(
         jPanel2Layout.createParallelGroup(Alignment.LEADING)
            .addComponent(cmdAdd, GroupLayout.DEFAULT_SIZE, 93, Short.MAX_VALUE)
            .addComponent(cmdCancel, GroupLayout.DEFAULT_SIZE, 91, Short.MAX_VALUE)
      );
      jPanel2Layout.setVerticalGroup(
         jPanel2Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
               .addComponent(cmdAdd)
               .addPreferredGap(ComponentPlacement.RELATED, 173, Short.MAX_VALUE)
               .addComponent(cmdCancel))
      );

      GroupLayout layout = new GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      layout.setHorizontalGroup(
         layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
               .addContainerGap()
               .addGroup(layout.createParallelGroup(Alignment.LEADING)
                  .addGroup(layout.createSequentialGroup()
                     .addComponent(jScrollPane1)
                     .addPreferredGap(ComponentPlacement.RELATED)
                     .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                  .addComponent(lblTitle))
               .addContainerGap())
      );
      // The scroll pane's minimum height of 0 lets the table shrink with the dialog, while the
      // button panel stretches alongside it.
      layout.setVerticalGroup(
         layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
               .addContainerGap()
               .addComponent(lblTitle)
               .addPreferredGap(ComponentPlacement.RELATED)
               .addGroup(layout.createParallelGroup(Alignment.LEADING)
                  .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                  .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
               .addContainerGap())
      );

      pack();
   }

   private void cmdAddActionPerformed(ActionEvent evt) {
      ReleaseDestination rd = getSelectedReleaseDestination();
      try {
         // Without a selection, Add does nothing and the dialog stays open, so OK becomes true
         // only when a destination is available to the caller.
         if (rd == null) {
            return;
         }
      } catch (RuntimeException ex) {
         throw unwrap(ex);
      }

      OK = true;
      // Hiding rather than disposing keeps the table and its selection readable after a modal
      // setVisible(true) returns.
      setVisible(false);
   }

   private void cmdCancelActionPerformed(ActionEvent evt) {
      OK = false;
      setVisible(false);
   }

   private void tableMouseClicked(MouseEvent e) {
      try {
         // doClick runs the same Add handler, so double-clicking a row accepts it just like
         // pressing the button.
         if(e.getClickCount() == 2)
            cmdAdd.doClick();
      } catch (RuntimeException ex) {
         throw unwrap(ex);
      }
   }

   /**
    * Returns its argument unchanged, so each throw unwrap(ex) rethrows the original exception with
    * its stack trace.
    */
   private static RuntimeException unwrap(RuntimeException ex) {
      return ex;
   }

   private JButton cmdAdd;
   private JButton cmdCancel;
   private JPanel jPanel2;
   private JScrollPane jScrollPane1;
   private JLabel lblTitle;
   private SortableTable table;

   /**
    * Replaced on every non-empty setReleaseDestinations call; the table holds it wrapped in a
    * SortableTableModel.
    */
   DefaultTableModel model;
   private static final String[] msgKeys;

   static {
      // Both decode calls share one mask but use different keys. The second call starts at the
      // index the first one returns, so its strings follow the first batch in the array without
      // overwriting them.
      String[] keys = new String[13];
      int[] mask = {6, 248, 227, 151, 115, 150, 84};
      int count = decodeStrings("", 6, 250, mask, keys, 0);
      decodeStrings("", 12, 201, mask, keys, count);
      msgKeys = keys;
   }

   /**
    * Decodes packed strings into {@code target}, starting at {@code index}.
    * Each chunk in {@code packed} is followed by the length of the next one.
    * @return the next free index in {@code target}
    */
   private static int decodeStrings(String packed, int firstLength, int key, int[] mask,
           String[] target, int index) {
      // Walks packed as a series of chunks. Each character is XORed with key XOR mask[k % 7], so
      // the mask pattern repeats every seven characters, and the character right after a chunk
      // gives the next chunk's length. Example: with key 250 and mask[0] 6, the first character is
      // XORed with 252.
      int length = firstLength;
      int pos = 0;
      while (true) {
         char[] chars = packed.substring(pos, pos + length).toCharArray();
         for (int k = 0; k < chars.length; k++) {
            chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
         }
         // Interned, so equal decoded keys share one String instance.
         target[index++] = new String(chars).intern();
         pos += length;
         // Stops once a chunk reaches the end of packed and returns the next free slot, which lets
         // a following call continue filling the same array.
         if (pos >= packed.length()) {
            return index;
         }
         length = packed.charAt(pos);
         pos++;
      }
   }
}
