/*
 * Swing panel that shows launcher progress as a name label, logo, progress bar and wrapping status
 * text, stacked top to bottom. The public constructor builds the components, stores the message
 * bundle, then adjusts them. init then applies colours, the logo and window icons from the update
 * settings. Callers drive the panel through setStatus, whose text is translated by xlate and the
 * bundle, and through setProgress, which formats a percentage and a remaining time. Both repaint
 * at once and do nothing when the display would not change.
 */
package com.miriria.launch;

import com.samskivert.text.MessageUtil;
import com.samskivert.util.StringUtil;
import com.miriria.launch.util.ImageUtil;
import standin.getdown.Log;
import com.threerings.getdown.data.Application;
import com.threerings.getdown.launcher.RotatingBackgrounds;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.plaf.basic.BasicProgressBarUI;

public class StatusPane extends JPanel
{
    /**
     * Leaves every component and _msgs null, so the getters return null until something assigns
     * them.
     */
    protected StatusPane () {
    }

    public StatusPane (ResourceBundle messages) {
        // The components must exist before afterConstructor touches them, so initComponents runs
        // first.
        initComponents ();
        this._msgs = messages;
        afterConstructor ();
    }

    /**
     * A secondary initialization method so that we can load the layout and then initialize some
     * pieces of it.
     */
    protected void afterConstructor () {
        // Clears the placeholder text set by initComponents, so the label shows only an icon.
        getLblLogo ().setText ("");
        // Finds the scroll pane that wraps the status text by walking up the component tree. It
        // and its viewport are made transparent so the panel behind shows through the text.
        JScrollPane scroll = (JScrollPane) SwingUtilities.getAncestorOfClass (JScrollPane.class,
                getTxtStatus ());
        scroll.setOpaque (false);
        scroll.getViewport ().setOpaque (false);
        // The bar stays hidden until setStatus is called with bar false.
        getPrg ().setVisible (false);

        /* set double buffering off for the progress bar and the status text */
        getPrg ().setDoubleBuffered (false);
        getTxtStatus ().setDoubleBuffered (false);
    }

