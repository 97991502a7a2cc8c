/*
 * Shows a dialog where the user picks a resolution, an image colour mode and a page side mode for
 * check scanning. The constructor first fills the three combo boxes from a ScanProfile. For
 * profiles whose source is CHECK, it reads the profile's custom data as JSON through Genson into
 * CheckCustomData and writes those values back onto the profile. Pressing OK checks that the
 * resolution is an integer from 10 to 20000, packs the three choices into a ConfigBundle, passes
 * it to the OnOkClickedListener and hides the dialog. Every label, component name and message is
 * read by index from the static strings array.
 */
package scanclient.gui;

import com.miriria.tc.model.object.ImageColorMode;
import com.miriria.tc.model.object.PageSideMode;
import com.miriria.tc.model.object.ScanSource;
import com.owlike.genson.Genson;

import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import scanclient.model.ScanProfile;

import daltetec.gui.components.ITComboBox;

/**
 * Dialog that setup scanner profile for scanning checks
 *
 */
public class CheckScannerSetupDialog extends daltetec.gui.components.DialogEx {

	/**
	 * Receives the ConfigBundle when OK succeeds; the constructor replaces a null argument with a
	 * no-op, so this field is never null after construction.
	 */
	private OnOkClickedListener onOkClickedListener;

	private static Logger logger = Logger.getLogger(CheckScannerSetupDialog.class);

	/**
	 * Creates new form CheckScannerSetupDialog
	 */
	public CheckScannerSetupDialog(java.awt.Window parent, boolean modal) {
		// With no profile the prefill block is skipped, so the resolution combo keeps the three
		// items set in initComponents and no listener is notified.
		this(parent, modal, null, null);
	}

	/**
	 * Creates new form CheckScannerSetupDialog
	 */
	public CheckScannerSetupDialog(java.awt.Window parent, boolean modal, ScanProfile config, OnOkClickedListener onOkClickedListener) {
		super(parent, modal);
		// Must run before anything below, because it creates every combo box and button the rest
		// of the constructor touches.
		initComponents();

		// A no-op listener lets the OK handler call onOkClicked without a null check.
		if (onOkClickedListener == null) {
			onOkClickedListener = new OnOkClickedListener() {
				@Override
				public void onOkClicked(ConfigBundle bundle) {
				}
			};
		}

		this.onOkClickedListener = onOkClickedListener;

		// The enum items are added here rather than in initComponents, so the image and page
		// combos hold enum values while the resolution combo holds strings.
		cmbImageMode.addItem(ImageColorMode.BINARY);
		cmbImageMode.addItem(ImageColorMode.GRAY);

		cmbPageMode.addItem(PageSideMode.DUPLEX);
		cmbPageMode.addItem(PageSideMode.SINGLE_SIDE);

		if (config != null) {
			// Apply settings stored as custom data of check profiles
			if (config.getSource() == ScanSource.CHECK) {
				byte[] rawCustomData = config.getCustomData();
				if (rawCustomData != null && rawCustomData.length > 0) {
					String strCustomData = new String(rawCustomData);
					Genson genson = new Genson();
					// The bytes are turned into text with the platform default charset before
					// Genson maps the JSON onto the public fields of CheckCustomData.
					CheckCustomData customData = genson.deserialize(strCustomData, CheckCustomData.class);

					// This overwrites fields on the caller's ScanProfile object, so the caller
					// sees the decoded values after the dialog is built.
					config.setResolution(customData.dpi);
					config.setImageMode(customData.convertImageModeToEnum());
					config.setPageMode(customData.convertPageModeToEnum());
				}
			}

			// A null mode in the profile falls back to BINARY and DUPLEX.
			cmbImageMode.setSelectedItem(config.getImageMode() != null ? config.getImageMode() : ImageColorMode.BINARY);
			cmbPageMode.setSelectedItem(config.getPageMode() != null ? config.getPageMode() : PageSideMode.DUPLEX);

			// A resolution of zero or less falls back to 100.
			int dpi = config.getResolution() > 0 ? config.getResolution() : 100;

			List<Integer> avaliableDpi = new ArrayList<Integer>();
			// Each existing resolution item must parse as an integer, or Integer.valueOf throws
			// NumberFormatException here.
			for (int i = 0; i < cmbResolution.getItemCount(); i++) {
				avaliableDpi.add(Integer.valueOf(cmbResolution.getItemAt(i).toString()));
			}

			cmbResolution.removeAllItems();
			// A stored dpi that is not already offered is appended and the list re-sorted
			// ascending. For example, 250 missing from an ascending list lands between its smaller
			// and larger neighbours. The items are re-added as strings so the selection below can
			// match them.
			if (!avaliableDpi.contains(dpi)) {
				avaliableDpi.add(dpi);
				Collections.sort(avaliableDpi);
			}

			for (Integer i : avaliableDpi) {
				cmbResolution.addItem(i.toString());
			}

			// The selection is made with a string because the combo items are strings; passing an
			// Integer would not match any of them.
			cmbResolution.setSelectedItem(dpi + "");
		}

		// Pressing Enter anywhere in the dialog triggers the OK handler.
		this.getRootPane().setDefaultButton(this.cmdOK);
		this.translate();
	}

