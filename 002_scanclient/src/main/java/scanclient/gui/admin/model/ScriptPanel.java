package scanclient.gui.admin.model;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ImporterTopLevel;
import org.syntax.jedit.JEditTextArea;
import org.syntax.jedit.SyntaxDocument;
import org.syntax.jedit.tokenmarker.JavaScriptTokenMarker;
import org.syntax.jedit.tokenmarker.TeXTokenMarker;

import scanclient.AppConfig;
import scanclient.gui.theme.GuiTheme;
import scanclient.gui.theme.ThemableComponent;
import scanclient.gui.utils.EnhancedJEditTextArea;
import scanclient.gui.utils.JSONTokenMarker;
import scanclient.script.run.IndexingScriptingRuntime;

import daltetec.gui.components.BasePanel;
import daltetec.gui.components.PanelEx;
import daltetec.gui.utils.ComponentUtils;
import daltetec.gui.utils.SwingUtils;
import daltetec.scripting.EnhancedWrapFactory;

/**
 * Panel for editing and running scripts
 */
public class ScriptPanel extends PanelEx implements ThemableComponent{
    private static final String[] STRINGS;

    // Decodes the string table
    static {
        String[] decoded = new String[22];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0004';
        int pos = -1;
        outer:
        while (true) {
            int key = 97;
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    int mask;
                    switch (k % 7) {
                        case 0:
                            mask = 94;
                            break;
                        case 1:
                            mask = 252;
                            break;
                        case 2:
                            mask = 147;
                            break;
                        case 3:
                            mask = 253;
                            break;
                        case 4:
                            mask = 228;
                            break;
                        case 5:
                            mask = 100;
                            break;
                        default:
                            mask = 251;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(pos);
                            break;
                        }
                        STRINGS = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(pos);
                            continue outer;
                        }
                        packed = "";
                        packedLength = ""
                                .length();
                        chunkLength = '\n';
                        pos = -1;
                        break;
                }
                key = 50;
                pos++;
                chunk = packed.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
    }

    /**
     * Initializes the panel
     */
    public ScriptPanel() {
        initComponents();
        jedit.setDocument(new SyntaxDocument());
        jedit.setTokenMarker(new JavaScriptTokenMarker());
        jedit.getPainter().setFont(new Font(STRINGS[12], Font.PLAIN, SwingUtils.getDefaultFontSizeForScreenResolution()));
        jedit.requestFocusInWindow();
        jedit.getPainter().setLineHighlightColor(new Color(0xFF, 0xFF, 0xB7));
        jedit.addCaretListener(new CaretListener(){
            private static final String caretLabel;

            // Decodes the separator between line and column
            static {
                char[] chars = "".toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    int mask;
                    switch (k % 7) {
                        case 0:
                            mask = 111;
                            break;
                        case 1:
                            mask = 65;
                            break;
                        case 2:
                            mask = 12;
                            break;
                        case 3:
                            mask = 130;
                            break;
                        case 4:
                            mask = 249;
                            break;
                        case 5:
                            mask = 223;
                            break;
                        default:
                            mask = 230;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (204 ^ mask));
                }
                caretLabel = new String(chars).intern();
            }

            @Override
            public void caretUpdate(CaretEvent e) {
                int line = jedit.getCaretLine();
                int lineStart = jedit.getLineStartOffset(line);
                int caret = jedit.getCaretPosition() - lineStart;
                lblCursor.setText((line+1) + caretLabel + (caret+1));
            }
        });

        jedit.getDocument().addDocumentListener(new DocumentListener(){
            @Override
            public void insertUpdate(DocumentEvent e) {
                changed();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                changed();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                changed();
            }
        });

        jedit.getInputHandler().addKeyBinding(STRINGS[8], new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                runMain();
            }
        });
    }

    /**
     * Applies theme
     * @param theme Theme
     */
    @Override
    public void applyTheme(GuiTheme theme){
        ((BasePanel) statusPnl).setBackgroundPainter(theme.getStatusBarPainter());
        for(Component c : (List<Component>) (List) ComponentUtils.getAllContainedComponents(statusPnl)){
            if(!(c instanceof JSeparator)) {
                if(c instanceof JComponent)
                    ((JComponent) c).setForeground(theme.getStatusBarForeground());
            }
        }
        theme.setupToolbarButtons(statusPnl);
        if(getBorder() instanceof LineBorder){
            setBorder(BorderFactory.createLineBorder(theme.getStatusBarBackground(), 2));
        }
    }

    /**
     * Checks the script
     */
    private void changed(){
        try{
            String text = jedit.getText();
            cmdRunMain.setEnabled(!text.isEmpty());
            Context jsScriptContext = Context.enter();
            jsScriptContext.setWrapFactory(new EnhancedWrapFactory());
            new ImporterTopLevel(jsScriptContext);
            try {
                jsScriptContext.compileString(text, "", 1, null);
                lblMsg.setText(getTransMsg(STRINGS[3], new Object[0]));
            } catch (Exception ex) {
                lblMsg.setText(ex.getMessage());
            }
        }finally{
           Context.exit();
        }
    }

    /**
     * Sets the script
     * @param script Script
     */
    public void setScript(String script){
        if (script != null) {
            jedit.setText(script);
            jedit.setCaretPosition(0);
            cmdRunMain.setEnabled(true);
        }
        else {
            cmdRunMain.setEnabled(false);
            jedit.setText("");
        }
    }

    /**
     * Returns the current value of script
     * @return script
     */
    public String getScript(){
        return jedit.getText();
    }

    /**
     * Deletes the script
     */
    public void deleteScript(){
        jedit.setText("");
    }

    /**
     * Applies JSON token marker
     */
    public void applyJsonTokenMarker(){
        jedit.setTokenMarker(new JSONTokenMarker());
    }

    /**
     * Applies default token marker
     */
    public void applyDefaultTokenMarker(){
        jedit.setTokenMarker(new TeXTokenMarker());
    }

    /**
     * Hides status panel
     */
    public void hideStatusPanel(){
        statusPnl.setVisible(false);
    }

    /**
     * Run the script
     */
    @Action
    public void runMain(){
        AppConfig.prepareScriptRun();
        try{
            String menuScript = jedit.getText();
            Context jsScriptContext = Context.enter();
            jsScriptContext.setWrapFactory(new EnhancedWrapFactory());
            ImporterTopLevel global = new ImporterTopLevel(jsScriptContext);
            try {
                IndexingScriptingRuntime menuRuntime = new IndexingScriptingRuntime(null, global, AppConfig.getGlobalScript(), menuScript);
                menuRuntime.put(STRINGS[18], SwingUtilities.getWindowAncestor(this));
                menuRuntime.eval();
                menuRuntime.call(STRINGS[0]);
                lblMsg.setText(getTransMsg(STRINGS[3], new Object[0]));
            } catch (Exception ex) {
                lblMsg.setText(ex.getMessage());
                Logger.getLogger(STRINGS[6]).error(STRINGS[2] + ex.getMessage(), ex);
            }
        }finally{
            Context.exit();
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        statusPnl = new BasePanel();
        lblMsg = new JLabel();
        jPanel2 = new JPanel();
        jSeparator1 = new JSeparator();
        lblCursor = new JLabel();
        jSeparator2 = new JSeparator();
        cmdRunMain = new JButton();
        jedit = new EnhancedJEditTextArea();

        setBackground(new Color(255, 255, 255));
        setBorder(BorderFactory.createLineBorder(new Color(0, 153, 255)));
        setMinimumSize(new Dimension(100, 100));
        setLayout(new BorderLayout());

        statusPnl.setBackground(new Color(0, 153, 255));
        statusPnl.setBorder(BorderFactory.createEmptyBorder(2, 2, 1, 2));
        statusPnl.setForeground(new Color(0, 153, 255));
        statusPnl.setName(STRINGS[13]);
        statusPnl.setLayout(new BorderLayout());

        lblMsg.setForeground(new Color(255, 255, 255));
        lblMsg.setText(STRINGS[20]);
        lblMsg.setName(STRINGS[4]);
        statusPnl.add(lblMsg, STRINGS[15]);

        jPanel2.setName(STRINGS[7]);
        jPanel2.setOpaque(false);
        jPanel2.setLayout(new FlowLayout(FlowLayout.CENTER, 4, 0));

        jSeparator1.setForeground(new Color(255, 255, 255));
        jSeparator1.setOrientation(SwingConstants.VERTICAL);
        jSeparator1.setMaximumSize(new Dimension(2, 8));
        jSeparator1.setMinimumSize(new Dimension(2, 8));
        jSeparator1.setName(STRINGS[10]);
        jSeparator1.setOpaque(true);
        jSeparator1.setPreferredSize(new Dimension(1, 16));
        jPanel2.add(jSeparator1);

        lblCursor.setForeground(new Color(255, 255, 255));
        lblCursor.setHorizontalAlignment(SwingConstants.CENTER);
        lblCursor.setText(STRINGS[11]);
        lblCursor.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        lblCursor.setName(STRINGS[5]);
        jPanel2.add(lblCursor);

        jSeparator2.setForeground(new Color(255, 255, 255));
        jSeparator2.setOrientation(SwingConstants.VERTICAL);
        jSeparator2.setMaximumSize(new Dimension(2, 8));
        jSeparator2.setMinimumSize(new Dimension(2, 8));
        jSeparator2.setName(STRINGS[9]);
        jSeparator2.setOpaque(true);
        jSeparator2.setPreferredSize(new Dimension(1, 16));
        jPanel2.add(jSeparator2);

        ActionMap actionMap = Application.getInstance().getContext().getActionMap(ScriptPanel.class, this);
        cmdRunMain.setAction(actionMap.get(STRINGS[14])); // NOI18N
        cmdRunMain.setForeground(new Color(255, 255, 255));
        cmdRunMain.setText(STRINGS[21]);
        cmdRunMain.setBorder(null);
        cmdRunMain.setBorderPainted(false);
        cmdRunMain.setContentAreaFilled(false);
        cmdRunMain.setFocusPainted(false);
        cmdRunMain.setFocusable(false);
        cmdRunMain.setName(STRINGS[17]);
        jPanel2.add(cmdRunMain);

        statusPnl.add(jPanel2, STRINGS[1]);

        add(statusPnl, STRINGS[19]);

        jedit.setForeground(new Color(227, 227, 227));
        jedit.setName(STRINGS[16]);
        jedit.setPreferredSize(new Dimension(20, 20));
        add(jedit, STRINGS[15]);
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton cmdRunMain;
    private JPanel jPanel2;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JEditTextArea jedit;
    private JLabel lblCursor;
    private JLabel lblMsg;
    private JPanel statusPnl;
    // End of variables declaration//GEN-END:variables
}
