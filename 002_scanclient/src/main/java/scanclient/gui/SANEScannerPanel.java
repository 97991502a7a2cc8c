package scanclient.gui;

import au.com.southsky.jfreesane.SaneDevice;
import au.com.southsky.jfreesane.SaneException;
import au.com.southsky.jfreesane.SaneSession;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import scanclient.model.ScanProfile;

public class SANEScannerPanel extends ScanProfileConfigPnl {
    @Override
    public boolean isInitialized() {
        return scannersModel != null;
    }

    @Override
    public void initialize() {
        try {
            SaneSession session = SaneSession.withRemoteSane(InetAddress.getByName(strings[7]));

            Vector list = new Vector();
            List<SaneDevice> devices = session.listDevices();
            if (devices != null) {
                logger.info(strings[10] + devices.size() + strings[4]);
                for (SaneDevice scanner : devices) {
                    String displayName = scanner.getVendor() + scanner.getModel();
                    list.add(new SaneDeviceEntry(scanner));
                }
            } else {
                logger.debug(strings[5]);
            }
            session.close();
            scannersModel = new DefaultComboBoxModel(list);
            this.cmbScanner.setModel(scannersModel);
        }
        catch (UnknownHostException ex) {
            logger.debug(strings[1], ex);
        } catch (IOException ex) {
            logger.debug(strings[1], ex);
        } catch (SaneException ex) {
            logger.debug(strings[1], ex);
        }
    }

    @Override
    public void setProfile(ScanProfile profile) {
        SaneDeviceEntry entry = getEntryForScanner(profile.getScanner());
        this.cmbScanner.setSelectedItem(entry);
    }

    private SaneDeviceEntry getEntryForScanner(String name) {
        if (scannersModel == null)
            return null;
        for (int i = 0; i < scannersModel.getSize(); ++i) {
            SaneDeviceEntry entry = (SaneDeviceEntry) scannersModel.getElementAt(i);
            if (entry.getScannerName().equals(name))
                return entry;
        }
        return (null);
    }

    private DefaultComboBoxModel scannersModel;
    private static Logger logger;

    public SANEScannerPanel(ScanProfileEditorDialog parent) {
        super(parent);
        initComponents();
        translate();
    }

    private static class SaneDeviceEntry {
        public SaneDevice scanner;
        public SaneDeviceEntry(SaneDevice scanner) {
            this.scanner = scanner;
        }
        public String getScannerName() {
            return scanner.getName();
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(scanner.getVendor()).append(' ').append(scanner.getModel());
            return sb.toString();
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        cmbScanner = new daltetec.gui.components.ITComboBox();
        cmdScannerSetup = new javax.swing.JButton();
        lblScanner = new javax.swing.JLabel();

        setOpaque(false);

        cmbScanner.setName(strings[2]); // NOI18N
        cmbScanner.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmbScannerActionPerformed(evt);
            }
        });

        cmdScannerSetup.setText(strings[3]);
        cmdScannerSetup.setName(strings[8]); // NOI18N
        cmdScannerSetup.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdScannerSetupActionPerformed(evt);
            }
        });

        lblScanner.setText(strings[6]);

        lblScanner.setName(strings[0]);

       javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
       this.setLayout(layout);

       layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).
                addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addComponent(lblScanner).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(cmbScanner, javax.swing.GroupLayout.DEFAULT_SIZE, 172, Short.MAX_VALUE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addComponent(cmdScannerSetup).addContainerGap())
       );
       layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).
                addGroup(layout.createSequentialGroup()
                    .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(cmbScanner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(cmdScannerSetup).addComponent(lblScanner)
                   ).addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            )
       );
   }

    private void cmbScannerActionPerformed(java.awt.event.ActionEvent evt) {
        if (this.cmbScanner.getSelectedIndex() >= 0) {
            this.getWorkingProfile().setScanner(((SaneDeviceEntry) this.cmbScanner.getSelectedItem()).getScannerName());
        }
    }

    private void cmdScannerSetupActionPerformed(java.awt.event.ActionEvent evt) {
        if (this.cmbScanner.getSelectedIndex() >= 0) {
            try {
                String scannerName = ((SaneDeviceEntry) this.cmbScanner.getSelectedItem()).getScannerName();
                byte[] data = this.getWorkingProfile().getCustomData();
                if (data == null) {
                    JOptionPane.showMessageDialog(this, getEditor().getTransMsg(strings[11]));
                    return;
                }
                if (data.length > 0) {
                    this.getWorkingProfile().setCustomData(data);
                }
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, getEditor().getTransMsg(strings[9]) + ex.getMessage());
            }
        }
    }

    // Variables declaration
    private daltetec.gui.components.ITComboBox cmbScanner;
    private javax.swing.JButton cmdScannerSetup;
    private javax.swing.JLabel lblScanner;
    // End of variables declaration
    private static final String[] strings;

    // Decodes the string table when the class is loaded and sets up the logger
    static {
        String[] decoded = new String[12];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\n';
        int position = -1;
        outer: while (true) {
            int key = 156;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                int mode = pass;
                int modeCopy = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                char[] buffer = chars;
                int chunkKey = key;
                int offset = 0;
                while (true) {
                    int remaining = charCount;
                    char[] bufferCopy = buffer;
                    int keyCopy = chunkKey;
                    charCount = remaining;
                    if (remaining <= offset) {
                        String value = new String(buffer).intern();
                        int countCopy = charCount;
                        switch (mode) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                strings = decoded;
                                logger = Logger.getLogger(SANEScannerPanel.class);
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = ""
                                        .length();
                                chunkLength = '\u0006';
                                position = -1;
                                break;
                        }
                        key = 107;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        pass = 0;
                        break;
                    }
                    char[] target = buffer;
                    int xorKey = chunkKey;
                    int index = offset;
                    char original = target[index];
                    int salt;
                    switch (offset % 7) {
                        case 0:
                            salt = 47;
                            break;
                        case 1:
                            salt = 204;
                            break;
                        case 2:
                            salt = 42;
                            break;
                        case 3:
                            salt = 15;
                            break;
                        case 4:
                            salt = 72;
                            break;
                        case 5:
                            salt = 111;
                            break;
                        default:
                            salt = 156;
                            break;
                    }
                    target[index] = (char) (original ^ (xorKey ^ salt));
                    offset++;
                }
            }
        }
    }
}
