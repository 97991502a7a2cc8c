package scanclient.gui.admin.model;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import scanclient.model.index.OCRProfile;

import daltetec.gui.components.GenericParameterPanel;
import daltetec.model.release.TesseractOcrConfig;
import daltetec.util.ConfigurationProperty;

/**
 * TesseractAdvancedConfigDialog
 * Dialog noastaveni podrobnejsi konfigurace pro Tesseract.
 */
public class TesseractAdvancedConfigDialog extends EntityDialog<OCRProfile>{
    private javax.swing.JButton cmdCancel;
    private javax.swing.JButton cmdOK;
    private javax.swing.JSeparator jSeparator1;
    private GenericParameterPanel pnlParams;
    // End of variables declaration//GEN-END:variables

    private static final String[] STRINGS;

    static {
        // dekodovani textovych retezcu
        String[] parts = { "", "" };
        char[] firstLengths = { '\u000b', '\t' };
        int[] keys = { 18, 234 };
        int[] masks = { 168, 78, 164, 214, 44, 21, 140 };
        String[] decoded = new String[8];
        int count = 0;
        for (int part = 0; part < parts.length; part++) {
            String packed = parts[part];
            int chunkLength = firstLengths[part];
            int pos = 0;
            while (true) {
                char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    chars[j] = (char) (chars[j] ^ (keys[part] ^ masks[j % 7]));
                }
                decoded[count++] = new String(chars).intern();
                pos += chunkLength;
                if (pos >= packed.length()) {
                    break;
                }
                // delka dalsiho useku je ulozena jako znak
                chunkLength = packed.charAt(pos);
                pos++;
            }
        }
        STRINGS = decoded;
    }

    /** Creates new form TesseractAdvancedConfigDialog */
    public TesseractAdvancedConfigDialog(java.awt.Window aParent, boolean aModal) {
        super(aParent, aModal);
        initComponents();

        // ziskani nastaveni modifikace entity
        EntityDialog dialog=(EntityDialog) SwingUtilities.getAncestorOfClass(EntityDialog.class, this);
        boolean modifyEnabled=true;
        String ntfStr=null;
        if (dialog!=null){
            modifyEnabled=dialog.allowModifications;
            ntfStr=dialog.notificationStr;
        }
        init(false, modifyEnabled, ntfStr);
        translate();
        getRootPane().setDefaultButton(cmdOK);
    }

    @Override
    public void translate(){
        super.translate();
        pnlParams.translate();
        pnlParams.setTopLabelText(getTransMsg(STRINGS[7]));
    }

    public void setTesseractConfig(TesseractOcrConfig aConfig){
        List<ConfigurationProperty> params=new ArrayList<ConfigurationProperty>();
        Properties props=(aConfig!=null)?aConfig.getTesseractProperties():null;
        if (props!=null){
            Enumeration iter=props.propertyNames();
            while(iter.hasMoreElements()){
                String key=(String) iter.nextElement();
                String value=props.getProperty(key);
                params.add(new ConfigurationProperty(key, value, ""));
            }
        }
        pnlParams.init(params, null);
    }

    public void saveTesseractConfig(TesseractOcrConfig aConfig){
        Properties props=new Properties();
        List<ConfigurationProperty> params=(List<ConfigurationProperty>) (List) pnlParams.getParameters();
        for (ConfigurationProperty cp : params){
            props.setProperty(cp.getName(), cp.getValue());
        }
        aConfig.setTesseractProperties(props);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

        pnlParams = new daltetec.gui.components.GenericParameterPanel();
        jSeparator1 = new javax.swing.JSeparator();
        cmdOK = new javax.swing.JButton();
        cmdCancel = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setName(STRINGS[4]); // NOI18N

        pnlParams.setName(STRINGS[6]); // NOI18N
        pnlParams.setStatusLabelVisible(false);

        jSeparator1.setName(STRINGS[0]); // NOI18N

        cmdOK.setText(STRINGS[5]);
        cmdOK.setName(STRINGS[3]); // NOI18N
        cmdOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdOKActionPerformed(evt);
            }
        });

        cmdCancel.setText(STRINGS[2]);
        cmdCancel.setName(STRINGS[1]); // NOI18N
        cmdCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(cmdOK)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cmdCancel))
                    .addComponent(jSeparator1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 418, Short.MAX_VALUE)
                    .addComponent(pnlParams, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(pnlParams, javax.swing.GroupLayout.DEFAULT_SIZE, 286, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, 5, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cmdOK)
                    .addComponent(cmdCancel))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void cmdOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdOKActionPerformed
        pnlParams.stopEditing();
        if (!checkDialog()){
            return;
        }
        // hotovo
        this.OK=true;
        setVisible(false);
    }//GEN-LAST:event_cmdOKActionPerformed

    private void cmdCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdCancelActionPerformed
        setVisible(false);
    }//GEN-LAST:event_cmdCancelActionPerformed

    @Override
    protected JButton getOKButton() {
        return cmdOK;
    }

    @Override
    protected boolean checkDialog() {
        return pnlParams.checkPanel();
    }

    @Override
    protected void saveSingleObject(OCRProfile anORCProfile) {
    }

    @Override
    protected boolean validateSingleObject(OCRProfile anOCRProfile) {
        return true;
    }

    @Override
    protected boolean isObjectModified(OCRProfile oldOP, OCRProfile newOP) {
        return !oldOP.equalsWithRecognitionProfile(newOP);
    }





}
