/*
 * Edits the OCR settings of one recognition profile: checked languages in a checkbox list, a
 * whitelist text field, and further engine properties held in the shared tesseractConfig and
 * edited in a modal advanced dialog. setProfile splits the profile parameters into a
 * TesseractOcrConfig and hands it to setConfig, which fills the widgets; saveProfile and getConfig
 * read the widgets back and merge in the stored properties. saveProfile and the advanced button
 * both use tesseractConfig, so setProfile or setConfig with a non-null config must come first. The
 * language list is filled only when TesseractEngineHandler reports the engine available.
 */
package scanclient.gui.admin.model;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import scanclient.model.index.RecognitionProfile;
import scanclient.ocr.TesseractEngineHandler;

import daltetec.model.release.TesseractOcrConfig;
import daltetec.ocr.OCRLangSetting;
import daltetec.ocr.TesseractLangSetting;

/**
 * TesseractOcrConfigPanel
 * Panel pro nastaveni konfigurace Tesseractu.
 */
public class TesseractOcrConfigPanel extends RecognitionProfileConfigPanel{

    private javax.swing.JButton cmdAdvanced;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lblLanguages;
    private javax.swing.JLabel lblWhitelist;
    /**
     * Holds the OCRLangSetting items from the engine; the checked items are the selected
     * languages, and getSelectedLanguages casts each one to TesseractLangSetting.
     */
    private com.jidesoft.swing.CheckBoxList lstLanguages;
    private javax.swing.JTextField txtWhitelist;
    // End of variables declaration//GEN-END:variables

    private TesseractOcrConfig tesseractConfig=null;

    /**
     * Filled once by the static block below; its entries serve as component names, label texts,
     * message keys and the two profile parameter keys used for languages and whitelist.
     */
    private static final String[] STRINGS;

