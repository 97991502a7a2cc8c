package scanclient.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel, který se nachází v buňce tabulky při editaci a obsahuje tlačítko
 * pro otevření dialogu.
 *
 */
public class CellEditorPanel extends JPanel {

    private JButton btnOpenDialog;
    private JTextField txtField;
    private static final String[] strings;

    // dekodovani textu panelu; kazdy usek zacina znakem udavajicim jeho delku
    static {
        String[] decodedStrings = new String[3];
        int countStrings = 0;

        String encodedString = "";
        int strLength = encodedString.length();

        char keyChar = '\u0003';
        int to = -1;

        while (true) {
            to++;
            char[] chars = encodedString.substring(to, to + keyChar).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 130;
                        break;
                    case 1:
                        mask = 129;
                        break;
                    case 2:
                        mask = 17;
                        break;
                    case 3:
                        mask = 137;
                        break;
                    case 4:
                        mask = 198;
                        break;
                    case 5:
                        mask = 37;
                        break;
                    default:
                        mask = 229;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (207 ^ mask));
            }
            decodedStrings[countStrings++] = new String(chars).intern();

            if ((to += keyChar) < strLength) {
                keyChar = encodedString.charAt(to);
                continue;
            }
            break;
        }

        strings = decodedStrings;
    }

    public CellEditorPanel() {
        initComponents();
    }

    /**
     * Přídá listener tlačítku pro otevření dialogu.
     *
     * @param actionListener Listener.
     */
    public void addActionListener(ActionListener actionListener) {
        btnOpenDialog.addActionListener(actionListener);
    }

    /**
     * Nastaví text textovému poli.
     *
     * @param text Text.
     */
    public void setText(String text) {
        txtField.setText(text);
    }

    private void initComponents() {
        txtField = new javax.swing.JTextField();
        btnOpenDialog = new javax.swing.JButton();

        this.setBackground(new java.awt.Color(255, 255, 255));
        this.setBorder(BorderFactory.createLineBorder(Color.lightGray));
        this.setPreferredSize(new java.awt.Dimension(199, 20));
        this.setRequestFocusEnabled(false);
        
        this.setLayout(new java.awt.GridBagLayout());
        txtField.setEditable(false);
        txtField.setBackground(Color.white);
        txtField.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        txtField.setName(strings[2]); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.ipadx = 174;
        gridBagConstraints1.ipady = 4;
        gridBagConstraints1.weightx = 1.0;
        this.add(txtField, gridBagConstraints1);

        btnOpenDialog.setBackground(new java.awt.Color(255, 255, 255));
        btnOpenDialog.setText(strings[0]); // NOI18N
        btnOpenDialog.setBorder(null);
        btnOpenDialog.setBorderPainted(false);
        btnOpenDialog.setMaximumSize(new Dimension(45, 16));
        btnOpenDialog.setMinimumSize(new Dimension(45, 16));
        btnOpenDialog.setName(strings[1]);
        btnOpenDialog.setPreferredSize(new Dimension(45, 16));
        
        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.ipadx = -25;
        gridBagConstraints2.ipady = 4;
 
        this.add(btnOpenDialog, gridBagConstraints2);

    }
}
