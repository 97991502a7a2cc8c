/*
 * Shows one ErrorInfo as a dialog: a warning or error icon, the basic message in a read-only
 * editor pane, and a collapsible details area. The details area holds either the supplied detailed
 * text or an HTML report built from the exception chain. Construction builds the GroupLayout,
 * configures both panes and translates labels. Callers then pass data through setErrorInfo. The
 * Details button resizes the window around the details area, and copying goes through a transfer
 * handler that takes the selection or, with nothing selected, the whole report.
 */
package daltetec.gui.components;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTMLEditorKit;

import scanclient.util.HtmlEncoder;
import scanclient.util.translate.R2LUtils;

import daltetec.gui.utils.ErrorInfo;
import daltetec.gui.utils.ErrorLevel;
import daltetec.gui.utils.SwingUtils;

public class ErrorHandlerDialog extends DialogEx {

    /**
     * Base height of the details area at scale 1. It is multiplied by the screen resolution factor
     * both for the scroll pane's preferred size and when setDetailsVisible re-expands the window,
     * so a factor of 1.5 gives 750.
     */
    private int DEFAULT_HEIGHT = 500;
    /**
     * Base preferred width of the details scroll pane, scaled the same way: 300 becomes 450 at a
     * factor of 1.5.
     */
    private int PREFERRED_WIDTH = 300;

