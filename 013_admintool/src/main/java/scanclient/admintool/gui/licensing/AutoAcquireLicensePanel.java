package scanclient.admintool.gui.licensing;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

@SuppressWarnings("serial")
public class AutoAcquireLicensePanel extends javax.swing.JPanel {
    
    

    /** Creates new form AutoAcquireLicensePanel */
    public AutoAcquireLicensePanel() {
        initComponents();
        this.defaultProxyRB.setSelected(true);
        thisProxyRBItemStateChanged(null);
        this.keyTF.setDocument(new KeyDocument());
    }

    
    
    boolean providedInfoIsValid() {
        final String key = this.keyTF.getText();
        if (key.isEmpty()) {
            javax.swing.JOptionPane.showMessageDialog(this, strings[1] , strings[18], javax.swing.JOptionPane.ERROR_MESSAGE);
            this.keyTF.requestFocusInWindow();
            return false;
        }
        if (key.length() < 25+8) {
            javax.swing.JOptionPane.showMessageDialog(this, strings[10] , strings[2], javax.swing.JOptionPane.ERROR_MESSAGE);
            this.keyTF.requestFocusInWindow();
            return false;
        }
        final String host = this.proxyHostTF.getText();
        if (this.thisProxyRB.isSelected() && host.isEmpty()) {
            javax.swing.JOptionPane.showMessageDialog(this, strings[20] , strings[7], javax.swing.JOptionPane.ERROR_MESSAGE);
            this.proxyHostTF.requestFocusInWindow();
            return false;
        }
        final int portSepI = host.indexOf(':');
        if (portSepI != -1) {
            final String portStr = host.substring(portSepI+1);
            if (portStr.isEmpty()) {
                javax.swing.JOptionPane.showMessageDialog(this, strings[9] , strings[19], javax.swing.JOptionPane.ERROR_MESSAGE);
                this.proxyHostTF.requestFocusInWindow();
                return false;
            }
            final int port;
            try {
                port = Integer.parseInt(portStr);
            } catch(NumberFormatException e) {
                javax.swing.JOptionPane.showMessageDialog(this, strings[14] , strings[0], javax.swing.JOptionPane.ERROR_MESSAGE);
                this.proxyHostTF.requestFocusInWindow();
                return false;
            }
            this.proxyHost = host.substring(0, portSepI);
            this.proxyPort = port;
        } else {
            this.proxyHost = host;
            this.proxyPort = -1;
        }
        final String proxyUser = this.proxyUserTF.getText();
        if (proxyUser.isEmpty() && this.proxyPwdPF.getPassword().length>0) {
            javax.swing.JOptionPane.showMessageDialog(this, strings[5] , strings[13], javax.swing.JOptionPane.ERROR_MESSAGE);
            this.proxyUserTF.requestFocusInWindow();
            return false;
        }
        return true;
    }

    String getKey() {
        return this.keyTF.getText();
    }

    void setKey(String key) {
        this.keyTF.setText(key);
    }
    
    String getProxyHost() {
        return this.proxyHost;
    }
    int getProxyPort() {
        return this.proxyPort;
    }
    boolean useSystemProxy() {
        return this.defaultProxyRB.isSelected();
    }
    boolean useNoProxy() {
        return this.noProxyRB.isSelected();
    }
    boolean useSomeProxy() {
        return this.thisProxyRB.isSelected();
    }
    String getProxyUser() {
        final String proxyUser = this.proxyUserTF.getText();
        return proxyUser.isEmpty()? null : proxyUser;
    }
    String getProxyPassword() {
        final char[] proxyPassword = this.proxyPwdPF.getPassword();
        return proxyPassword.length==0? null : new String(proxyPassword);
    }
    
    void runOnManualDownloadClick(Runnable manualDownloadRun) {
        this.manualDownloadRun = manualDownloadRun;
    }    
    

    
    //VARS:
    private String proxyHost;
    private int proxyPort = -1;
    
    private Runnable manualDownloadRun;

    
    
    private class KeyDocument extends PlainDocument {
        @Override
        public void insertString(int offset, String s, AttributeSet as) throws BadLocationException {
            if (s!=null && !s.isEmpty()) {
                final int len = this.getLength();
                if (len == 25+8) return;
                final Matcher m = BASE32_REGEX.matcher(s);
                if (m.find()) {
                    final String offendingSnippet = m.group();
                    javax.swing.JOptionPane.showMessageDialog(AutoAcquireLicensePanel.this, docStrings[2]+offendingSnippet+docStrings[0], docStrings[1], javax.swing.JOptionPane.ERROR_MESSAGE);
                    return;
                }

                final char[] chars = s.toCharArray();
                for (int i=0; i<chars.length; i++) chars[i] = Character.toUpperCase(chars[i]);
                s = new String(chars);
                s = HYPHEN_REGEX.matcher(s).replaceAll("");

                final StringBuilder b = new StringBuilder();
                int posD = offset - offset/6;

                for (int i=0; i<s.length(); i++) {
                    b.append(s.charAt(i));
                    posD++;
                    if (posD % 5 == 0) b.append("");
                }

                s = b.toString();
                if (len + s.length() > 25+8) s = s.substring(0, 25+8-len);
                super.insertString(offset, s, as);
            }
        }
        
        
        // decodes the obfuscated message strings of the key field
        private static String[] docStrings;private static final char[] xorChars(final String str) {final char[] b=str.toCharArray();if(b.length<2)b[0]^='\u0004';return b;}private static final String xorString(final char[] buf){for(int i=0,len=buf.length,key;len>i;i++){switch(i%7){case 0:key=227;break;case 1:key=100;break;case 2:key=134;break;case 3:key=243;break;case 4:key=83;break;case 5:key=165;break;default:key='\u0004';break;}buf[i]=(char)(buf[i]^key);}return new String(buf).intern();}static{final String[] initStrings=new String[3];int initStringsI=0;final String encoded="";final int encodedLen=encoded.length();char chunkLen='A';int i=-1;while(true){i++;initStrings[initStringsI++]=xorString(xorChars(encoded.substring(i,i+chunkLen)));if((i+=chunkLen)>=encodedLen)break;chunkLen=encoded.charAt(i);}docStrings=initStrings;}
    }
    
    
    
    
    