    public void init (Application.UpdateInterface updateInterface, final RotatingBackgrounds bg, final Image ii) {

        // Only the first background image is used, as a still logo; with no backgrounds the label
        // stays empty.
        if (bg != null && bg.getImage (0) != null) {
            getLblLogo ().setIcon (new ImageIcon (bg.getImage (0)));
        }

        // In BasicProgressBarUI the selection foreground colours the text drawn over the filled
        // part and the selection background colours the text over the empty part. The percentage
        // therefore reads white on the fill and in the fill colour elsewhere.
        getPrg ().setUI (new javax.swing.plaf.basic.BasicProgressBarUI () {
            @Override
            protected final Color getSelectionForeground () {
                return Color.white;
            }

            @Override
            protected final Color getSelectionBackground () {
                return updateInterface.progressBar;
            }
        });
        getPrg ().setForeground (updateInterface.progressBar);
        getTxtStatus ().setForeground (updateInterface.statusText);
        getLblName ().setText (updateInterface.name);
        getLblName ().setForeground (updateInterface.progressBar);

        // Lays out and paints synchronously instead of queuing a repaint, so the new colours show
        // at once.
        validate ();
        paintImmediately (getBounds ());

        try {
            final JFrame jf;
            // Icons are set only when the pane already sits inside a JFrame; if init is called
            // before the pane is added, the frame keeps its default icon.
            if ((jf = (JFrame) SwingUtilities.getAncestorOfClass (JFrame.class, this)) != null) {

                // Several sizes let the platform choose the best match for each place it shows the
                // window icon.
                List<BufferedImage> icons = new ArrayList<BufferedImage> ();
                icons.add (ImageUtil.getImage ("/com/miriria/launch/resources/download-icon16.png"));
                icons.add (ImageUtil.getImage ("/com/miriria/launch/resources/download-icon20.png"));
                icons.add (ImageUtil.getImage ("/com/miriria/launch/resources/download-icon24.png"));
                icons.add (ImageUtil.getImage ("/com/miriria/launch/resources/download-icon32.png"));
                icons.add (ImageUtil.getImage ("/com/miriria/launch/resources/download-icon256.png"));
                jf.setIconImages (icons);
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Shows a translated status line and toggles the progress bar, which is visible exactly when
     * bar is false.
     */
    public void setStatus (String text, boolean bar) {
        String message = xlate (text);
        // Text that does not end in a period gets an ellipsis: 'Downloading' becomes
        // 'Downloading...', while 'Done.' and 'Wait...' are left alone.
        if (!message.endsWith ("."))
            message += "...";
        // Repaints only when the text or the bar's visibility would change, so repeated identical
        // calls do nothing.
        if (!message.equals (getTxtStatus ().getText ()) || getPrg ().isVisible () != !bar) {
            getTxtStatus ().setText (message);
            getPrg ().setVisible (!bar);
            validate ();
            paintImmediately (getBounds ());
        }
    }

    public void setProgress (int percent, long remaining) {
        String progressText = String.format ("%d%% complete", percent);
        // A time of one second or less, including zero and negatives, is left off. For percent 23
        // and remaining 125: seconds is 5 and minutes is 2, giving '23% complete, 2:05 remain'.
        if (remaining > 1) {
            int seconds = (int) (remaining % 60);
            int minutes = (int) (remaining / 60L);
            // Seconds are zero-padded to two digits; minutes are not capped, so 3700 seconds shows
            // as 61:40.
            String m = minutes + ":" + ((seconds < 10) ? "0" : "") + seconds;
            progressText = String.format ("%s, %s remain", progressText, m);
        }
        // Skips the update when both the label and the value already match what the bar shows.
        if (!progressText.equals (getPrg ().getString ()) || percent != getPrg ().getValue ()) {
            getPrg ().setString (progressText);
            getPrg ().setValue (percent);
            getPrg ().paintImmediately (getPrg ().getBounds ());
            validate ();
            paintImmediately (getBounds ());
        }
    }

    public JProgressBar getPrg () {
        return this.prg;
    }

    public JTextArea getTxtStatus () {
        return this.txtStatus;
    }

    public JLabel getLblName () {
        return this.lblName;
    }

    public JLabel getLblLogo () {
        return this.lblLogo;
    }

    /**
     * Takes the form "key|arg1|arg2". The part before the first '|' is the message key. Arguments
     * failing the MessageUtil.isTainted test are translated recursively, so an argument may itself be a key.
     */
    protected String xlate (String message) {
        // Without a pipe, the whole string is a single key. 'a|b|c' gives the key 'a' and the args
        // 'b' and 'c'. A tainted arg is untainted and unescaped, then used as literal text. Any
        // other arg is unescaped and passed through xlate again, so it is itself looked up as a
        // key.
        int pipe = message.indexOf ('|');
        if (pipe == -1)
            return get (message);

        String msg = message.substring (0, pipe);
        String[] args = StringUtil.split (message.substring (pipe + 1), "|");
        for (int ii = 0; ii < args.length; ii++) {
            if (MessageUtil.isTainted (args[ii])) {
                args[ii] = MessageUtil.unescape (MessageUtil.untaint (args[ii]));
            } else {
                args[ii] = xlate (MessageUtil.unescape (args[ii]));
            }
        }
        return get (msg, args);
    }

    /**
     * Looks up the key, then fills its placeholders from args with MessageFormat. When the lookup
     * gives null, it returns the key followed by the string form of the args instead.
     */
    protected String get (String key, Object[] args) {
        String msg = get (key);
        if (msg != null) {
            return MessageFormat.format (MessageUtil.escape (msg), args);
        }
        // if we couldn't find a translatable message, it's OK
        return key + StringUtil.toString (args);
    }

    /**
     * With no bundle, as in main, the key comes back unchanged. A tainted key is untainted and
     * returned without a lookup. A key missing from the bundle is logged and returned as is, so
     * the pane shows the raw key instead of failing.
     */
    protected String get (String msg) {
        if (this._msgs == null)
            return msg;
        if (MessageUtil.isTainted (msg))
            return MessageUtil.untaint (msg);
        try {
            return this._msgs.getString (msg);
        } catch (MissingResourceException mre) {
            Log.log.warning ("Missing translation message '" + msg + "'.");
            return msg;
        }
    }

    /**
     * Standalone preview that builds the pane with no bundle, so status keys show untranslated. It
     * sets 23% with 12 seconds left, giving '23% complete, 0:12 remain', applies default update
     * settings with no backgrounds, and shows the frame on the event thread.
     */
    public static void main (String[] args) throws Exception {
        UIManager.setLookAndFeel (UIManager.getSystemLookAndFeelClassName ());
        final JFrame frame = new JFrame ();
        frame.setDefaultCloseOperation (WindowConstants.EXIT_ON_CLOSE);
        final StatusPane panel = new StatusPane (null);

        File gif = new File ("C:/Users/demo/Downloads/103.gif");
        panel.getLblLogo ().setIcon (new ImageIcon (gif.toURI ().toURL ()));
        panel.getPrg ().setVisible (true);
        panel.setProgress (23, 12);
        com.threerings.getdown.data.Application.UpdateInterface ui = new Application.UpdateInterface ();
        ui.name = "MiriRia";
        panel.init (ui, null, null);

        frame.getContentPane ().add (panel);
        frame.setSize (500, 400);

        SwingUtilities.invokeLater (new Runnable () {
            public void run () {
                frame.setVisible (true);
            }
        });
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents () {

        lblLogo = new javax.swing.JLabel ();
        jScrollPane1 = new javax.swing.JScrollPane ();
        txtStatus = new javax.swing.JTextArea ();
        prg = new javax.swing.JProgressBar ();
        lblName = new javax.swing.JLabel ();

        setBackground (new java.awt.Color (255, 255, 255));
        setOpaque (false);

        lblLogo.setHorizontalAlignment (javax.swing.SwingConstants.CENTER);
        lblLogo.setText ("lblLogo");

        jScrollPane1.setBorder (null);
        jScrollPane1.setOpaque (false);

        txtStatus.setEditable (false);
        txtStatus.setColumns (20);
        txtStatus.setFont (new java.awt.Font ("Tahoma", java.awt.Font.PLAIN, 11));
        txtStatus.setForeground (new java.awt.Color (102, 153, 255));
        // Long status lines wrap at word boundaries inside the 8-row area instead of scrolling
        // sideways.
        txtStatus.setLineWrap (true);
        txtStatus.setRows (8);
        txtStatus.setText ("Initializing...");
        txtStatus.setWrapStyleWord (true);
        txtStatus.setBorder (null);
        txtStatus.setOpaque (false);
        jScrollPane1.setViewportView (txtStatus);

        prg.setBackground (new java.awt.Color (255, 255, 255));
        prg.setForeground (new java.awt.Color (153, 153, 153));
        prg.setBorderPainted (false);
        prg.setMinimumSize (new java.awt.Dimension (10, 30));
        prg.setPreferredSize (new java.awt.Dimension (146, 22));
        prg.setStringPainted (true);

        lblName.setBackground (new java.awt.Color (225, 234, 254));
        lblName.setFont (lblName.getFont ().deriveFont (lblName.getFont ().getSize () + 5f));
        lblName.setForeground (new java.awt.Color (102, 102, 102));
        lblName.setHorizontalAlignment (javax.swing.SwingConstants.CENTER);
        lblName.setText ("MiriRia");
        lblName.setBorder (BorderFactory.createCompoundBorder (BorderFactory.createLineBorder (new java.awt.Color (
                102, 153, 255), 0), BorderFactory.createEmptyBorder (5, 5, 5, 5)));

        // Horizontally, every component stretches between the container gaps. Vertically, they
        // stack as name, logo, progress bar at its preferred height, then the status scroll pane,
        // which takes any extra height.
        GroupLayout layout = new GroupLayout (this);
        this.setLayout (layout);
        layout.setHorizontalGroup (layout.createParallelGroup (GroupLayout.Alignment.LEADING).addGroup (
                layout.createSequentialGroup ()
                        .addContainerGap ()
                        .addGroup (
                                layout.createParallelGroup (GroupLayout.Alignment.LEADING)
                                        .addComponent (lblLogo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE)
                                        .addComponent (prg, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE)
                                        .addComponent (jScrollPane1, GroupLayout.DEFAULT_SIZE, 311, Short.MAX_VALUE)
                                        .addComponent (lblName, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE)).addContainerGap ()));
        layout.setVerticalGroup (layout.createParallelGroup (GroupLayout.Alignment.LEADING).addGroup (
                GroupLayout.Alignment.TRAILING,
                layout.createSequentialGroup ().addContainerGap ()
                        .addComponent (lblName).addPreferredGap (LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent (lblLogo).addPreferredGap (LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent (prg, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap (LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent (jScrollPane1, GroupLayout.DEFAULT_SIZE, 175, Short.MAX_VALUE)
                        .addContainerGap ()));
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lblLogo;
    private javax.swing.JLabel lblName;
    private javax.swing.JProgressBar prg;
    private javax.swing.JTextArea txtStatus;
    // End of variables declaration//GEN-END:variables

    protected ResourceBundle _msgs;
}
