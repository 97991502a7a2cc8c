package scanclient.admintool.gui.database;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class SqlServerInstanceInfoPanel extends JPanel {

    private JCheckBox checkDefaultCreds;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JSeparator jSeparator1;
    private JPasswordField tfAdminPwd;
    private JTextField tfAdminUser;
    private JTextField tfHost;
    private JTextField tfInstance;
    private JTextField tfPort;
    
    static private final String[] strings = getStrings();

    public SqlServerInstanceInfoPanel(String instance) {
        initComponents();

        String fixedInstance = instance;
        if (fixedInstance != null) {
            tfInstance.setText(fixedInstance);
        }
        
        tfHost.setText(strings[5]);
        
        checkDefaultCreds.addActionListener(new ActionListener() {
            static private final String[] defaultCreds = getDefaultCreds();

            public void actionPerformed(ActionEvent evt) {
                if (checkDefaultCreds.isSelected()) {
                    tfAdminUser.setText(defaultCreds[1]);
                    tfAdminPwd.setText(defaultCreds[0]);
                    
                    tfAdminUser.setEnabled(false);
                    tfAdminPwd.setEnabled(false);
                } else {
                    tfAdminUser.setText("");
                    tfAdminPwd.setText("");
                    
                    tfAdminUser.setEnabled(true);
                    tfAdminPwd.setEnabled(true);
                }
            }
        });
    }

    boolean providedInfoIsValid() {
        if (tfHost.getText().equals("")) {
            JOptionPane.showMessageDialog(this, strings[13],
                    strings[8], JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (tfAdminUser.getText().equals("") || (new String(tfAdminPwd.getPassword())).equals("")) {
            JOptionPane.showMessageDialog(this, strings[15],
                    strings[8], JOptionPane.ERROR_MESSAGE);
            return false;
        }

        String value = tfPort.getText(); 
        
        if (!value.equals("")) {
            try {
                Integer.parseInt(value);
            } catch (NumberFormatException e) {
                JOptionPane.showMessageDialog(this, strings[3],
                    strings[1], JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        return true;
    }
    
    String getHost() {
        return tfHost.getText();
    }

    String getInstance() {
        return tfInstance.getText();
    }

    int getPort() {
        String value = tfPort.getText();
        if (value.equals("")) {
            if (tfInstance.getText().equals("")) {
                return 1433;
            } else {
                return 0;
            }
        } else {
            return Integer.parseInt(value);
        }
    }

    String getAdminUser() {
        return tfAdminUser.getText();
    }

    String getAdminPwd() {
        return (new String(tfAdminPwd.getPassword()));
    }

    private void initComponents() {
        jLabel1 = new JLabel();
        jLabel3 = new JLabel();
        tfHost = new JTextField();
        jLabel4 = new JLabel();
        tfInstance = new JTextField();
        jLabel5 = new JLabel();
        tfPort = new JTextField();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        tfAdminUser = new JTextField();
        jLabel8 = new JLabel();
        tfAdminPwd = new JPasswordField();
        jSeparator1 = new JSeparator();
        jLabel9 = new JLabel();
        jLabel2 = new JLabel();
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        checkDefaultCreds = new JCheckBox();

        setLayout(new GridBagLayout());

        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | Font.BOLD));
        jLabel1.setText(strings[7]);
        GridBagConstraints g1 = new GridBagConstraints();
        g1.gridx = 0;
        g1.gridy = 0;
        g1.gridwidth = 3;
        g1.anchor = GridBagConstraints.WEST;
        g1.insets = new Insets(12, 12, 11, 0);
        add(jLabel1, g1);

        jLabel3.setText(strings[11]);
        GridBagConstraints g3 = new GridBagConstraints();
        g3.gridx = 1;
        g3.gridy = 1;
        g3.anchor = GridBagConstraints.WEST;
        g3.insets = new Insets(0, 24, 0, 0);
        add(jLabel3, g3);

        GridBagConstraints g4 = new GridBagConstraints();
        g4.gridx = 2;
        g4.gridy = 1;
        g4.fill = GridBagConstraints.HORIZONTAL;
        g4.anchor = GridBagConstraints.WEST;
        g4.insets = new Insets(0, 6, 0, 0);
        add(tfHost, g4);

        jLabel4.setText(strings[4]);
        GridBagConstraints g5 = new GridBagConstraints();
        g5.gridx = 1;
        g5.gridy = 2;
        g5.anchor = GridBagConstraints.WEST;
        g5.insets = new Insets(6, 24, 0, 0);
        add(jLabel4, g5);

        GridBagConstraints g6 = new GridBagConstraints();
        g6.gridx = 2;
        g6.gridy = 2;
        g6.fill = GridBagConstraints.HORIZONTAL;
        g6.anchor = GridBagConstraints.WEST;
        g6.insets = new Insets(6, 6, 0, 0);
        add(tfInstance, g6);

        jLabel5.setText(strings[0]);
        GridBagConstraints g7 = new GridBagConstraints();
        g7.gridx = 1;
        g7.gridy = 3;
        g7.anchor = GridBagConstraints.WEST;
        g7.insets = new Insets(6, 24, 0, 0);
        add(jLabel5, g7);

        GridBagConstraints g8 = new GridBagConstraints();
        g8.gridx = 2;
        g8.gridy = 3;
        g8.fill = GridBagConstraints.HORIZONTAL;
        g8.anchor = GridBagConstraints.WEST;
        g8.insets = new Insets(6, 6, 0, 0);
        add(tfPort, g8);

        jLabel6.setFont(jLabel6.getFont().deriveFont(jLabel6.getFont().getStyle() | Font.BOLD));
        jLabel6.setText(strings[14]);
        GridBagConstraints g21 = new GridBagConstraints();
        g21.gridx = 0;
        g21.gridy = 6;
        g21.gridwidth = 3;
        g21.anchor = GridBagConstraints.WEST;
        g21.insets = new Insets(12, 12, 11, 0);
        add(jLabel6, g21);

        jLabel7.setText(strings[10]);
        GridBagConstraints g22 = new GridBagConstraints();
        g22.gridx = 1;
        g22.gridy = 7;
        g22.anchor = GridBagConstraints.WEST;
        g22.insets = new Insets(0, 24, 0, 0);
        add(jLabel7, g22);

        GridBagConstraints g23 = new GridBagConstraints();
        g23.gridx = 2;
        g23.gridy = 7;
        g23.fill = GridBagConstraints.HORIZONTAL;
        g23.anchor = GridBagConstraints.WEST;
        g23.insets = new Insets(0, 6, 0, 0);
        add(tfAdminUser, g23);

        jLabel8.setText(strings[12]);
        GridBagConstraints g24 = new GridBagConstraints();
        g24.gridx = 1;
        g24.gridy = 8;
        g24.anchor = GridBagConstraints.WEST;
        g24.insets = new Insets(6, 24, 0, 0);
        add(jLabel8, g24);

        GridBagConstraints g25 = new GridBagConstraints();
        g25.gridx = 2;
        g25.gridy = 8;
        g25.fill = GridBagConstraints.HORIZONTAL;
        g25.anchor = GridBagConstraints.WEST;
        g25.insets = new Insets(6, 6, 0, 0);
        add(tfAdminPwd, g25);

        GridBagConstraints g26 = new GridBagConstraints();
        g26.gridx = 0;
        g26.gridy = 5;
        g26.gridwidth = 3;
        g26.fill = GridBagConstraints.HORIZONTAL;
        g26.insets = new Insets(12, 12, 0, 0);
        add(jSeparator1, g26);

        jLabel9.setFont(jLabel9.getFont().deriveFont(jLabel9.getFont().getStyle() | Font.ITALIC,
                jLabel9.getFont().getSize() - 1));
        jLabel9.setText(strings[9]);
        GridBagConstraints g41 = new GridBagConstraints();
        g41.gridx = 1;
        g41.gridy = 10;
        g41.gridwidth = 2;
        g41.anchor = GridBagConstraints.WEST;
        g41.insets = new Insets(6, 24, 0, 0);
        add(jLabel9, g41);

        jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getStyle() | Font.ITALIC,
                jLabel2.getFont().getSize() - 1));
        jLabel2.setText(strings[6]);
        GridBagConstraints g42 = new GridBagConstraints();
        g42.gridx = 1;
        g42.gridy = 4;
        g42.gridwidth = 2;
        g42.anchor = GridBagConstraints.WEST;
        g42.insets = new Insets(6, 24, 0, 0);
        add(jLabel2, g42);

        GridBagConstraints g43 = new GridBagConstraints();
        g43.gridx = 0;
        g43.gridy = 11;
        g43.gridwidth = 4;
        g43.fill = GridBagConstraints.VERTICAL;
        g43.weighty = 1.0;
        g43.insets = new Insets(0, 0, 12, 0);
        add(jPanel1, g43);

        GridBagConstraints g44 = new GridBagConstraints();
        g44.gridx = 3;
        g44.gridy = 0;
        g44.gridheight = 11;
        g44.fill = GridBagConstraints.HORIZONTAL;
        g44.weightx = 1.0;
        g44.insets = new Insets(0, 0, 0, 12);
        add(jPanel2, g44);

        checkDefaultCreds.setText(strings[2]);
        checkDefaultCreds.setToolTipText(strings[16]);
        GridBagConstraints g45 = new GridBagConstraints();
        g45.gridx = 2;
        g45.gridy = 9;
        g45.anchor = GridBagConstraints.WEST;
        g45.insets = new Insets(6, 6, 0, 0);
        add(checkDefaultCreds, g45);
    }
    
    static private String[] getStrings() {
        int[] key = { 132, 115, 246, 12, 124, 203, 202 };
        String[] encParts = { "", "" };
        char[] firstLengths = { '\u0005', 'A' };

        String[] decoded = new String[17];
        int count = 0;
        for (int part = 0; part < encParts.length; part++) {
            count = decodeSegments(encParts[part], firstLengths[part], key, 0xca, decoded, count);
        }
        
        return decoded;
    }

    static private String[] getDefaultCreds() {
        int[] key = { 89, 167, 22, 247, 112, 181, 238 };

        String[] decoded = new String[2];
        decodeSegments("", '\u000b', key, 0xee, decoded, 0);
        
        return decoded;
    }

    // The first segment has the given length, every later one is prefixed by a char holding its length
    static private int decodeSegments(String encoded, char firstLength, int[] key, int singleCharKey,
            String[] target, int count) {
        int length = encoded.length();
        int pos = 0;
        char segmentLength = firstLength;
        while (true) {
            target[count++] = decodeString(encoded.substring(pos, pos + segmentLength), key, singleCharKey);
            pos += segmentLength;
            if (pos >= length) {
                return count;
            }
            segmentLength = encoded.charAt(pos);
            pos++;
        }
    }

    static private String decodeString(String segment, int[] key, int singleCharKey) {
        char[] xch = segment.toCharArray();
        if (xch.length < 2) {
            xch[0] ^= singleCharKey;
        }
        for (int i = 0; i < xch.length; i++) {
            xch[i] = (char) (xch[i] ^ key[i % key.length]);
        }

        return new String(xch).intern();
    }
}
