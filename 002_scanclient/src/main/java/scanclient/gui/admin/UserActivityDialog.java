/*
 * Shows a window whose content pane holds a single UserActivityPanel and ties the window's
 * lifecycle to that panel. Showing the window makes the panel refresh its data. Closing the
 * window, from the panel's close button or the frame, disposes it, and disposal calls the panel's
 * dialogClosed hook. Translation and theming are passed on to the panel.
 */
package scanclient.gui.admin;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;

import daltetec.gui.components.FrameEx;

public class UserActivityDialog extends FrameEx {

	private UserActivityPanel pnlUsers;

	public UserActivityDialog() {
		// initComponents must run first because it creates pnlUsers, which translate() and the
		// close-button listener below both dereference.
		initComponents();
		translate();
		getContentPane().setBackground(Color.white);
		pnlUsers.getCloseButton().addActionListener(new ActionListener() {

            @Override
			public void actionPerformed(ActionEvent arg0) {			    
			    UserActivityDialog.this.setVisible(false);
			    // Disposing rather than only hiding fires windowClosed, so formWindowClosed and
			    // the panel's dialogClosed hook also run when the close button is used.
			    UserActivityDialog.this.dispose();
			}
		});
	}
	
	@Override
	public void translate() {
		super.translate();
		pnlUsers.translate();
	}
	

	public void applyTheme() {
		pnlUsers.applyTheme();
	}
	
    private void initComponents() {
        pnlUsers = new UserActivityPanel();

        // With DISPOSE_ON_CLOSE, closing from the frame also disposes the window and fires
        // windowClosed, so both close paths reach formWindowClosed.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setName(stringTable[1]);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent evt) {
                formWindowClosed(evt);
            }
            @Override
            public void windowOpened(WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        pnlUsers.setName(stringTable[0]);
        pnlUsers.setOpaque(false);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The panel prefers 610 pixels of width and stretches up to Short.MAX_VALUE in both
        // directions when the window is resized.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(pnlUsers, GroupLayout.DEFAULT_SIZE, 610, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(pnlUsers, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        pack();
    }

    private void formWindowOpened(WindowEvent evt) {
        // AWT sends windowOpened only the first time the window is made visible, so this is where
        // the panel first loads its data.
        pnlUsers.refreshData(true);
    }

    private void formWindowClosed(WindowEvent evt) {
        pnlUsers.dialogClosed();
    }

    private static final String[] stringTable;

    // Decodes the encoded string table; each chunk is prefixed by its length.
    static {
        String[] strings = new String[2];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\b';
        int pos = -1;
        while (true) {
            pos++;
            // The pre-increment of pos skips the length character, so the substring starts at the
            // first character of the chunk.
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 56;
                        break;
                    case 1:
                        mask = 203;
                        break;
                    case 2:
                        mask = 205;
                        break;
                    case 3:
                        mask = 222;
                        break;
                    case 4:
                        mask = 210;
                        break;
                    case 5:
                        mask = 204;
                        break;
                    default:
                        mask = 195;
                        break;
                }
                // The mask cycles every seven characters, and each mask is XORed with 251 before
                // it is applied.
                chars[j] = (char) (chars[j] ^ (251 ^ mask));
            }
            strings[count++] = new String(chars).intern();
            // After this step pos points at the next chunk's length character, so the loop ends
            // once pos passes the end of data.
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
            } else {
                break;
            }
        }
        stringTable = strings;
    }
}
