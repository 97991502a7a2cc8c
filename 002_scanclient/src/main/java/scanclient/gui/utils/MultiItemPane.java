/*
 * Shows a message label above a scrollable list of strings. The static factory formats each
 * TrMessage with the translator that is current at call time and loads the results into the list.
 * getPreferredSize widens the pane so the longest item fits. A hierarchy listener makes any
 * enclosing dialog resizable. Component names and the initial label text come from a four-entry
 * table filled by the static initializer.
 */
package scanclient.gui.utils;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import scanclient.util.translate.TrMessage;

import daltetec.gui.GuiConfig;

/**
 * This pane shows a message and a list of items.
 */
public class MultiItemPane extends javax.swing.JPanel {

   /**
    * Filled once by the static block; initComponents reads indices 0 to 3 for the component names
    * and the initial label text.
    */
   private static final String[] STRINGS;

   // Decodes the packed string table; the second packed part uses its own key.
   static {
      String[] decoded = new String[4];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      // The first chunk's length is given here. Each later chunk's length is the char that follows
      // the previous chunk.
      char chunkLength = '\n';
      int key = 44;
      boolean secondPart = false;
      int[] masks = {75, 228, 65, 205, 243, 21, 50};
      int pos = -1;
      while (true) {
         pos++;
         char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
         // Each char is XORed with the current key combined with a mask, and the masks repeat
         // every seven chars.
         for (int j = 0; j < chars.length; j++)
            chars[j] = (char) (chars[j] ^ (key ^ masks[j % 7]));
         decoded[count++] = new String(chars).intern();

         // Moves past the chunk just read. If data remains, that char is the next length, and the
         // pos++ at the top of the loop then skips it.
         if ((pos += chunkLength) < packedLength) {
            chunkLength = packed.charAt(pos);
         }
         else if (!secondPart) {
            // When the first part runs out, decoding restarts on a second part with its own first
            // length and key. The loop ends only after both parts are used up.
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = '\f';
            pos = -1;
            key = 37;
         }
         else {
            break;
         }
      }
      STRINGS = decoded;
   }

   /** Initializes a new instance of MultiItemPane */
   public MultiItemPane() {
      initComponents();

      // Runs on every hierarchy change, for example when the pane is placed in a dialog. A
      // non-resizable dialog is switched to resizable so the user can enlarge the list, and
      // dialogs that are already resizable are left alone.
      addHierarchyListener(new HierarchyListener() {
         public void hierarchyChanged(HierarchyEvent e) {
            Window window = SwingUtilities.getWindowAncestor(MultiItemPane.this);

            if (window instanceof Dialog) {
               Dialog dialog = (Dialog)window;

               if (!dialog.isResizable())
                  dialog.setResizable(true);
            }
         }
      });
   }

   /**
    * Item order follows the input list, and an empty list gives an empty list. Messages are
    * translated once, here, so a later change of translator does not update the items.
    */
   public static MultiItemPane createFromTrMessageList(List<TrMessage> messages, String message) {
      MultiItemPane listPane = new MultiItemPane();

      listPane.setMessage(message);

      List<String> items = new ArrayList<String>();

      for (TrMessage trMessage : messages)
         items.add(trMessage.format(GuiConfig.getCurrentTranslator()));

      listPane.setListItems(items);

      return listPane;
   }

   /**
    * Measures each item with a scratch JLabel, so widths use the default label font, and adds a
    * fixed 30-pixel margin. The result only ever widens the layout's preferred size. For example,
    * a widest item of 250 px gives 280, which replaces a layout width of 200 but is ignored if the
    * layout asks for 393.
    */
   public Dimension getPreferredSize() {
      JLabel label = new JLabel();
      int width = 0;

      for(int i = 0; i < lstItems.getModel().getSize(); i++) {
         label.setText(lstItems.getModel().getElementAt(i).toString());
         width = Math.max(width, label.getPreferredSize().width);
      }
      
	  width += 30;

      Dimension d = super.getPreferredSize();
      
      if(d.width < width)
    	  d.width = width;
      
      return d;
   }

   public void setMessage(String text) {
      this.lblMessage.setText(text);
   }

   /**
    * Replaces the whole model with a new DefaultListModel holding the items, so later changes to
    * the passed list do not show in the pane.
    */
   public void setListItems(List<String> items) {
      DefaultListModel listModel = new DefaultListModel();

      for (String item : items)
         listModel.addElement(item);

      lstItems.setModel(listModel);
   }

   /** This method is called from within the constructor to
    * initialize the form.
    */
   @SuppressWarnings("unchecked")
   private void initComponents() {

      lblMessage = new javax.swing.JLabel();
      jScrollPane1 = new javax.swing.JScrollPane();
      lstItems = new javax.swing.JList();

      // This initial text is only a default that setMessage overwrites.
      lblMessage.setText(STRINGS[3]);
      lblMessage.setName(STRINGS[0]);

      jScrollPane1.setName(STRINGS[2]);

      lstItems.setName(STRINGS[1]);
      jScrollPane1.setViewportView(lstItems);

      javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
      this.setLayout(layout);
      // Both components stretch to the full width, and the list's preferred width is 393.
      // Vertically, the label sits on top, followed by a related gap, and the list gets a
      // preferred height of 155 plus all extra height.
      layout.setHorizontalGroup(
         layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
         .addComponent(lblMessage, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
         .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 393, Short.MAX_VALUE)
      );
      layout.setVerticalGroup(
         layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
         .addGroup(layout.createSequentialGroup()
         .addComponent(lblMessage)
         .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
         .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 155, Short.MAX_VALUE))
      );
   }


   private javax.swing.JScrollPane jScrollPane1;
   private javax.swing.JLabel lblMessage;
   private javax.swing.JList lstItems;
}