    static {
        // dekodovani textovych retezcu
        String[] parts = { "", "" };
        // Gives only the length of the first chunk in each part; every later chunk length is read
        // from the packed string itself, one char just before that chunk.
        char[] firstLengths = { '\u0013', '\f' };
        int[] keys = { 9, 166 };
        int[] masks = { 41, 42, 95, 34, 196, 76, 78 };
        // Sized for the chunks of both parts together; count moves on by one per chunk, so the
        // entries keep the order of their parts.
        String[] decoded = new String[14];
        int count = 0;
        for (int part = 0; part < parts.length; part++) {
            String packed = parts[part];
            int chunkLength = firstLengths[part];
            int pos = 0;
            while (true) {
                char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    // Each char is XORed with the part's key combined with a mask picked by its
                    // position in the chunk modulo 7, so positions 0 and 7 share a mask; XOR with
                    // the same value again gives back the input.
                    chars[j] = (char) (chars[j] ^ (keys[part] ^ masks[j % 7]));
                }
                decoded[count++] = new String(chars).intern();
                pos += chunkLength;
                // Stops the part once pos reaches or passes its end; otherwise the next char is
                // taken as the next chunk length.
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

    /** Creates new form TesseractOcrConfigPanel */
    public TesseractOcrConfigPanel() {
        initComponents();
        // nastaveni velikosti fontu podle standardniho popisku
        JLabel lbl=new JLabel();
        // Takes the size of a default JLabel font so the language list text matches the size of
        // the other labels while using its own font family.
        int fSize=lbl.getFont().getSize();
        lstLanguages.setFont(new Font(STRINGS[7], Font.PLAIN, fSize));
        // naplneni dostupnych jazyku
        if (TesseractEngineHandler.isAvailable()){
            // Copies the engine's list so the sort acts on the copy, not on the list the handler
            // returned.
            List<OCRLangSetting> anItems=new ArrayList<OCRLangSetting>(TesseractEngineHandler.getInstance().getOcrLanguages(0));
            Collections.sort(anItems, new Comparator<OCRLangSetting>() {
                @Override
                public int compare(OCRLangSetting o1, OCRLangSetting o2) {
                    return o1.getEnglishName().compareTo(o2.getEnglishName());
                }

            });
            DefaultListModel aModel=new DefaultListModel();
            for (OCRLangSetting item:anItems){
                aModel.addElement(item);
            }
            // The model is replaced only here; with no engine the list keeps the empty model it
            // got in initComponents.
            lstLanguages.setModel(aModel);
        }
        translate();
    }

    /**
     * Implementace metody z rodicovske tridy.
     */
    @Override
    public void setProfile(RecognitionProfile aProfile, List<RecognitionProfile> otherProfiles){
        TesseractOcrConfig config=new TesseractOcrConfig();
        // parsovani jazyku z aProfile
        config.setLanguages(TesseractOcrConfig.languagesFromString(aProfile.getParameter(STRINGS[11])));
        // dalsi parametry do properties
        Properties props=new Properties();
        // Every profile parameter is copied first and the language and whitelist keys removed, so
        // all remaining keys become engine properties while those two are kept in their own
        // fields.
        props.putAll(aProfile.getAllParameters());
        props.remove(STRINGS[11]);
        props.remove(STRINGS[10]);
        config.setTesseractProperties(props);
        config.setWhitelist(aProfile.getParameter(STRINGS[10]));
        setConfig(config);
    }

    /**
     * Nastavi konfiguraci Tesseractu.
     * @param aConfig
     */
    public void setConfig(TesseractOcrConfig aConfig) {
        // A null config is accepted: languages then come from a fixed STRINGS entry and the
        // whitelist is set to an empty string.
        tesseractConfig = aConfig;
        // provedeni prirazeni
        String langStr=(tesseractConfig!=null)?TesseractOcrConfig.languagesAsString(tesseractConfig.getLanguages()):STRINGS[5];
        // Languages go through a string and back to OCRLangSetting objects found in the engine
        // list, so any id the engine does not offer is dropped and stays unchecked.
        lstLanguages.setSelectedObjects((new Vector(getLanguagesFromString(langStr, false))));
        // whitelist
        txtWhitelist.setText(tesseractConfig!=null?tesseractConfig.getWhitelist():"");
    }

    /**
     * Ulozeni konfigurace do profilu.
     * @param aProfile
     */
    @Override
    public void saveProfile(RecognitionProfile aProfile){
        // Clears all parameters first, so a property deleted in the advanced dialog does not stay
        // in the profile; the language key is written first and the whitelist key last.
        String langStr=TesseractOcrConfig.langSettingsAsString(getSelectedLanguages());
        aProfile.clearParameters();
        aProfile.addParameter(STRINGS[11], langStr);
        // dalsi parametry
        Properties props=tesseractConfig.getTesseractProperties();
        for (Map.Entry kv:props.entrySet()){
            aProfile.addParameter((String)kv.getKey(), (String)kv.getValue());
        }
        // whitelist
        aProfile.addParameter(STRINGS[10], this.txtWhitelist.getText());
    }

    /**
     * Vrati konfiguraci Tesseractu podle vybranych jazyku.
     * @return
     */
    public TesseractOcrConfig getConfig(){
        // Languages and whitelist come from the current widgets, not from tesseractConfig; only
        // the extra properties are taken from the stored config.
        List<TesseractLangSetting> selLangs=getSelectedLanguages();
        TesseractOcrConfig config=new TesseractOcrConfig();
        config.setLangSettings(selLangs);
        config.setTesseractProperties((tesseractConfig!=null)?tesseractConfig.getTesseractProperties():null);
        config.setWhitelist(txtWhitelist.getText());
        return config;
    }

    /**
     * Kontrola dat v panelu pred ulozenim.
     * @return
     */
    @Override
    public boolean check(){
        // At least one checked language is required; on failure a message is shown, focus moves to
        // the list and the caller gets false.
        Object[] selLangs=lstLanguages.getCheckBoxListSelectedValues();
        if (selLangs.length==0){
            JOptionPane.showMessageDialog(this, getTransMsg(STRINGS[0]));
            lstLanguages.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Reads only the language parameter of the profile, mapped to engine language objects in the
     * same way as setConfig.
     */
    public static List<OCRLangSetting> getProfileLanguages(RecognitionProfile aProfile, boolean sort){
        return getLanguagesFromString(aProfile.getParameter(STRINGS[11]), sort);
    }

    private static List<OCRLangSetting> getLanguagesFromString(String aLangsStr, boolean sort){
        // A set drops repeated matches, but its order is arbitrary, which is why the list can be
        // sorted afterwards.
        Set<OCRLangSetting> langSettings=new HashSet<OCRLangSetting>();
         if ((aLangsStr!=null)&&(!aLangsStr.isEmpty())){
            List<String> langIds=TesseractOcrConfig.languagesFromString(aLangsStr);

            // vyhledani OCRLangSetting
            // mam seznam jazyku z parametru OCR profilu, jsou to jejich ID kody
            // vyhledam tyto konstanty v seznamu dostupnych jazyku
            if (TesseractEngineHandler.isAvailable()){
                List<OCRLangSetting> anItems=TesseractEngineHandler.getInstance().getOcrLanguages(0);
                for (OCRLangSetting item:anItems){
                    // Matches on language id: if the engine offers three languages and the string
                    // names two of them plus one id the engine lacks, the result has two items.
                    if (langIds.contains(item.getLanguageId())){
                        langSettings.add(item);
                    }
                }
            }
        }
        List<OCRLangSetting> list= new ArrayList<OCRLangSetting>(langSettings);
        if (sort){
            Collections.sort(list, new Comparator<OCRLangSetting>() {
                @Override
                public int compare(OCRLangSetting o1, OCRLangSetting o2) {
                    return o1.getEnglishName().compareTo(o2.getEnglishName());
                }

            });
        }
        return list;
    }

    /**
     * Each checked item must be a TesseractLangSetting, or the cast throws ClassCastException.
     */
    private List<TesseractLangSetting> getSelectedLanguages(){
        List<TesseractLangSetting> languages=new ArrayList<TesseractLangSetting>();
        // jazyky
        Object[] selObjs=lstLanguages.getCheckBoxListSelectedValues();
        for (Object selObj:selObjs){
            languages.add((TesseractLangSetting)selObj);
        }
        return languages;
    }


    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblLanguages = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        lstLanguages = new com.jidesoft.swing.CheckBoxList();
        cmdAdvanced = new javax.swing.JButton();
        lblWhitelist = new javax.swing.JLabel();
        txtWhitelist = new javax.swing.JTextField();

        lblLanguages.setText(STRINGS[6]);
        lblLanguages.setName(STRINGS[1]); // NOI18N

        jScrollPane1.setName(STRINGS[2]); // NOI18N

        lstLanguages.setName(STRINGS[13]); // NOI18N
        jScrollPane1.setViewportView(lstLanguages);

        cmdAdvanced.setText(STRINGS[3]);
        cmdAdvanced.setName(STRINGS[9]); // NOI18N
        cmdAdvanced.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdAdvancedActionPerformed(evt);
            }
        });

        lblWhitelist.setText(STRINGS[4]);
        lblWhitelist.setName(STRINGS[12]); // NOI18N

        txtWhitelist.setName(STRINGS[8]); // NOI18N

        // Puts the whitelist row at the top, then the languages label, the scrolling list that
        // takes all extra height, and the advanced button at the bottom.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(lblWhitelist)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txtWhitelist))
            .addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 310, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(lblLanguages)
                    .addComponent(cmdAdvanced))
                .addGap(0, 0, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblWhitelist)
                    .addComponent(txtWhitelist, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblLanguages)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 61, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addComponent(cmdAdvanced))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The dialog works on the same tesseractConfig object; setVisible blocks because the dialog is
     * modal, and OK is true only after its own check passed, so only then are the edited
     * properties written back for the next saveProfile.
     */
    private void cmdAdvancedActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdAdvancedActionPerformed
        TesseractAdvancedConfigDialog dialog=new TesseractAdvancedConfigDialog(SwingUtilities.getWindowAncestor(this), true);
        dialog.setTesseractConfig(tesseractConfig);
        // zobrazeni
        dialog.setLocationRelativeTo(SwingUtilities.getWindowAncestor(this));
        dialog.setVisible(true);
        // vysledek
        if (dialog.OK){
            dialog.saveTesseractConfig(tesseractConfig);
        }
    }//GEN-LAST:event_cmdAdvancedActionPerformed

}