	/**
	 * JSON shape kept in a CHECK profile's custom data. imageMode and pageMode are positions in
	 * the enums' values() arrays, not the enum constants themselves.
	 */
	public static class CheckCustomData {
		public int dpi;
		public int imageMode;
		public int pageMode;

		/**
		 * Text fragments that toString places around the three field values, filled once when the
		 * class is initialised.
		 */
		private static final String[] toStringParts;

		// Decodes the obfuscated text used by toString()
		static {
			String[] decoded = new String[3];
			int count = 0;
			String data = "";
			int dataLength = data.length();
			// The first chunk is 32 characters long. After each chunk, the character that follows
			// it gives the length of the next chunk.
			int partLength = 32;
			int index = -1;
			while (true) {
				index++;
				char[] chars = data.substring(index, index + partLength).toCharArray();
				for (int j = 0; j < chars.length; j++) {
					int mask;
					// The mask cycles through seven fixed values by position within the chunk.
					// Each character is XORed with the mask combined with the constant 5.
					switch (j % 7) {
					case 0:
						mask = 70;
						break;
					case 1:
						mask = 33;
						break;
					case 2:
						mask = 112;
						break;
					case 3:
						mask = 69;
						break;
					case 4:
						mask = 200;
						break;
					case 5:
						mask = 116;
						break;
					default:
						mask = 108;
						break;
					}
					chars[j] = (char) (chars[j] ^ (5 ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				// The loop stops when the index moves past the end of data, so the number of
				// chunks must not exceed the three array slots.
				if ((index += partLength) < dataLength) {
					partLength = data.charAt(index);
					continue;
				}
				break;
			}
			toStringParts = decoded;
		}

		/**
		 * Keeps a no-argument form available for deserialization, which fills the public fields
		 * afterwards.
		 */
		public CheckCustomData() {
		}

		public CheckCustomData(int dpi, int imageMode, int pageMode) {
			this.dpi = dpi;
			this.imageMode = imageMode;
			this.pageMode = pageMode;
		}

		public CheckCustomData(int dpi, ImageColorMode imageMode,
				PageSideMode pageMode) {
			this.dpi = dpi;
			// indexOf returns -1 for a null mode, which would make the matching convert method
			// below throw.
			this.imageMode = Arrays.asList(ImageColorMode.values()).indexOf(imageMode);
			this.pageMode = Arrays.asList(PageSideMode.values()).indexOf(pageMode);
		}

		public ImageColorMode convertImageModeToEnum() {
			// Any imageMode outside 0 to values().length-1 throws ArrayIndexOutOfBoundsException.
			// This includes values from hand-edited JSON.
			return ImageColorMode.values()[this.imageMode];
		}

		public PageSideMode convertPageModeToEnum() {
			return PageSideMode.values()[this.pageMode];
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			// The fragments are used in the order 0, 2, 1, each placed before dpi, imageMode and
			// pageMode in turn.
			builder.append(toStringParts[0]).append(dpi).append(toStringParts[2]).append(imageMode).append(toStringParts[1]).append(pageMode);
			return builder.toString();
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        pnlTopContainer = new javax.swing.JPanel();
        lblResolution = new javax.swing.JLabel();
        cmbResolution = new ITComboBox();
        lblImgMode = new javax.swing.JLabel();
        cmbImageMode = new ITComboBox();
        lblPageMode = new javax.swing.JLabel();
        cmbPageMode = new ITComboBox();
        cmdOK = new javax.swing.JButton();
        cmdCancel = new javax.swing.JButton();
        jSeparator2 = new javax.swing.JSeparator();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Component names and texts are looked up by position in strings, so changing how that
        // array is built shifts every label.
        setName(strings[11]); // NOI18N

        pnlTopContainer.setName(strings[2]);

        lblResolution.setText(strings[15]);
        lblResolution.setName(strings[0]); // NOI18N

        // The resolution combo is editable so any number can be typed, which is why the OK handler
        // parses and range-checks the value.
        cmbResolution.setEditable(true);
        // Starts with three fixed string entries, which the constructor may later replace and
        // re-sort.
        cmbResolution.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { strings[9], strings[16], strings[4] }));
        cmbResolution.setName(strings[5]); // NOI18N

        lblImgMode.setText(strings[18]);
        lblImgMode.setName(strings[19]);

        cmbImageMode.setName(strings[13]);

        lblPageMode.setText(strings[10]);
        lblPageMode.setName(strings[8]); // NOI18N

        cmbPageMode.setName(strings[6]); // NOI18N

        javax.swing.GroupLayout pnlTopContainerLayout = new javax.swing.GroupLayout(pnlTopContainer);
        pnlTopContainer.setLayout(pnlTopContainerLayout);
        pnlTopContainerLayout.setHorizontalGroup(
            pnlTopContainerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlTopContainerLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlTopContainerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(pnlTopContainerLayout.createSequentialGroup()
                        .addComponent(lblResolution)
                        .addGap(18, 18, 18)
                        .addComponent(cmbResolution, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(pnlTopContainerLayout.createSequentialGroup()
                        .addComponent(lblImgMode)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(cmbImageMode, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(pnlTopContainerLayout.createSequentialGroup()
                        .addComponent(lblPageMode)
                        .addGap(16, 16, 16)
                        .addComponent(cmbPageMode, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        pnlTopContainerLayout.setVerticalGroup(
            pnlTopContainerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pnlTopContainerLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlTopContainerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblResolution)
                    .addComponent(cmbResolution, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnlTopContainerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblImgMode)
                    .addComponent(cmbImageMode, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pnlTopContainerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cmbPageMode, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblPageMode))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The OK and Cancel buttons only route to the handler methods further down; all their
        // logic lives there.
        cmdOK.setText(strings[12]);
        cmdOK.setName(strings[3]); // NOI18N
        cmdOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdOKcmdOKActionPerformed(evt);
            }
        });

        cmdCancel.setText(strings[1]);
        cmdCancel.setName(strings[14]); // NOI18N
        cmdCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdCancelcmdCancelActionPerformed(evt);
            }
        });

        jSeparator2.setName(strings[20]); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(cmdOK)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cmdCancel))
                    .addComponent(jSeparator2))
                .addContainerGap())
            .addComponent(pnlTopContainer, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(pnlTopContainer, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jSeparator2, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cmdOK)
                    .addComponent(cmdCancel))
                .addContainerGap())
        );

        // Sizes the dialog to the preferred sizes of the layout just built.
        pack();
    }// </editor-fold>//GEN-END:initComponents

	private void cmdOKcmdOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdOKcmdOKActionPerformed
		final ConfigBundle configBundle = new ConfigBundle();
		boolean invalid = false;

		try {
			// The cast relies on the editable combo returning its typed text as a String. A null
			// selection also ends in NumberFormatException, because Integer.parseInt rejects null.
			int i = Integer.parseInt((String) cmbResolution.getSelectedItem());
			// The accepted range is inclusive. For example, "10" and "20000" pass, while "9",
			// "20001" or "abc" set invalid.
			if (i < 10 || i > 20000) {
				invalid = true;
			}
		} catch (NumberFormatException e) {
			invalid = true;
		}

		if (invalid) {
			// The message is shown with the rejected text as its argument. Focus then returns to
			// the resolution combo and the dialog stays open.
			JOptionPane.showMessageDialog(this, getTransMsg(strings[17], new Object[] { cmbResolution.getSelectedItem() }));
			cmbResolution.requestFocus();
			return;
		}

		// Parsing again is safe because validation above already proved the same text parses.
		configBundle.resolution = Integer.parseInt((String) cmbResolution.getSelectedItem());
		configBundle.colorMode = (ImageColorMode) cmbImageMode.getSelectedItem();
		configBundle.pageMode = (PageSideMode) cmbPageMode.getSelectedItem();

		// The listener runs before the dialog is hidden, so for a modal dialog it finishes before
		// the caller's setVisible(true) returns.
		onOkClickedListener.onOkClicked(configBundle);

		// The dialog is only hidden, not disposed, so the same instance can be shown again.
		this.setVisible(false);

	}//GEN-LAST:event_cmdOKcmdOKActionPerformed

	private void cmdCancelcmdCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdCancelcmdCancelActionPerformed
		// Cancel hides the dialog without notifying the listener.
		this.setVisible(false);
	}//GEN-LAST:event_cmdCancelcmdCancelActionPerformed
	public interface OnOkClickedListener {

		void onOkClicked(ConfigBundle config);
	}

	/**
	 * Carries the values chosen on OK. Unlike CheckCustomData, it holds enum constants directly.
	 */
	public static class ConfigBundle {

		public int resolution;
		public ImageColorMode colorMode;
		public PageSideMode pageMode;
	}

	/**
	 * Stand-alone launcher that shows an empty dialog with no profile and a no-op listener.
	 */
	public static void main(String args[]) {
		/* Set the look and feel if it is installed */
		//<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
		/* If it is not available, stay with the default look and feel. */
		try {
			for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
				// Switches to the look and feel whose name matches strings[7] if it is installed.
				// Each failure is only logged, and the default look and feel stays in place.
				if (strings[7].equals(info.getName())) {
					javax.swing.UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch (ClassNotFoundException ex) {
			java.util.logging.Logger.getLogger(CheckScannerSetupDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
		} catch (InstantiationException ex) {
			java.util.logging.Logger.getLogger(CheckScannerSetupDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
		} catch (IllegalAccessException ex) {
			java.util.logging.Logger.getLogger(CheckScannerSetupDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
		} catch (javax.swing.UnsupportedLookAndFeelException ex) {
			java.util.logging.Logger.getLogger(CheckScannerSetupDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
		}
		//</editor-fold>

		/* Create and display the dialog */
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				CheckScannerSetupDialog dialog = new CheckScannerSetupDialog(new javax.swing.JFrame(), true);
				dialog.addWindowListener(new java.awt.event.WindowAdapter() {
					@Override
					public void windowClosing(WindowEvent e) {
						// Closing the window ends the whole JVM, which only suits this stand-alone
						// run.
						System.exit(0);
					}
				});
				dialog.setVisible(true);
			}
		});
	}

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ITComboBox cmbImageMode;
    private ITComboBox cmbPageMode;
    private ITComboBox cmbResolution;
    private javax.swing.JButton cmdCancel;
    private javax.swing.JButton cmdOK;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JLabel lblImgMode;
    private javax.swing.JLabel lblPageMode;
    private javax.swing.JLabel lblResolution;
    private javax.swing.JPanel pnlTopContainer;
    // End of variables declaration//GEN-END:variables
	
    private static final String[] strings;

    // Decodes the obfuscated UI strings from two data blocks
    static {
        // Holds 21 entries, indexed by initComponents, the OK handler and main. A different count
        // or order breaks those lookups.
        String[] decoded = new String[21];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first block starts with a 13-character chunk and key 249. The second block starts
        // with 10 characters and key 224.
        int partLength = 13;
        int key = 249;
        int index = -1;
        boolean secondData = false;
        while (true) {
            index++;
            // The index is advanced past the length character at the top of the loop, so each
            // chunk starts right after its length marker.
            char[] chars = data.substring(index, index + partLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                case 0:
                    mask = 61;
                    break;
                case 1:
                    mask = 254;
                    break;
                case 2:
                    mask = 110;
                    break;
                case 3:
                    mask = 9;
                    break;
                case 4:
                    mask = 137;
                    break;
                case 5:
                    mask = 42;
                    break;
                default:
                    mask = 54;
                    break;
                }
                // Each character is XORed with the block key combined with a mask that repeats
                // every seven positions.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((index += partLength) < dataLength) {
                partLength = data.charAt(index);
                continue;
            }
            // After the first block ends, the loop swaps in the second data block once. It stops
            // for good only when that block is also exhausted.
            if (secondData) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = 10;
            key = 224;
            index = -1;
            secondData = true;
        }
        strings = decoded;
    }
}
