/*
 * A dialog that shows a bold heading and a description while a given Runnable runs on its own
 * thread, and then closes itself. Calling setVisible(true) sets the wait cursor and starts the
 * thread before the superclass call, which for a modal dialog blocks the caller. When the Runnable
 * returns or throws, the thread posts a task to the event dispatch thread. That task shows any
 * exception in an error box, then hides and disposes the dialog. setLongOperation has to be called
 * before the dialog is shown, because the thread reads longOp when it starts running.
 */
package scanclient.admintool.gui;

import java.awt.Font;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class LongOperationWaitDialog extends JDialog
{
    /** Creates new form LongOperationWaitDialog */
    public LongOperationWaitDialog(java.awt.Frame parent, boolean modal)
    {
        super(parent, modal);
        initComponents();
    }

    public void setHeading( String heading )
    {
        lblHeading.setText( heading );
        // Packing after each change resizes the dialog to fit the new text, since the user cannot
        // resize it.
        pack();
    }

    public void setDescription( String description )
    {
        lblText.setText( description );
        pack();
    }

    public void setLongOperation( Runnable longOp )
    {
        // Must be set before setVisible(true); if it is left null, calling run throws a
        // NullPointerException, which is caught and reported like any other failure.
        this.longOp = longOp;
    }

    @Override
    public void setVisible( boolean b )
    {
        if ( b == true )
        {
            setCursor( new java.awt.Cursor( java.awt.Cursor.WAIT_CURSOR ) );
            // Starting the thread before the superclass call matters for a modal dialog, because
            // that call does not return until the dialog is hidden.
            startLongOperation();
        }

        // setVisible(false), including the call from the completion task, goes straight here
        // without starting anything.
        super.setVisible( b );
    }

    private void startLongOperation()
    {
        Thread operationThread = new Thread( new Runnable() {public void run()
                {
                    // Stays null when the operation finishes normally, and that null later decides
                    // whether an error box is shown.
                    Exception error = null;
                    try
                    { longOp.run(); }
                    catch ( Exception exc )
                    { error = exc; exc.printStackTrace( System.err ); }

                    // The caught exception is copied into a final local so the anonymous Runnable
                    // below can capture it.
                    final Exception error2 = error;
                    // Work on the dialog is posted to the event dispatch thread with invokeLater
                    // instead of being done on this worker thread.
                    SwingUtilities.invokeLater( new Runnable() {
                            private final Exception error1 = error2;
                            private static final String[] strings1;
                            public void run()
                            {
                                if ( error1 != null )
                                {
                                    String[] strings2 = strings1;
                                    // The message is strings1[0] followed by the exception's
                                    // message, which is appended as "null" if there is none, and
                                    // the title is strings1[1].
                                    JOptionPane.showMessageDialog( LongOperationWaitDialog.this, (strings2)[0] + error1.getMessage(), (strings2)[1], JOptionPane.ERROR_MESSAGE );
                                }

                                // Hiding and disposing happen in both outcomes, and after an error
                                // only once the modal message box has been dismissed.
                                setVisible( false );
                                dispose();
                            }
                            // Decodes the encoded error message strings chunk by chunk
                            static
                            {
                                final String[] decoded = new String[2];
                                final String data = "";
                                final int dataLength = "".length();
                                // The first chunk is 28 chars long; after it, the char at the
                                // chunk's end gives each next length, and a seven-value XOR key is
                                // applied by position.
                                char chunkLength = 28;
                                int offset = -1;
                                int i = 0;
                                do {
                                    char[] chars = data.substring(++offset, offset + chunkLength).toCharArray();
                                    if (chars.length < 2) {
                                        chars[0] ^= 0xf3;
                                    }
                                    for (int j = 0; j < chars.length; j++) {
                                        chars[j] ^= j % 7 == 0 ? 73 : j % 7 == 1 ? 105 : j % 7 == 2 ? 225 : j % 7 == 3 ? 218 : j % 7 == 4 ? 80 : j % 7 == 5 ? 78 : 243;
                                    }

                                    decoded[i++] = new String(chars).intern();
                                    if ((offset += chunkLength) >= dataLength) {
                                        break;
                                    }
                                    chunkLength = data.charAt(offset);
                                } while (true);

                                strings1 = decoded;
                            }
                    } );
            }
        } );
        operationThread.start();
    }

    private void initComponents() {
        lblHeading = new JLabel();
        lblText = new JLabel();

        // DISPOSE_ON_CLOSE lets the window be closed while the operation is still running; the
        // worker thread is not stopped by that.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        lblHeading.setFont(lblHeading.getFont().deriveFont(lblHeading.getFont().getStyle() | Font.BOLD));
        // The heading starts as entry 1 of the table and the description as entry 0.
        lblHeading.setText(strings[1]); // NOI18N

        lblText.setText(strings[0]); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The 12-pixel gap before lblText indents the description under the heading.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(12, 12, 12)
                        .addComponent(lblText))
                    .addComponent(lblHeading))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblHeading)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblText)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }

    private Runnable longOp = null;
    private JLabel lblText;
    private JLabel lblHeading;
    private static final String[] strings;
    // Decodes the encoded UI strings chunk by chunk
    static {
        final String[] decoded = new String[2];
        final String data = "";
        final int dataLength = "".length();
        // The first chunk is 54 chars; each following length is read from the char just after the
        // previous chunk, until offset reaches the data length.
        char chunkLength = 54;
        int offset = -1;
        int i = 0;
        do {
            char[] chars = data.substring(++offset, offset + chunkLength).toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0xe4;
            }
            for (int j = 0; j < chars.length; j++) {
                chars[j] ^= j % 7 == 0 ? 216 : j % 7 == 1 ? 16 : j % 7 == 2 ? 98 : j % 7 == 3 ? 224 : j % 7 == 4 ? 200 : j % 7 == 5 ? 56 : 228;
            }

            decoded[i++] = new String(chars).intern();
            if ((offset += chunkLength) >= dataLength) {
                break;
            }
            chunkLength = data.charAt(offset);
        } while (true);

        strings = decoded;
    }
}