    private static final Pattern BASE32_REGEX;
    private static final Pattern HYPHEN_REGEX;
    
    
    
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        proxyBtnGroup = new ButtonGroup();
        jLabel1 = new JLabel();
        jPanel1 = new JPanel();
        jLabel3 = new JLabel();
        keyTF = new JTextField();
        jLabel2 = new JLabel();
        jPanel2 = new JPanel();
        jLabel4 = new JLabel();
        defaultProxyRB = new JRadioButton();
        noProxyRB = new JRadioButton();
        thisProxyRB = new JRadioButton();
        proxyHostTF = new JTextField();
        jLabel5 = new JLabel();
        proxyUserTF = new JTextField();
        jLabel6 = new JLabel();
        proxyPwdPF = new JPasswordField();
        jSeparator1 = new JSeparator();
        jLabel7 = new JLabel();
        manDownloadLbl = new JLabel();

        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() | Font.BOLD));
        jLabel1.setText(strings[15]);

        jLabel3.setText(strings[16]);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jLabel3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(keyTF))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel3)
                .addComponent(keyTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        jLabel2.setText(strings[8]);

        jPanel2.setLayout(new GridBagLayout());

        jLabel4.setText(strings[11]);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        jPanel2.add(jLabel4, gridBagConstraints);

        proxyBtnGroup.add(defaultProxyRB);
        defaultProxyRB.setText(strings[23]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(12, 0, 0, 0);
        jPanel2.add(defaultProxyRB, gridBagConstraints);

        proxyBtnGroup.add(noProxyRB);
        noProxyRB.setText(strings[12]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        jPanel2.add(noProxyRB, gridBagConstraints);

        proxyBtnGroup.add(thisProxyRB);
        thisProxyRB.setText(strings[21]);
        thisProxyRB.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                thisProxyRBItemStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        jPanel2.add(thisProxyRB, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        jPanel2.add(proxyHostTF, gridBagConstraints);

        jLabel5.setText(strings[17]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(6, 12, 0, 0);
        jPanel2.add(jLabel5, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(6, 6, 0, 0);
        jPanel2.add(proxyUserTF, gridBagConstraints);

        jLabel6.setText(strings[4]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(6, 12, 0, 0);
        jPanel2.add(jLabel6, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(6, 6, 0, 0);
        jPanel2.add(proxyPwdPF, gridBagConstraints);

        jSeparator1.setOrientation(SwingConstants.VERTICAL);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 4;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new Insets(12, 12, 0, 12);
        jPanel2.add(jSeparator1, gridBagConstraints);

        jLabel7.setText(strings[3]);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(12, 0, 0, 0);
        jPanel2.add(jLabel7, gridBagConstraints);

        manDownloadLbl.setText(strings[22]);
        manDownloadLbl.setCursor(new Cursor(Cursor.HAND_CURSOR));
        manDownloadLbl.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                manDownloadLblMouseClicked(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jPanel2, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(manDownloadLbl, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(0, 0, Short.MAX_VALUE)))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(manDownloadLbl, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void manDownloadLblMouseClicked(MouseEvent evt) {//GEN-FIRST:event_manDownloadLblMouseClicked
        if (this.manualDownloadRun!=null) this.manualDownloadRun.run();
    }//GEN-LAST:event_manDownloadLblMouseClicked

    private void thisProxyRBItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_thisProxyRBItemStateChanged
        this.proxyHostTF.setEnabled(this.thisProxyRB.isSelected());
    }//GEN-LAST:event_thisProxyRBItemStateChanged

    
    // decodes the obfuscated UI strings (two encoded parts), then compiles the patterns
    private static String[] strings;static{final String[] initStrings=new String[24];int initStringsI=0;String encoded="";int encodedLen=encoded.length();char chunkLen='\u0019';int i=-1;boolean lastPart=false;while(true){i++;initStrings[initStringsI++]=xorString(xorChars(encoded.substring(i,i+chunkLen)));if((i+=chunkLen)<encodedLen){chunkLen=encoded.charAt(i);continue;}if(lastPart)break;lastPart=true;encoded="";encodedLen=encoded.length();chunkLen='m';i=-1;}strings=initStrings;BASE32_REGEX=Pattern.compile(strings[6], Pattern.CASE_INSENSITIVE);HYPHEN_REGEX=Pattern.compile("");}private static final char[] xorChars(final String str) {final char[] b=str.toCharArray();if(b.length<2)b[0]^='5';return b;}private static final String xorString(final char[] buf){for(int i=0,len=buf.length,key;len>i;i++){switch(i%7){case 0:key=24;break;case 1:key=157;break;case 2:key=109;break;case 3:key=149;break;case 4:key=70;break;case 5:key=131;break;default:key='5';break;}buf[i]=(char)(buf[i]^key);}return new String(buf).intern();}
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JRadioButton defaultProxyRB;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JSeparator jSeparator1;
    private JTextField keyTF;
    private JLabel manDownloadLbl;
    private JRadioButton noProxyRB;
    private ButtonGroup proxyBtnGroup;
    private JTextField proxyHostTF;
    private JPasswordField proxyPwdPF;
    private JTextField proxyUserTF;
    private JRadioButton thisProxyRB;
    // End of variables declaration//GEN-END:variables
}
