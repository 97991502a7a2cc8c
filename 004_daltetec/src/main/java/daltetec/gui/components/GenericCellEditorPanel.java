/*
 * Compact editing panel that pairs a wrapping text area with a small "..." button. Enter in the
 * text area is rebound to notify an optional OnEnterClickedListener instead of inserting a line
 * break. Button clicks go to whatever ActionListeners callers add. The caret returns to the start
 * each time the text area gains focus, and setText and getText read and write the text area
 * directly.
 */
package daltetec.gui.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;

public class GenericCellEditorPanel extends JPanel {

    /**
     * Optional; while it is null, pressing Enter does nothing at all, since its binding no longer
     * inserts a newline.
     */
    private OnEnterClickedListener onEnterClickedListener;

    /**
     * Creates new form GenericCellEditorPanel
     */
    public GenericCellEditorPanel() {
        initComponents();

        KeyStroke enterStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        final InputMap inputMap = txtField.getInputMap(JComponent.WHEN_FOCUSED);
        final ActionMap actionMap = txtField.getActionMap();

        // Binds Enter, while the text area has focus, to an action keyed by the keystroke's string
        // form. This replaces the text area's usual line-break action.
        inputMap.put(enterStroke, enterStroke.toString());
        actionMap.put(enterStroke.toString(), new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (onEnterClickedListener != null) {
                    onEnterClickedListener.onEnterClicked();
                }
            }
        });

        // Move the caret to the start when focus is gained
        txtField.addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent fe) {
                // With vertical scrolling disabled, this keeps the beginning of long text in view.
                txtField.setCaretPosition(0);
            }

            @Override
            public void focusLost(FocusEvent fe) {

            }
        });
    }

    /**
     * These listeners see only button clicks; Enter is reported through OnEnterClickedListener
     * instead.
     */
    public void addActionListener(ActionListener l) {
        btnOpenDialog.addActionListener(l);
    }

    public void setText(String s) {
        txtField.setText(s);
    }

    public String getText() {
        return txtField.getText();
    }

    public void setOnEnterClickedListener(OnEnterClickedListener l) {
        this.onEnterClickedListener = l;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        txtField = new JTextArea();
        btnOpenDialog = new JButton();

        setLayout(new GridBagLayout());

        jScrollPane1.setBackground(new Color(255, 255, 255));
        jScrollPane1.setBorder(null);
        // No vertical scrollbar is shown, even when wrapped text exceeds the five visible rows.
        jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        jScrollPane1.setAutoscrolls(true);
        jScrollPane1.setName("jScrollPane1"); // NOI18N

        txtField.setColumns(20);
        txtField.setLineWrap(true);
        txtField.setRows(5);
        txtField.setTabSize(4);
        txtField.setToolTipText("");
        txtField.setBorder(null);
        txtField.setName("txtField"); // NOI18N
        jScrollPane1.setViewportView(txtField);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // The text cell fills its area and takes all extra width through weightx 1.0, with 174
        // pixels of internal horizontal padding.
        gridBagConstraints.ipadx = 174;
        gridBagConstraints.ipady = 4;
        gridBagConstraints.weightx = 1.0;
        add(jScrollPane1, gridBagConstraints);

        btnOpenDialog.setBackground(new Color(255, 255, 255));
        btnOpenDialog.setText("...");
        btnOpenDialog.setBorder(null);
        btnOpenDialog.setBorderPainted(false);
        btnOpenDialog.setMaximumSize(new Dimension(45, 16));
        btnOpenDialog.setMinimumSize(new Dimension(45, 16));
        btnOpenDialog.setName("btnOpenDialog"); // NOI18N
        btnOpenDialog.setPreferredSize(new Dimension(45, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // Negative padding shrinks the fixed 45 by 16 button to about 20 pixels wide, while ipady
        // adds 4 to its height, giving 20.
        gridBagConstraints.ipadx = -25;
        gridBagConstraints.ipady = 4;
        add(btnOpenDialog, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnOpenDialog;
    private JScrollPane jScrollPane1;
    private JTextArea txtField;
    // End of variables declaration//GEN-END:variables

    public interface OnEnterClickedListener {

        /**
         * Called from the Enter key action with no arguments, on the thread that dispatches the
         * key event.
         */
        void onEnterClicked();
    }
    
}
