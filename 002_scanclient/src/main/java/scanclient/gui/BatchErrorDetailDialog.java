/*
 * A dialog that shows a batch's error text in a read-only, scrollable text area, with one button
 * that hides the dialog and one that copies text to the system clipboard. The constructor builds
 * and lays out the components, calls translate(), then centers the dialog on its parent. A caller
 * then uses setErrorInfo to put the batch id into the title and the text into the area. The label,
 * button texts and component names are entries of the static keys array, which readKeys fills once
 * when the class is initialized, before any constructor runs.
 */
package scanclient.gui;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;

import daltetec.gui.components.DialogEx;

/**
 *
 * @ 批次错误详细信息显示框
 */
public class BatchErrorDetailDialog extends DialogEx {
    
    /** Creates new form */
    public BatchErrorDetailDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // translate() is called only after initComponents has created the components.
        translate();
        // This runs after pack() inside initComponents, so the dialog's final size is known when
        // it is centered.
        this.setLocationRelativeTo(parent);
    }
    
    public void setErrorInfo( long batchId, String fromUser, String info ) {
        // The title is the result of getTransMsg for keys[1], with the batch id as its single
        // argument.
        this.setTitle(getTransMsg(keys[1], new Object[]{batchId}));
        this.textArea.setText(info);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        label = new JLabel();
        jScrollPane1 = new JScrollPane();
        textArea = new JTextArea();
        closeBtn = new JButton();
        clipBtn = new JButton();

        // Closing the window disposes the dialog, but the close button only hides it.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        label.setText(keys[6]);
        label.setName(keys[5]); // NOI18N

        jScrollPane1.setName(keys[2]); // NOI18N

        // The area is read-only but still selectable, which is what lets the copy button copy just
        // a selection.
        textArea.setEditable(false);
        textArea.setColumns(20);
        textArea.setRows(5);
        textArea.setName(keys[8]);
        jScrollPane1.setViewportView(textArea);

        closeBtn.setText(keys[3]);
        closeBtn.setName(keys[0]);
        closeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeBtnActionPerformed(evt);
            }
        });

        clipBtn.setText(keys[4]);
        clipBtn.setName(keys[7]); // NOI18N
        clipBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                clipBtnActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The label and the right-aligned buttons keep their natural sizes, while the scroll pane
        // starts at 576 by 378 and takes up any extra space when the dialog is resized.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(label)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 576, Short.MAX_VALUE)
                    .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(clipBtn)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(closeBtn)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(label)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 378, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(closeBtn)
                    .addComponent(clipBtn))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void closeBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_closeBtnActionPerformed
        // Hiding rather than disposing keeps the dialog reusable, so it can be filled again by
        // setErrorInfo and shown again.
        this.setVisible(false);
}//GEN-LAST:event_closeBtnActionPerformed

    private void clipBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_clipBtnActionPerformed
        // getSelectedText returns null when nothing is selected. In that case the whole text is
        // copied, so with no selection the entire error report goes to the clipboard.
        String selectText = textArea.getSelectedText();
        if( selectText == null ) {
            selectText = textArea.getText();
        }
        StringSelection msg = new StringSelection(selectText);
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // A null owner means the dialog gets no callback when another program replaces the
        // clipboard contents.
        clipboard.setContents(msg, null);
}//GEN-LAST:event_clipBtnActionPerformed
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton clipBtn;
    private JButton closeBtn;
    private JScrollPane jScrollPane1;
    private JLabel label;
    private JTextArea textArea;
    // End of variables declaration//GEN-END:variables

    private static final String[] keys = readKeys();

    /**
     * Decodes the dialog's texts and component names. The encoded data consists of
     * two parts, each a sequence of chunks; every chunk after the first is preceded
     * by a char holding its length.
     */
    private static String[] readKeys() {
        // The array has nine slots, and indices 0 to 8 are read by the component setup and the
        // title.
        String[] decoded = new String[9];
        int count = 0;
        String data = "";
        int chunkLength = 8;
        int pos = -1;
        int key = 135;
        boolean secondPart = false;
        // Two passes run, one over each part. The first chunk's length is fixed at 8, then 7 in
        // the second part, and each later length is read from the char just before its chunk.
        // Starting pos at -1 lets pos++ skip that length char. For example, after the chunk at
        // 0..7, pos is 8; if charAt(8) is 5, the next chunk is 9..13.
        while (true) {
            pos++;
            decoded[count++] = decode(data.substring(pos, pos + chunkLength), key);
            pos += chunkLength;
            if (pos < data.length()) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // The loop stops only after the second part's last chunk has been read.
            if (secondPart) {
                break;
            }
            data = "";
            chunkLength = 7;
            pos = -1;
            key = 37;
            secondPart = true;
        }
        return decoded;
    }

    /**
     * Each char is XORed with key ^ mask, where the mask repeats every seven positions. For
     * example, with key 135 at index 8, 8 % 7 is 1, so the mask is 217 and the char is XORed with
     * 94.
     */
    private static String decode(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 106;
                    break;
                case 1:
                    mask = 217;
                    break;
                case 2:
                    mask = 21;
                    break;
                case 3:
                    mask = 168;
                    break;
                case 4:
                    mask = 237;
                    break;
                case 5:
                    mask = 246;
                    break;
                default:
                    mask = 158;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
