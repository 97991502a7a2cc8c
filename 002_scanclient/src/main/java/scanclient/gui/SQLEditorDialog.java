/*
 * Shows a dialog where the user edits an SQL query with PL/SQL syntax highlighting, checks it
 * against a data source, and accepts or cancels it. Callers construct it, call init with the data
 * source, the index fields and the starting text, show it, then read OK, getQuery and, for
 * callable statements, getColumnLabelsForCallableStatement. Validation trims the text, asks for
 * values of colon-prefixed parameters in callable statements, binds every field name to null and
 * runs the query through the server connection. All resource keys and component names come from a
 * string table filled once in the static initializer.
 */
package scanclient.gui;

import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.syntax.jedit.JEditTextArea;
import org.syntax.jedit.tokenmarker.PLSQLTokenMarker;

import scanclient.AppConfig;
import scanclient.gui.utils.EnhancedJEditTextArea;
import scanclient.gui.utils.ErrorHandler;
import scanclient.model.DataSourceDef;
import scanclient.model.index.Field;

import daltetec.gui.components.DialogEx;

/**
 * Modal or modeless editor dialog; hiding it rather than disposing keeps the text area alive, so
 * getQuery and OK can still be read after the user closes it with OK or Cancel.
 */
public class SQLEditorDialog extends DialogEx {

    public SQLEditorDialog(Window parent, boolean modal) {
        super(parent, modal);
        // initComponents must run first because it creates jedit and cmdHelp, which the following
        // lines configure.
        initComponents();
        translate();
        
        // The PL/SQL token marker drives syntax colouring, and the editor font comes from the
        // application configuration rather than the look and feel.
        jedit.setTokenMarker(new PLSQLTokenMarker());
        jedit.getPainter().setFont(AppConfig.getEditorFont());
        cmdHelp.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }
   
    /**
     * Must be called before the user can press Validate or OK, because validateSql iterates fields
     * and passes dataSource to the server connection.
     */
    public void init(DataSourceDef dataSource, List<Field> fields, String query) {
        this.dataSource = dataSource;

        this.fields = fields;
        jedit.setText(query);
        // Moving the caret to 0 makes the editor open scrolled to the start of the loaded query
        // instead of its end.
        jedit.setCaretPosition(0);
    }
    
