package scanclient.gui.annotations;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

import scanclient.AppConfig;

import daltetec.gui.components.DialogEx;

public class AnnotationCommentDialog extends DialogEx {

    private AnnotationNode node;
    private AbstractAction doneAction;

    public AnnotationCommentDialog(AnnotationNode node, boolean modal) {
        super(AppConfig.getMainFrame(), modal);

        setTitle(strings[4]);
        this.node = node;
        initComponents();
        translate();

        comments.setText(node.getComment());
        comments.setFocusAccelerator('c');
    }

    private AbstractAction getDoneAction() {
        if (doneAction != null) {
            return doneAction;
        }
        doneAction = new AbstractAction(strings[3]) {

            @Override
            public void actionPerformed(ActionEvent e) {
                node.setComment(comments.getText());
                AnnotationCommentDialog.this.setVisible(false);
                AnnotationCommentDialog.this.dispose();
            }
        };
        commentCaption.setDisplayedMnemonicIndex(0);
        doneAction.putValue(strings[2], new Integer(KeyEvent.VK_D));

        return doneAction;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        commentCaption = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        comments = new javax.swing.JTextArea();
        done = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        commentCaption.setText(strings[5]);
        commentCaption.setName(strings[1]);

        comments.setColumns(20);
        comments.setRows(5);
        jScrollPane1.setViewportView(comments);

        done.setAction(getDoneAction());
        done.setText(strings[3]);
        done.setName(strings[0]);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 286, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(commentCaption)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(done)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(commentCaption)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 225, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(done)
                .addContainerGap())
        );

        pack();
    }

    private javax.swing.JLabel commentCaption;
    private javax.swing.JTextArea comments;
    private javax.swing.JButton done;
    private javax.swing.JScrollPane jScrollPane1;
    private static final String[] strings;

    // Decodes the dialog's string table
    static {
        String[] clearStrings = new String[6];
        int idx = 0;
        String data = "";
        int dataLen = data.length();
        char len = '\u0007';
        int dIdx = -1;
        tmp:
        for (;;) {
            int key = 82;
            dIdx++;
            String buf = data.substring(dIdx, dIdx + len);
            int state = -1;
            for (;;) {
                char[] buf2 = buf.toCharArray();
                int l2 = buf2.length;
                int k2 = 0;
                for (;;) {
                    if (l2 <= k2) {
                        String clear = new String(buf2).intern();
                        if (state == 0) {
                            clearStrings[idx++] = clear;
                            if ((dIdx += len) < dataLen) {
                                len = data.charAt(dIdx);
                            } else {
                                strings = clearStrings;
                                break tmp;
                            }
                        } else {
                            clearStrings[idx++] = clear;
                            if ((dIdx += len) < dataLen) {
                                len = data.charAt(dIdx);
                                continue tmp;
                            }
                            data = "";
                            dataLen = data.length();
                            len = '\u0018';
                            dIdx = -1;
                        }
                        key = 190;
                        dIdx++;
                        buf = data.substring(dIdx, dIdx + len);
                        state = 0;
                        break;
                    }
                    int ctmp;
                    switch (k2 % 7) {
                        case 0:
                            ctmp = 136;
                            break;
                        case 1:
                            ctmp = 162;
                            break;
                        case 2:
                            ctmp = 197;
                            break;
                        case 3:
                            ctmp = 79;
                            break;
                        case 4:
                            ctmp = 101;
                            break;
                        case 5:
                            ctmp = 120;
                            break;
                        default:
                            ctmp = 15;
                            break;
                    }
                    buf2[k2] = (char) (buf2[k2] ^ (key ^ ctmp));
                    k2++;
                }
            }
        }
    }
}
