package scanclient.gui.admin;

import com.jidesoft.combobox.DateExComboBox;
import com.jidesoft.combobox.DefaultDateModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;

import net.atlanticbb.tantlinger.i18n.I18nEx;
import net.atlanticbb.tantlinger.shef.HTMLEditorPane;

import scanclient.AppConfig;
import scanclient.gui.utils.CustomizedCheckBoxListComboBox;
import scanclient.model.auth.Group;
import scanclient.model.auth.User;
import scanclient.model.notification.Announcement;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.DialogEx;
import daltetec.gui.components.ITComboBox;
import daltetec.gui.utils.DropShadowBorderEx;

public class AnnouncementEditDialog extends DialogEx {

    private static final String[] strings,strings2;

    static {
        // Strings used by the translator: length-prefixed entries, each XOR-decoded
        strings2 = new String[2];
        int count = 0;
        String packed = "";
        int length = '\u000b';
        int pos = 0;
        while (true) {
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 164;
                        break;
                    case 1:
                        mask = 1;
                        break;
                    case 2:
                        mask = 89;
                        break;
                    case 3:
                        mask = 190;
                        break;
                    case 4:
                        mask = 4;
                        break;
                    case 5:
                        mask = 218;
                        break;
                    default:
                        mask = 126;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (48 ^ mask));
            }
            strings2[count++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length()) {
                break;
            }
            length = packed.charAt(pos++);
        }

        strings = new String[53];
        count = unpack(strings, 0, "", '\n', 135);
        unpack(strings, count, "", '\u0006', 66);
    }

    /** Splits a packed table into length-prefixed entries and decodes each into target, starting at index. */
    private static int unpack(String[] target, int index, String packed, int firstLength, int key) {
        int length = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 159;
                        break;
                    case 1:
                        mask = 138;
                        break;
                    case 2:
                        mask = 218;
                        break;
                    case 3:
                        mask = 223;
                        break;
                    case 4:
                        mask = 9;
                        break;
                    case 5:
                        mask = 142;
                        break;
                    default:
                        mask = 108;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            target[index++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length()) {
                return index;
            }
            length = packed.charAt(pos++);
        }
    }

    public boolean OK = false;
    private Announcement ann;
    SimpleDateFormat df = (SimpleDateFormat) SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM);
    private Set<Group> nonRemovableGroups = new HashSet();
    private static String style = strings[2];

    /** Creates new form AnnouncementEditDialog
     * @param parent
     * @param modal
     */
    public AnnouncementEditDialog(Window parent, boolean modal) {
        super(parent, modal);

        I18nEx.translator = new I18nEx.ITranslator() {

            public String str(String key) {
                if (key.endsWith(strings2[1])) {
                    return "";
                }
                return GuiConfig.getTransMsg(key, strings2[0]);
            }
        };

        initComponents();

        translate();

        cmbStartDate.setLocale(GuiConfig.getCurrentLangLocale());
        cmbEndDate.setLocale(GuiConfig.getCurrentLangLocale());

        cmbStartDate.setDateModel(new DefaultDateModel());
        cmbStartDate.setTimeFormat(strings[27]);
        cmbStartDate.setFormat(DateFormat.getDateTimeInstance(SimpleDateFormat.LONG, SimpleDateFormat.SHORT));

        cmbEndDate.setDateModel(new DefaultDateModel());
        cmbEndDate.setTimeFormat(strings[27]);
        cmbEndDate.setFormat(DateFormat.getDateTimeInstance(SimpleDateFormat.LONG, SimpleDateFormat.SHORT));


        cmbDisplayTypes.setModel(new DefaultComboBoxModel(new Vector(Arrays.asList(Announcement.DisplayType.values()))));

        //We add the menu bar using the editor's components.
        final JMenuBar menuBar = new JMenuBar();
        menuBar.add(editor.getEditMenu());
        menuBar.add(editor.getFormatMenu());
        menuBar.add(editor.getInsertMenu());

        pnlEditor.add(menuBar, strings[12]);

        pnlEditor.setBorder(BorderFactory.createCompoundBorder(new DropShadowBorderEx(), BorderFactory.createLineBorder(new Color(140, 140, 140), 1)));

        getRootPane().setDefaultButton(cmdOK);

        setSize(800, getSize().height);
    }

    public void init(List<Group> allgroups){
        //From allgroups, only display user's own groups, if user does not have appPermission to do otherwise!
        User u = AppConfig.getUser();
        if(u.canCreateAnnouncement(true, false))
            cmbGroups.setModel(new DefaultComboBoxModel(new Vector(allgroups)));
        else
            cmbGroups.setModel(new DefaultComboBoxModel(new Vector(u.getGroups())));
        
        cmbGroups.setSelectedIndices(new int[0]);
        cmbGroups.setRenderer(new MyCellRenderer());
    }

    //This renderer will show the selected items in cmbGroups as a separated list in the editing box,
    //it will also show all possible choices in grey italic if they cannot be removed in the user's current app state.
    class MyCellRenderer extends DefaultListCellRenderer{
        private static final String separator;
        private Font italicFont = null;

        static {
            char[] chars = "".toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 195;
                        break;
                    case 1:
                        mask = 177;
                        break;
                    case 2:
                        mask = 186;
                        break;
                    case 3:
                        mask = 180;
                        break;
                    case 4:
                        mask = 122;
                        break;
                    case 5:
                        mask = 49;
                        break;
                    default:
                        mask = 163;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (157 ^ mask));
            }
            separator = new String(chars).intern();
        }
        
        public MyCellRenderer() {
            Font f = getFont();
            italicFont = new Font(f.getName(), Font.ITALIC, f.getSize());
            
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if(value instanceof Group){
                Group g = (Group)value;

                if(nonRemovableGroups.contains(g)){
                    this.setForeground(Color.gray);
                    this.setFont(italicFont);
                }
            }
            else{ //value should be null, must construct the text based on stored selections!
                StringBuilder sb = new StringBuilder();
                for (Object o : cmbGroups.getSelectedObjects()) {
                    sb.append(((Group)o).getName()).append(separator);
                }

                if(sb.length() > 0)
                    sb.deleteCharAt(sb.length() - 1).deleteCharAt(sb.length() - 1);

                this.setText(sb.toString());
            }

            return c;
        }
    }


    public void set(Announcement ann){
        this.ann = ann;

        if(ann != null) {
            txtSubject.setText(ann.getSubject());
            editor.setText(ann.getBody());
            cmbDisplayTypes.setSelectedItem(ann.getDisplayType());
            cmbStartDate.setDate(ann.getStartTime());
            cmbEndDate.setDate(ann.getEndTime());
            lblCreatedOnValue.setText(df.format(ann.getCreated()));
            lblCreatedByValue.setText(ann.getCreator().getUserName());

            User u = AppConfig.getUser();
            if(!u.canCreateAnnouncement(true, false)){
                //Add the groups as pre-selected only if user can't modify them
                Set<Group> usersGroups = u.getGroups();
                for(Group g:ann.getTargetGroups()){
                    if(!usersGroups.contains(g)){ //Groups that must be display, but cannot be removed   
                        ((DefaultComboBoxModel)cmbGroups.getModel()).addElement(g);
                        nonRemovableGroups.add(g);
                    }
                }
            }                

            cmbGroups.setSelectedObjects(ann.getTargetGroups().toArray());
        }
        else{
            editor.setText(style);
            lblCreatedOnValue.setText(df.format(new Date()));
            lblCreatedByValue.setText(AppConfig.getUser().getUserName());
        }

    }

    private boolean validateFields() {
        String sub = txtSubject.getText().trim();
        if (sub.isEmpty()) {
           JOptionPane.showMessageDialog(this, getTransMsg(strings[14]));
           txtSubject.requestFocusInWindow();
           return false;
        }

        String body = editor.getText().trim();
        body = Pattern.compile(strings[23], Pattern.DOTALL).matcher(body).replaceAll("").trim();
        if(body.isEmpty()){
            JOptionPane.showMessageDialog(this, getTransMsg(strings[29]));
            editor.requestFocusInWindow();
            return false;
        }

        Object[] groups = cmbGroups.getSelectedObjects();
        if(groups.length == 0){
            JOptionPane.showMessageDialog(this, getTransMsg(strings[38]));
            cmbGroups.requestFocusInWindow();
            return false;
        }

        int i = cmbDisplayTypes.getSelectedIndex();
        if(i < 0){
            JOptionPane.showMessageDialog(this, getTransMsg(strings[34]));
            cmbDisplayTypes.requestFocusInWindow();
            return false;
        }

        if(cmbStartDate.getDate() == null){
            JOptionPane.showMessageDialog(this, getTransMsg(strings[44]));
            cmbStartDate.requestFocusInWindow();
            return false;
        }

        if(cmbEndDate.getDate() == null){
            int res = JOptionPane.showOptionDialog(this, getTransMsg(strings[42]), getTransMsg(strings[41]), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, getTransArr(strings[25], 2), getTransMsg(strings[8]));
            if(res == JOptionPane.NO_OPTION || res == JOptionPane.CLOSED_OPTION) {
                cmbEndDate.requestFocusInWindow();
                return false;
            }
        }

        if(cmbStartDate.getDate() == null || cmbEndDate.getDate() == null) //user accepted an empty end date in the dialog above
            return true;

        if(cmbStartDate.getDate().after(cmbEndDate.getDate())){
            JOptionPane.showMessageDialog(this, getTransMsg(strings[45]));
            cmbEndDate.requestFocusInWindow();
            return false;
        }


        return true;
    }

    public Announcement get() {
        if(ann == null)
            ann = new Announcement((Announcement.DisplayType) cmbDisplayTypes.getSelectedItem(), AppConfig.getUser());

        ann.setSubject(txtSubject.getText());
        ann.setBody(editor.getText());

        ann.setStartTime(new Timestamp(cmbStartDate.getDate().getTime()));
        if(cmbEndDate.getDate() != null)
            ann.setEndTime(new Timestamp(cmbEndDate.getDate().getTime()));
        else
            ann.setEndTime(null);

        ann.setDisplayType((Announcement.DisplayType) cmbDisplayTypes.getSelectedItem());

        ann.removeAllTargets();
        for (Object o : cmbGroups.getSelectedObjects()) {
            ann.addTargetGroup((Group) o);
        }

        return ann;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jPanel3 = new JPanel();
        cmdCancel = new JButton();
        cmdOK = new JButton();
        pnlEditor = new JPanel();
        editor = new HTMLEditorPane();
        jPanel4 = new JPanel();
        lblSubject = new JLabel();
        txtSubject = new JTextField();
        lblGroups = new JLabel();
        cmbGroups = new CustomizedCheckBoxListComboBox();
        lblTypes = new JLabel();
        cmbDisplayTypes = new ITComboBox();
        jSeparator1 = new JSeparator();
        lblStart = new JLabel();
        lblEnd = new JLabel();
        cmbStartDate = new DateExComboBox();
        cmbEndDate = new DateExComboBox();
        lblCreatedOn = new JLabel();
        lblCreatedOnValue = new JLabel();
        lblCreatedBy = new JLabel();
        lblCreatedByValue = new JLabel();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(strings[1]); // NOI18N
        setName(strings[49]); // NOI18N

        jPanel3.setName(strings[13]); // NOI18N

        cmdCancel.setText(strings[39]); // NOI18N
        cmdCancel.setName(strings[32]); // NOI18N
        cmdCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });

        cmdOK.setText(strings[50]); // NOI18N
        cmdOK.setName(strings[16]); // NOI18N
        cmdOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cmdOKActionPerformed(evt);
            }
        });

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                    .addGap(0, 0, Short.MAX_VALUE)
                    .addComponent(cmdOK)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(cmdCancel))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel3Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(cmdCancel)
                    .addComponent(cmdOK))
        );

        pnlEditor.setBorder(new LineBorder(new Color(153, 153, 153), 3, true));
        pnlEditor.setName(strings[21]); // NOI18N
        pnlEditor.setLayout(new BorderLayout());

        editor.setName(strings[51]); // NOI18N
        pnlEditor.add(editor, strings[46]); // NOI18N

        jPanel4.setName(strings[6]); // NOI18N
        jPanel4.setLayout(new GridBagLayout());

        lblSubject.setText(strings[10]); // NOI18N
        lblSubject.setName(strings[0]); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        jPanel4.add(lblSubject, gridBagConstraints);

        txtSubject.setName(strings[36]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_TRAILING;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        jPanel4.add(txtSubject, gridBagConstraints);

        lblGroups.setText(strings[52]); // NOI18N
        lblGroups.setName(strings[20]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        jPanel4.add(lblGroups, gridBagConstraints);

        cmbGroups.setEditable(false);
        cmbGroups.setName(strings[15]); // NOI18N
        cmbGroups.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                cmbGroupsItemStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_TRAILING;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        jPanel4.add(cmbGroups, gridBagConstraints);

        lblTypes.setText(strings[43]); // NOI18N
        lblTypes.setName(strings[7]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        jPanel4.add(lblTypes, gridBagConstraints);

        cmbDisplayTypes.setModel(new DefaultComboBoxModel<>(new String[] { strings[48], strings[4], strings[37], strings[30] }));
        cmbDisplayTypes.setToolTipText(strings[26]); // NOI18N
        cmbDisplayTypes.setName(strings[17]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_TRAILING;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        jPanel4.add(cmbDisplayTypes, gridBagConstraints);

        jSeparator1.setName(strings[28]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        jPanel4.add(jSeparator1, gridBagConstraints);

        lblStart.setText(strings[31]); // NOI18N
        lblStart.setName(strings[40]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        jPanel4.add(lblStart, gridBagConstraints);

        lblEnd.setText(strings[22]); // NOI18N
        lblEnd.setName(strings[5]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_LEADING;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        jPanel4.add(lblEnd, gridBagConstraints);

        cmbStartDate.setName(strings[35]); // NOI18N
        cmbStartDate.setShowNoneButton(false);
        cmbStartDate.setTimeDisplayed(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 200;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_TRAILING;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        jPanel4.add(cmbStartDate, gridBagConstraints);

        cmbEndDate.setName(strings[11]); // NOI18N
        cmbEndDate.setTimeDisplayed(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 200;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_TRAILING;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        jPanel4.add(cmbEndDate, gridBagConstraints);

        lblCreatedOn.setText(strings[9]); // NOI18N
        lblCreatedOn.setName(strings[3]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_TRAILING;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 10, 5, 0);
        jPanel4.add(lblCreatedOn, gridBagConstraints);

        lblCreatedOnValue.setText(""); // NOI18N
        lblCreatedOnValue.setName(strings[18]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_TRAILING;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        jPanel4.add(lblCreatedOnValue, gridBagConstraints);

        lblCreatedBy.setText(strings[19]); // NOI18N
        lblCreatedBy.setName(strings[47]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_TRAILING;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 10, 5, 0);
        jPanel4.add(lblCreatedBy, gridBagConstraints);

        lblCreatedByValue.setText(""); // NOI18N
        lblCreatedByValue.setName(strings[24]); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.BASELINE_TRAILING;
        gridBagConstraints.insets = new Insets(0, 5, 5, 0);
        jPanel4.add(lblCreatedByValue, gridBagConstraints);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, 503, Short.MAX_VALUE)
                        .addComponent(pnlEditor, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                        .addComponent(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(pnlEditor, GroupLayout.DEFAULT_SIZE, 247, Short.MAX_VALUE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

private void cmbGroupsItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_cmbGroupsItemStateChanged
    
    if(evt.getItem() == null)
        return;

    if (!evt.getItem().getClass().equals(new Object[]{}.getClass()))
        return;
    
    if (evt.getStateChange() == ItemEvent.DESELECTED) {
        //Need to check that we didn't de-select the groups that cannot be removed
        Object[] items = (Object[]) evt.getItem();
        Object[] selected = cmbGroups.getSelectedObjects();
        if(items.length < selected.length) {
            //The selection grew, so nothing was removed
            return;
        }
        
        for(Group g : nonRemovableGroups) {
            boolean wasOK = false;
            for(int i=0;i<selected.length;i++) {
                if ( g == selected[i] ) {
                    wasOK = true;
                    break;
                }
            }
            
            if(!wasOK) {
                cmbGroups.setSelectedObjects( items );                
                JOptionPane.showMessageDialog(this, getTransMsg(strings[33],g.getName()));
                cmbGroups.hidePopup();
                break;
            }            
        }        
    }
}//GEN-LAST:event_cmbGroupsItemStateChanged

private void cmdCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdCancelActionPerformed
    OK = false;
    setVisible(false);
}//GEN-LAST:event_cmdCancelActionPerformed

private void cmdOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdOKActionPerformed
    if(!validateFields())
        return;

    OK = true;
    setVisible(false);
}//GEN-LAST:event_cmdOKActionPerformed


    private ITComboBox cmbDisplayTypes;
    private com.jidesoft.combobox.DateExComboBox cmbEndDate;
    private CustomizedCheckBoxListComboBox cmbGroups;
    private com.jidesoft.combobox.DateExComboBox cmbStartDate;
    private javax.swing.JButton cmdCancel;
    private javax.swing.JButton cmdOK;
    private net.atlanticbb.tantlinger.shef.HTMLEditorPane editor;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JSeparator jSeparator1;
    private javax.swing.JLabel lblCreatedBy;
    private javax.swing.JLabel lblCreatedByValue;
    private javax.swing.JLabel lblCreatedOn;
    private javax.swing.JLabel lblCreatedOnValue;
    private javax.swing.JLabel lblEnd;
    private javax.swing.JLabel lblGroups;
    private javax.swing.JLabel lblStart;
    private javax.swing.JLabel lblSubject;
    private javax.swing.JLabel lblTypes;
    private javax.swing.JPanel pnlEditor;
    private javax.swing.JTextField txtSubject;
    // End of variables declaration//GEN-END:variables

}