    /**
     * Returns the raw editor text, untrimmed and without any parameter values typed during
     * validation.
     */
    public String getQuery() {
        return jedit.getText();
    }
    private void initComponents() {
        lblMessage = new JLabel();
        jPanel1 = new JPanel();
        cmdValidate = new JButton();
        cmdOK = new JButton();
        cmdCancel = new JButton();
        cmdHelp = new JButton();
        cmdHelpSP = new JButton();
        jedit = new EnhancedJEditTextArea();
        
        //======== this ========
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // The resource map is looked up for this class, so titles, labels, button texts and the
        // border colour are all read from its resources using keys from stringTable.
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(SQLEditorDialog.class);
        setTitle(resourceMap.getString(stringTable[26])); // NOI18N
        setName(stringTable[16]); // NOI18N
        
        //---- lblMessage ----
        lblMessage.setText(resourceMap.getString(stringTable[7])); // NOI18N
        lblMessage.setName(stringTable[31]); // NOI18N
        
        //======== jPanel1 ========
        jPanel1.setName(stringTable[14]); // NOI18N
        
        //---- cmdValidate ----
        cmdValidate.setText(resourceMap.getString(stringTable[15])); // NOI18N
        cmdValidate.setName(stringTable[13]); // NOI18N
        cmdValidate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cmdValidateActionPerformed(e);
            }
        });
        
        //---- cmdOK ----
        cmdOK.setText(resourceMap.getString(stringTable[18])); // NOI18N
        cmdOK.setName(stringTable[25]); // NOI18N
        cmdOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cmdOKActionPerformed(e);
            }
        });
        
        //---- cmdCancel ----
        cmdCancel.setText(resourceMap.getString(stringTable[4])); // NOI18N
        cmdCancel.setName(stringTable[10]); // NOI18N
        cmdCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cmdCancelActionPerformed(e);
            }
        });
        
        //---- cmdHelp ----
        cmdHelp.setText(resourceMap.getString(stringTable[2])); // NOI18N
        // The two help buttons have no border, fill or focus ring so they render as plain
        // clickable text; cmdHelp gets its hand cursor in the constructor.
        cmdHelp.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        cmdHelp.setBorderPainted(false);
        cmdHelp.setContentAreaFilled(false);
        cmdHelp.setFocusPainted(false);
        cmdHelp.setName(stringTable[17]); // NOI18N
        cmdHelp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cmdHelpActionPerformed(e);
            }
        });
        
        //---- cmdHelpSP ----
        cmdHelpSP.setText(resourceMap.getString(stringTable[11])); // NOI18N
        cmdHelpSP.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        cmdHelpSP.setBorderPainted(false);
        cmdHelpSP.setContentAreaFilled(false);
        cmdHelpSP.setFocusPainted(false);
        cmdHelpSP.setName(stringTable[1]); // NOI18N
        cmdHelpSP.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cmdHelpSPActionPerformed(e);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Validate and the two help buttons sit on the left; the flexible gap (84 preferred,
        // unbounded maximum) pushes OK and Cancel to the right edge as the dialog widens.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup()
                .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                    .addComponent(cmdValidate)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(cmdHelp, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(cmdHelpSP, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 84, Short.MAX_VALUE)
                    .addComponent(cmdOK)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(cmdCancel))
        );
        // Baseline alignment keeps all five button labels on one text line even though the help
        // buttons have a different border.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup()
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(cmdCancel)
                        .addComponent(cmdOK)
                        .addComponent(cmdValidate)
                        .addComponent(cmdHelp, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(cmdHelpSP, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap())
        );
        
        //---- jedit ----
        jedit.setBorder(BorderFactory.createLineBorder(resourceMap.getColor(stringTable[21]))); // NOI18N
        jedit.setName(stringTable[3]); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The label row has a fixed 71 pixel trailing gap, while the editor and the button panel
        // share one trailing column and stretch to the full width.
        layout.setHorizontalGroup(
            layout.createParallelGroup()
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup()
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(lblMessage)
                            .addGap(71, 71, 71))
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup()
                                .addComponent(jedit, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                                .addComponent(jPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addContainerGap()))
                )
        );
        // The editor prefers 196 pixels of height and takes all extra vertical space; the button
        // panel stays at its preferred height.
        layout.setVerticalGroup(
            layout.createParallelGroup()
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(lblMessage)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jedit, GroupLayout.PREFERRED_SIZE, 196, Short.MAX_VALUE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        pack();
    }

    private void cmdValidateActionPerformed(ActionEvent e) {
       validateSql();
    }
    
    /**
     * Accepts only non-empty text; if validation fails the user is asked whether to keep the query
     * anyway.
     */
    private void cmdOKActionPerformed(ActionEvent e) {
       String query = jedit.getText().trim();
       
       // An empty or whitespace-only query is rejected here with a message, and OK stays
       // unchanged, so validateSql is never reached with empty text from this path.
       if(query.isEmpty()) {
            JOptionPane.showMessageDialog(SQLEditorDialog.this,
                    getTransMsg(stringTable[30]));
            return;
       }
       
       if(!validateSql()) {
           int action = JOptionPane.showOptionDialog(
                this,
                getTransMsg(stringTable[5]),
                getTransMsg(stringTable[0]), 
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                getTransArr(stringTable[28], 2),
                getTransMsg(stringTable[9]));
        
            // Only an explicit No keeps the dialog open; Yes, or closing the option dialog (which
            // returns CLOSED_OPTION), falls through and accepts the unvalidated query.
            if(action == JOptionPane.NO_OPTION)
                return;
       }
       
       // OK is set before hiding so that the caller, whose modal setVisible(true) call returns
       // once the dialog is hidden, sees the final choice.
       this.OK = true;
       setVisible(false);
    }

    private void cmdCancelActionPerformed(ActionEvent e) {
       // Cancel only clears the flag and hides; the edited text remains in jedit and is still
       // returned by getQuery.
       this.OK = false;
       setVisible(false);
    }

    private void cmdHelpActionPerformed(ActionEvent e) {
        JOptionPane.showMessageDialog(SQLEditorDialog.this, getTransMsg(stringTable[24]));
    }

    private void cmdHelpSPActionPerformed(ActionEvent e) {
        JOptionPane.showMessageDialog(SQLEditorDialog.this, getTransMsg(stringTable[27]));
    }
    
    /**
     * Returns true only when the server executed the query without throwing; every failure path
     * has already shown a message to the user.
     */
    private boolean validateSql() {
       
        String query = jedit.getText().trim();
        
        if(query.isEmpty()) {
            JOptionPane.showMessageDialog(SQLEditorDialog.this,
                    getTransMsg(stringTable[30]));
           return false;
        }        
        
        // Each field name is bound to null so named parameters that match index fields can be
        // bound without real values during the check.
        Map<String, Object> bindings = new HashMap<String, Object>();
        
        for(Field field : fields)
          bindings.put(field.getName(), null);  
              
        try {
            // Parameter substitution happens only for this check; the edited text itself is not
            // changed, so the prompts appear again on every validation.
            query = replaceParamsForCallableStatement(query);
                
            // The query is actually executed on the server, so validating a statement runs it with
            // whatever side effects it has.
            List res = AppConfig.getServerConnection().executeQueries(dataSource, query, bindings, null);
              
            // For a callable statement the first element of the result is taken as the list of its
            // column labels; other queries leave queryColumnLabels as it was.
            if(isCallableStatement(query) && res.size() > 0) {
               queryColumnLabels = (List<String>) res.get(0);
               logger.debug(stringTable[22] + queryColumnLabels);
            }

            JOptionPane.showMessageDialog(SQLEditorDialog.this,
                                          getTransMsg(stringTable[29]),
                                          getTransMsg(stringTable[19]),
                                          JOptionPane.INFORMATION_MESSAGE);
            return true;
        } catch (Exception e) {
            ErrorHandler.handleError(SQLEditorDialog.this,
                    getTransMsg(stringTable[8]), e);
            return false;
        }
    }
    
    /**
     * Package-private; non-callable text is returned unchanged without prompting.
     */
    String replaceParamsForCallableStatement(String query) {
        
        if(!isCallableStatement(query))
            return query;
        
        // The first item is never treated as a parameter, since the loop starts at index 1.
        String[] items = query.split(stringTable[23]);

        for(int i = 1; i < items.length; i++) { 
           String param = items[i].trim();
           
           // Only items whose trimmed text starts with ':' are prompted for; the typed value
           // replaces the whole item as entered, without trimming.
           if(param.length() > 0 && param.charAt(0) == ':') {
               String value = JOptionPane.showInputDialog(
                        getTransMsg(stringTable[20], param));
               
               // Cancelling any prompt abandons all substitutions and returns the original query,
               // even if earlier parameters were already answered.
               if(value == null)
                   return query;
               
               items[i] = value;
           }
        }
        
        // Items are rejoined with line breaks whatever the split separator was; for example items
        // "X", " :a", "b" with 5 typed for :a give "X\n5\nb".
        StringBuffer query2 = new StringBuffer();
 
        for(String item : items)
                query2.append(item + "\n");
           
        // drop the trailing line break
        if(query2.length() > 0)
                query2.delete(query2.length() - 1, query2.length());
        return query2.toString();
    }
    
    /**
     * Both prefixes are compared against the trimmed text and are case-sensitive, so a lowercase
     * variant is not treated as callable.
     */
    private boolean isCallableStatement(String query) {
       return query.trim().startsWith(stringTable[6]) ||
              query.trim().startsWith(stringTable[12]);
    }

    /**
     * Null until a successful validation of a callable statement with a non-empty result, and it
     * keeps the labels from the last such validation.
     */
    public List<String> getColumnLabelsForCallableStatement() {
        return queryColumnLabels;
    }
  
    private static Logger logger;
    private List<Field> fields;
    private DataSourceDef dataSource;
    /**
     * Public flag read by the caller after the dialog closes: true only after OK was accepted,
     * false after Cancel or when never confirmed.
     */
    public boolean OK = false;
    private List<String> queryColumnLabels = null;
    
    private static final String[] stringTable;
  
    // Decodes the packed string table: two blocks, each a sequence of length-prefixed chunks.
    private static String[] decrypt() {
        
        // The table has 32 slots, so every stringTable index used in this class lies between 0 and
        // 31.
        String[] decrypted = new String[32];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\f';
        int pos = -1;
        int seed = 23;
        
        while(true)
        {
            pos++;
            char[] ca = packed.substring(pos, pos + chunkLength).toCharArray();
            
            for(int n = 0; n < ca.length; n++)
            {
                int xorByte;

                // The key byte cycles with the character's position modulo 7 and is combined with
                // the current block's seed before the XOR.
                switch(n % 7)
                {
                    case 0: xorByte = 97;
                        break;
                    case 1: xorByte = 185;
                        break;
                    case 2: xorByte = 104;
                        break;
                    case 3: xorByte = 233;
                        break;
                    case 4: xorByte = 156;
                        break;
                    case 5: xorByte = 209;
                        break;
                    default: xorByte = 229;
                        break;
                }
                
                ca[n] = (char)(ca[n] ^ (seed ^ xorByte));
            }

            // Interning makes equal entries share one String instance.
            decrypted[count++] = new String(ca).intern();
            
            pos += chunkLength;
            
            // The character right after a chunk holds the length of the next chunk in the same
            // block.
            if(pos < packedLength)
            {
                chunkLength = packed.charAt(pos);
                continue;
            }
            
            // The second block uses a different seed, so reaching the end while that seed is
            // active ends the loop.
            if(seed == 182)
                break;
            
            packed = "";
            packedLength = "".length();
            chunkLength = '\r';
            pos = -1;
            seed = 182;
        }
        
        return decrypted;
    }

    private JLabel lblMessage;
    private JPanel jPanel1;
    private JButton cmdValidate;
    private JButton cmdOK;
    private JButton cmdCancel;
    private JButton cmdHelp;
    private JButton cmdHelpSP;
    private JEditTextArea jedit;

    static {
        // Filled in the static initializer so the table exists before any constructor calls
        // initComponents, which indexes it heavily.
        stringTable = decrypt();
        logger = Logger.getLogger(SQLEditorDialog.class);
    }
}
