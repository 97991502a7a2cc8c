package scanclient.gui;

import com.jidesoft.swing.MultilineLabel;

import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;

import org.apache.log4j.Logger;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import scanclient.AppConfig;
import scanclient.ScanClientView;
import scanclient.comm.ConfigConst;

import daltetec.gui.components.DialogEx;
import daltetec.licensing.License;
import daltetec.licensing.LicenseAttribute;

/**
 * Shows the version, license, Java and server information.
 */

@SuppressWarnings({"serial", "FieldCanBeLocal"})
public class AboutDialog
    extends DialogEx
{

    private static Logger logger= Logger.getLogger(AboutDialog.class);

    public AboutDialog(Window parent, boolean modal){
        super(parent, modal);
        initComponents();
        translate();
        lblCopyright.setText(AppConfig.getBrand().getString(strings[30]));
        lblTitle.setIcon(AppConfig.getBrand().getIcon(strings[24]));

        String version=null;
        if( AppConfig.hasConfiguration() && AppConfig.getConfiguration()!=null ){
            version=AppConfig.getConfiguration().getGlobalVersion();
        }
        String implVersion=
            ScanClientView.class.getPackage().getImplementationVersion();
        if(AppConfig.isStandalone()){
            version=ConfigConst.adjustStandaloneVersion(version);
            implVersion=ConfigConst.adjustStandaloneVersion(implVersion);
        }
        String VerText;
        if(version==null)
            VerText=getTransMsg(strings[10],
                new Object[]{implVersion});
        else if ( version.equals(implVersion) )
            VerText=getTransMsg(strings[10],
                new Object[]{version});
        else VerText=getTransMsg(strings[11],
            new Object[]{version,implVersion});

        lblVersion.setText(VerText);

        //noinspection CatchMayIgnoreException
        try{
            final License license=AppConfig.getLicense();
            final String licensee= license.getAttribute(LicenseAttribute.LICENSEE_NAME);
            final String serial= license.getAttribute(LicenseAttribute.LICENSE_SERIAL, "");
            lblLicensed.setText(getTransMsg(strings[9],
                new Object[]{licensee}));
            lblSerial.setText(getTransMsg(strings[35],
                new Object[]{serial}));
        }catch(Exception ex){
            lblLicensed.setText(getTransMsg(strings[17], new Object[]{}));
        }

        String arch;
        final String osArchProp= System.getProperty(strings[31]);
        if(osArchProp.endsWith(strings[16]))
            arch=strings[38];
        else
            arch=strings[18];

        if( AppConfig.isJavaRuntimeShown() )
            lblJavaVersion.setText(getTransMsg(strings[33],
                new Object[]{
                    System.getProperty(strings[20])+strings[2]+arch+""
                }));
        else
            lblJavaVersion.setText(getTransMsg(strings[6],
                new Object[]{arch}));

        String serverUrl=AppConfig.getConfiguration()!=null ?
            AppConfig.getConfiguration().getServiceURL() : null;
        if(serverUrl==null || serverUrl.isEmpty())
            serverUrl= AppConfig.getPreferences().
                get(strings[28], "");

        lblServerUrl.setText(getTransMsg(strings[8],
            new Object[]{serverUrl}));

        pack();
    }

    @SuppressWarnings({"unchecked", "Convert2Diamond"})
    private void initComponents(){
        cmdClose=new JButton();
        lblLic=new JLabel();
        lblTitle=new JLabel();
        lblCopyright=new MultilineLabel();
        lblVersion=new JLabel();
        lblLicensed=new JLabel();
        lblSerial=new JLabel();
        lblJavaVersion=new JLabel();
        jSeparator3=new JSeparator();
        lblServerUrl=new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        final ResourceMap resourceMap=Application.getInstance().
            getContext().getResourceMap(AboutDialog.class);
        setTitle(resourceMap.getString(strings[36], new Object[]{})); // NOI18N
        setName(strings[3]); // NOI18N
        setResizable(false);

        cmdClose.setText(resourceMap.getString(strings[25], new Object[]{})); // NOI18N
        cmdClose.setName(strings[39]); // NOI18N
        cmdClose.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent evt){
                cmdCloseActionPerformed(evt);
            }
        });

        lblLic.setForeground(resourceMap.getColor(strings[19])); // NOI18N
        lblLic.setText(resourceMap.getString(strings[26], new Object[]{})); // NOI18N
        lblLic.setCursor(new Cursor(java.awt.Cursor.HAND_CURSOR));
        lblLic.setName(strings[37]); // NOI18N
        lblLic.addMouseListener(new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent evt){
                lblLicMouseClicked(evt);
            }
        });

        lblTitle.setFont(lblTitle.getFont().deriveFont(lblTitle.getFont().getSize()+3f));
        lblTitle.setIcon(resourceMap.getIcon(strings[15])); // NOI18N
        lblTitle.setText(resourceMap.getString(strings[4], new Object[]{})); // NOI18N
        lblTitle.setIconTextGap(6);
        lblTitle.setName(strings[7]); // NOI18N

        lblCopyright.setLineWrap(false);
        lblCopyright.setText(resourceMap.getString(strings[14], new Object[]{})); // NOI18N
        lblCopyright.setName(strings[12]); // NOI18N

        lblVersion.setText(resourceMap.getString(strings[21], new Object[]{})); // NOI18N
        lblVersion.setName(strings[22]); // NOI18N

        lblLicensed.setText(resourceMap.getString(strings[13], new Object[]{})); // NOI18N
        lblLicensed.setName(strings[29]); // NOI18N

        lblSerial.setText(resourceMap.getString(strings[0], new Object[]{})); // NOI18N
        lblSerial.setName(strings[34]); // NOI18N

        lblJavaVersion.setText(resourceMap.getString(strings[5], new Object[]{})); // NOI18N
        lblJavaVersion.setName(strings[32]); // NOI18N

        jSeparator3.setName(strings[27]); // NOI18N

        lblServerUrl.setText(resourceMap.getString(strings[1], new Object[]{})); // NOI18N
        lblServerUrl.setName(strings[23]); // NOI18N

        final GroupLayout layout=new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jSeparator3)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(lblLic)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(cmdClose))
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(lblTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(lblCopyright, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(lblVersion)
                                .addComponent(lblLicensed, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(lblJavaVersion)
                                .addComponent(lblSerial, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(lblServerUrl))
                            .addGap(0, 0, 32767)))
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(lblTitle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(lblCopyright, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(lblVersion)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(lblLicensed, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(lblSerial, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(lblJavaVersion)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(lblServerUrl)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jSeparator3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(cmdClose)
                        .addComponent(lblLic))
                    .addContainerGap())
        );

        pack();
    }//GEN-END:initComponents

    private void cmdCloseActionPerformed(ActionEvent evt){//GEN-FIRST:event_cmdCloseActionPerformed
        setVisible(false);
        dispose();
    }//GEN-LAST:event_cmdCloseActionPerformed

    private void lblLicMouseClicked(MouseEvent evt){//GEN-FIRST:event_lblLicMouseClicked
        final LicenseViewer licenseViewer=new LicenseViewer(this, true);
        licenseViewer.setLocationRelativeTo(this);
        licenseViewer.setVisible(true);
    }//GEN-LAST:event_lblLicMouseClicked


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton cmdClose;
    private JSeparator jSeparator3;
    private MultilineLabel lblCopyright;
    private JLabel lblJavaVersion;
    private JLabel lblLic;
    private JLabel lblLicensed;
    private JLabel lblSerial;
    private JLabel lblServerUrl;
    private JLabel lblTitle;
    private JLabel lblVersion;
    // End of variables declaration//GEN-END:variables

    private static final String[] strings;

    // Decodes the two encoded string tables into the strings array.
    static {
        String[] decoded = new String[40];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = '\u000e';
        int key = 153;
        boolean secondPart = false;
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 251;
                        break;
                    case 1:
                        mask = 247;
                        break;
                    case 2:
                        mask = 107;
                        break;
                    case 3:
                        mask = 168;
                        break;
                    case 4:
                        mask = 85;
                        break;
                    case 5:
                        mask = 99;
                        break;
                    default:
                        mask = 4;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            data = "";
            dataLength = "".length();
            chunkLength = '\u0006';
            key = 229;
            offset = -1;
        }
        strings = decoded;
    }

}