    /**
     * Creates a new instance of ErrorHandlerDialog
     *
     * @param parent The parent JFrame to display the dialog.
     * @param modal  true to block input to other top level windows when
     *               dialog is shown.
     */
    public ErrorHandlerDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initialize();
    }

    public ErrorHandlerDialog(Window parent, boolean modal) {
        super(parent, modal);
        initialize();
    }

    /**
     * Recomputes the Details label after the inherited translation, because its arrow suffix
     * depends on whether the details area is open.
     */
    @Override
    public void translate() {
        super.translate();
        updateDetailsButton();
    }

    /**
     * Mirrors the dialog for the requested orientation but forces the details pane back to
     * left-to-right, so the indented report keeps its layout in right-to-left languages.
     */
    @Override
    public void applyComponentOrientation(ComponentOrientation orientation) {
        super.applyComponentOrientation(orientation);
        txtErrorDetails.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
    }

    private void updateDetailsButton() {
        // Appends " <<" while the details area is open and " >>" while it is closed.
        String detailsText = getTransMsg("__rc_details") + (pnlDetailsHost.isVisible() ? " <<" : " >>");
        btnDetails.setText(detailsText);
    }

    private void initialize() {
        initComponents();

        // Makes both panes render styled and HTML text with the component's own font and
        // foreground instead of the editor kit's defaults.
        txtErrorMessage.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        txtErrorDetails.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);

        txtErrorMessage.setEditable(false);
        txtErrorMessage.setContentType("text/html");
        // Registers the kits that setErrorMessage switches between when it picks plain or HTML
        // content for each message.
        txtErrorMessage.setEditorKitForContentType("text/plain", new StyledEditorKit());
        txtErrorMessage.setEditorKitForContentType("text/html", new HTMLEditorKit());
        txtErrorMessage.setOpaque(false);
        txtErrorDetails.setContentType("text/html");

        // Copying, including the clipboard button's copy(), goes through DetailsTransferHandler.
        txtErrorDetails.setTransferHandler(new DetailsTransferHandler(txtErrorDetails));

        float dpiFactor = SwingUtils.getScreenResolutionFactor();
        // For example, 300 by 500 at a factor of 1, or 450 by 750 at 1.5.
        txt.setPreferredSize(new Dimension(Math.round(PREFERRED_WIDTH * dpiFactor), Math.round(DEFAULT_HEIGHT * dpiFactor)));

        getRootPane().setDefaultButton(btnClose);

        // Runs last so every component exists, and the Details text is computed from the panel's
        // current visibility.
        translate();
    }

    /**
     * This method is called during construction to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        pnlDetails = new JPanel();
        lblIcon = new JLabel();
        btnDetails = new JButton();
        btnClose = new JButton();
        pnlDetailsHost = new JPanel();
        txt = new JScrollPane();
        txtErrorDetails = new JEditorPane();
        btnClipboard = new JButton();
        txtErrorMessage = new JEditorPane();

        pnlDetails.setName("pnlDetails"); // NOI18N

        GroupLayout pnlDetailsLayout = new GroupLayout(pnlDetails);
        pnlDetails.setLayout(pnlDetailsLayout);
        pnlDetailsLayout.setHorizontalGroup(
                pnlDetailsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 100, Short.MAX_VALUE)
        );
        pnlDetailsLayout.setVerticalGroup(
                pnlDetailsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 100, Short.MAX_VALUE)
        );

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setName("ErrorHandlerDialog"); // NOI18N

        lblIcon.setHorizontalAlignment(SwingConstants.CENTER);
        lblIcon.setName("lblIcon"); // NOI18N

        btnDetails.setText("Details >>");
        btnDetails.setName("btnDetails"); // NOI18N
        btnDetails.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnDetailsActionPerformed(evt);
            }
        });

        btnClose.setText("Close");
        btnClose.setName("btnClose"); // NOI18N
        btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCloseActionPerformed(evt);
            }
        });

        pnlDetailsHost.setName("pnlDetailsHost"); // NOI18N

        txt.setName("txt"); // NOI18N

        txtErrorDetails.setEditable(false);
        txtErrorDetails.setName("txtErrorDetails"); // NOI18N
        txt.setViewportView(txtErrorDetails);

        btnClipboard.setText("Copy to Clipboard");
        btnClipboard.setName("btnClipboard"); // NOI18N
        btnClipboard.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnClipboardActionPerformed(evt);
            }
        });

        GroupLayout pnlDetailsHostLayout = new GroupLayout(pnlDetailsHost);
        pnlDetailsHost.setLayout(pnlDetailsHostLayout);
        pnlDetailsHostLayout.setHorizontalGroup(
                pnlDetailsHostLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(pnlDetailsHostLayout.createSequentialGroup()
                                .addGap(0, 0, Short.MAX_VALUE)
                                .addComponent(btnClipboard)
                        )
                        .addComponent(txt)
        );
        pnlDetailsHostLayout.setVerticalGroup(
                pnlDetailsHostLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(pnlDetailsHostLayout.createSequentialGroup()
                                .addComponent(txt, GroupLayout.DEFAULT_SIZE, 151, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(btnClipboard)
                        )
        );

        txtErrorMessage.setName("txtErrorMessage"); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(lblIcon, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addGap(0, 295, Short.MAX_VALUE)
                                                .addComponent(btnClose)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(btnDetails)
                                        )
                                        .addComponent(txtErrorMessage)
                                        .addComponent(pnlDetailsHost, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                )
                                .addContainerGap()
                        )
        );

        // Close and Details share one width whatever the translated labels are.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{btnClose, btnDetails});

        // The details host is the final row of this vertical sequence, which setDetailsVisible
        // relies on when it trims the window at that panel's top edge.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(txtErrorMessage)
                                        .addComponent(lblIcon, GroupLayout.PREFERRED_SIZE, 66, GroupLayout.PREFERRED_SIZE)
                                )
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(btnDetails)
                                        .addComponent(btnClose)
                                )
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(pnlDetailsHost, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap()
                        )
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * When hiding, the window is cut so the content ends at the details panel's top edge. When
     * showing, that edge is extended by the scaled DEFAULT_HEIGHT. For example, with the panel at
     * y = 120, 30 pixels outside the content pane and a factor of 1, showing gives 120 + 500 + 30
     * = 650 and hiding gives 150. The width is kept in both cases.
     */
    public void setDetailsVisible(boolean visible) {
        /* This is correct if details panel is last*/
        Dimension current = getContentPane().getSize();
        Dimension currentWindowSize = getSize();
        // Height of everything outside the content pane, added back so the content area gets
        // exactly the computed height.
        int chromeHeight = currentWindowSize.height - current.height;
        int detailsYPos = pnlDetailsHost.getY();

        if (!visible) {
            getContentPane().setSize(new Dimension(current.width, detailsYPos));
            setSize(currentWindowSize.width, detailsYPos + chromeHeight);
        } else {
            float dpiFactor = SwingUtils.getScreenResolutionFactor();
            getContentPane().setSize(new Dimension(current.width, detailsYPos + Math.round(DEFAULT_HEIGHT * dpiFactor)));
            setSize(currentWindowSize.width, detailsYPos + Math.round(DEFAULT_HEIGHT * dpiFactor) + chromeHeight);
        }

        // updateDetailsButton reads this visibility, so the label is refreshed only after it
        // changes.
        pnlDetailsHost.setVisible(visible);

        updateDetailsButton();
    }

    private void btnDetailsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnDetailsActionPerformed
        setDetailsVisible(!pnlDetailsHost.isVisible());
    }//GEN-LAST:event_btnDetailsActionPerformed

    private void btnCloseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCloseActionPerformed
        setVisible(false);
        dispose();
    }//GEN-LAST:event_btnCloseActionPerformed

    private void btnClipboardActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnClipboardActionPerformed
        // With no selection, DetailsTransferHandler puts the entire details text on the clipboard.
        this.txtErrorDetails.copy();
    }//GEN-LAST:event_btnClipboardActionPerformed

    /**
     * Looks the icon up in the current look and feel, returning null on any failure so the label
     * shows no icon.
     */
    protected Icon getDefaultErrorIcon() {
        try {
            return UIManager.getIcon("OptionPane.errorIcon");
        } catch (Exception e) {
            return null;
        }
    }

    protected Icon getDefaultWarningIcon() {
        try {
            return UIManager.getIcon("OptionPane.warningIcon");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A FATAL level relabels Close as exit. A level value at or below Level.WARNING's 900 gets the
     * warning icon, and anything higher, such as 1000, gets the error icon. Details prefer the
     * detailed message and fall back to getDetailsAsHTML. If both are null, the details pane keeps
     * its previous text.
     */
    public void setErrorInfo(ErrorInfo errorInfo) {
        if (errorInfo.getErrorLevel() == ErrorLevel.FATAL) {
            btnClose.setText(getTransMsg("__rc_exit"));
        } else {
            btnClose.setText(getTransMsg("__rc_close"));
        }

        Icon icon = null;
        if (errorInfo.getErrorLevel().intValue() <= Level.WARNING.intValue()) {
            icon = getDefaultWarningIcon();
        } else {
            icon = getDefaultErrorIcon();
        }
        lblIcon.setIcon(icon);

        setErrorMessage(errorInfo.getBasicErrorMessage());

        String details = null;

        details = errorInfo.getDetailedErrorMessage();
        if (details == null) {
            details = getDetailsAsHTML(errorInfo);
        }
        setDetails(details);
    }

    private void setDetails(String details) {
        // Null or empty details are ignored.
        if (details != null && !details.equals("")) {
            details = R2LUtils.setAlignDiv(details, this.getComponentOrientation());
            txtErrorDetails.setText(details);
            // Caret 0 scrolls the pane back to the top of the report.
            txtErrorDetails.setCaretPosition(0);
        }
    }

    /**
     * Builds the escaped title, the exception text and the level, followed by one heading and an
     * indented frame list per throwable in the cause chain, outermost first. An exception wrapping
     * an IOException therefore yields two sections. Returns null without an exception.
     */
    protected String getDetailsAsHTML(ErrorInfo errorInfo) {
        if (errorInfo.getErrorException() != null) {

            StringBuffer html = new StringBuffer("<html>");

            html.append("<h2>" + escapeXml(errorInfo.getTitle()) + "</h2>");
            html.append("<HR size='1' noshade>");
            html.append("<div></div>");
            html.append("<b>Message:</b>");
            html.append("<pre>");
            html.append("    " + escapeXml(errorInfo.getErrorException().toString()));
            html.append("</pre>");
            html.append("<b>Level:</b>");
            html.append("<pre>");
            html.append("    " + errorInfo.getErrorLevel());
            html.append("</pre>");
            html.append("<b>Stack Trace:</b>");

            for (Throwable ex = errorInfo.getErrorException(); ex != null; ex = ex.getCause()) {
                html.append("<h4>").append(escapeXml(ex.toString())).append("</h4>");
                html.append("<pre>");
                for (StackTraceElement el : ex.getStackTrace()) {
                    html.append("    " + escapeXml(el.toString()) + "\n");
                }
                html.append("</pre>");
            }
            html.append("</html>");

            return html.toString();
        }
        return null;
    }

    private void setErrorMessage(String errorMessage) {
        // Only text starting with an html tag is rendered as HTML; anything else is shown
        // literally.
        if (BasicHTML.isHTMLString(errorMessage)) {
            txtErrorMessage.setContentType("text/html");
        } else {
            txtErrorMessage.setContentType("text/plain");
        }
        txtErrorMessage.setText(errorMessage);
        // Caps the maximum size at the size measured for this text, so the layout won't stretch
        // the message pane past its content.
        txtErrorMessage.setMaximumSize(txtErrorMessage.getPreferredSize());
        txtErrorMessage.setCaretPosition(0);
    }

    /**
     * Null becomes an empty string, so a missing title yields an empty heading.
     */
    private static String escapeXml(String input) {
        return input != null ? HtmlEncoder.encode(input) : "";
    }

    /**
     * Offers copying only and exports the current selection or, when nothing is selected, the full
     * text.
     */
    private static final class DetailsTransferHandler extends TransferHandler {

        private JTextComponent details;

        private DetailsTransferHandler(JTextComponent details) {
            if (details == null) {
                throw new NullPointerException("detail component cannot be null");
            }
            this.details = details;
        }

        @Override
        protected Transferable createTransferable(JComponent c) {
            String text = details.getSelectedText();
            if (text == null || text.equals("")) {
                // Temporarily selects everything to read the whole text, then clears the selection
                // so the pane isn't left highlighted.
                details.selectAll();
                text = details.getSelectedText();
                details.select(-1, -1);
            }

            return new StringSelection(text);
        }

        @Override
        public int getSourceActions(JComponent c) {
            return COPY;
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnClipboard;
    private JButton btnClose;
    private JButton btnDetails;
    private JLabel lblIcon;
    private JPanel pnlDetails;
    private JPanel pnlDetailsHost;
    private JScrollPane txt;
    private JEditorPane txtErrorDetails;
    private JEditorPane txtErrorMessage;
    // End of variables declaration//GEN-END:variables

}
