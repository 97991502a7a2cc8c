/*
 * Shows a list of announcements in a themed dialog, one per tab, and collects the user's answer to
 * each before the dialog may close. The constructor builds and themes the components and starts a
 * 50 ms repaint timer. init then loads the announcements, adds one icon tab per item and shows the
 * first. The acknowledge and remind buttons store a response in a map keyed by announcement and
 * jump to the next unanswered one, wrapping around; when none remain the dialog hides itself.
 * Hiding stops the timer and sends only the acknowledged responses to the server connection, once;
 * view mode gathers nothing and closes freely.
 */
package scanclient.gui;

import com.jidesoft.icons.IconsFactory;
import com.jidesoft.swing.AutoResizingTextArea;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.HyperlinkEvent;

import net.atlanticbb.tantlinger.ui.text.WysiwygHTMLEditorKit;

import org.apache.log4j.Logger;

import scanclient.AppConfig;
import scanclient.gui.theme.ThemeManager;
import scanclient.gui.utils.CurvesPanel;
import scanclient.gui.utils.ErrorHandler;
import scanclient.gui.utils.GradientPanel;
import scanclient.model.auth.User;
import scanclient.model.notification.Announcement;
import scanclient.model.notification.Announcement.DisplayType;
import scanclient.model.notification.AnnouncementResponse;
import scanclient.model.notification.AnnouncementResponse.ResponseType;
import scanclient.util.ColorUtils;

import daltetec.gui.components.DialogEx;

/**
 * Dialog state lives in the announcement list, the response map and the readOnly flag. Tab
 * positions and list positions are used interchangeably, so the tab at position n must show
 * anns.get(n).
 */
public class AnnouncementsDialog extends DialogEx {

    /**
     * Filled once by the static block below and afterwards read only by index, for titles,
     * component names, message keys and resource paths.
     */
    private static final String[] strings;

    static {
        // decodes the string table
        String[] decoded = new String[41];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first chunk length and the seed are fixed here; each later chunk length is read from
        // the character stored right after the previous chunk.
        int partLength = 11;
        int offset = -1;
        int seed = 76;
        boolean lastPart = false;
        // Two packed sources are processed in turn, the second with its own seed and a first chunk
        // of 15; lastPart marks that the second is being read, so the loop ends when its data runs
        // out.
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + partLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 142;
                        break;
                    case 1:
                        mask = 44;
                        break;
                    case 2:
                        mask = 19;
                        break;
                    case 3:
                        mask = 128;
                        break;
                    case 4:
                        mask = 6;
                        break;
                    case 5:
                        mask = 48;
                        break;
                    default:
                        mask = 4;
                        break;
                }
                // Each character is XORed with the seed combined with a mask chosen by its
                // position modulo 7, so one seed yields a different key for each of seven
                // neighbouring positions.
                chars[k] = (char) (chars[k] ^ (seed ^ mask));
            }
            // Entries are stored in order, so an entry's index is its position across both
            // sources; interning shares the instance with equal literals.
            decoded[count++] = new String(chars).intern();
            // offset now points at the length character for the next chunk; the offset++ at the
            // top of the loop steps past it.
            if ((offset += partLength) < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            partLength = 15;
            offset = -1;
            seed = 243;
            lastPart = true;
        }
        strings = decoded;
    }

    private static Logger logger = Logger.getLogger(AnnouncementsDialog.class);

    /**
     * Every tint in the dialog is derived from this colour; the blue default is replaced by the
     * theme's base colour in the constructor.
     */
    private Color basicColor = Color.blue;
    private List<Announcement> anns;
    /**
     * Its size compared with anns.size() gives the number still unanswered; both OK and
     * REMIND_ME_LATER count as answered.
     */
    private Map<Announcement, ResponseType> annResp = new HashMap();
    /**
     * Set to null once the dialog is hidden, which also marks that responses were already saved.
     */
    private Timer animation;
    /**
     * True in view mode: no responses are counted, shown or saved, and closing is always allowed.
     */
    private boolean readOnly;


    /**
     * Components are created first, then translated, then themed; the theme steps use fields that
     * initComponents creates.
     */
    public AnnouncementsDialog(Window parent, boolean asModal) {
        super(parent, asModal);

        // Escape must not close the dialog while answers are pending; init turns it back on for
        // view mode.
        super.setCloseOnEscape(false);

        initComponents();
        translate();

        // Replaces the DISPOSE_ON_CLOSE set inside initComponents, so the close button only runs
        // formWindowClosing, which decides whether to hide.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);


        //Theme
        basicColor = ThemeManager.getInstance().getCurrentTheme().getBaseColor();

        // Header and subject gradients, the subject text and the border are all tinted from the
        // base colour at different luma levels, so every layer follows the current theme.
        pnlHeader.startColor = ColorUtils.setLuma(basicColor, 50);
        pnlHeader.endColor = ColorUtils.setLuma(basicColor, 80);

        pnlSubject.startColor = ColorUtils.setLuma(basicColor, 100);
        pnlSubject.endColor = ColorUtils.setLuma(basicColor, 120);
        lblSubject.setForeground(ColorUtils.setLuma(basicColor, 220));
        spLblSubject.getViewport().setOpaque(false);

        pnlAnn.setBorder(BorderFactory.createLineBorder(ColorUtils.setLuma(basicColor, 100), 2));
        pnlBack.setCurvesColor(ColorUtils.setLuma(basicColor, 180));


        lblAlreadyAcked.setForeground(ColorUtils.setLuma(basicColor, 50));
        lblAlreadyAcked.setVisible(false);


        scrollPane.getViewport().setOpaque(false);
        getContentPane().setBackground(Color.blue);

        tabbedPane.setOpaque(false);
        // The selected tab is drawn at luma 100 and the others at 160, so the selection stands out
        // in the same hue; tab text is always white.
        tabbedPane.setTabColorProvider(new JideTabbedPane.ColorProvider() {
            @Override
            public Color getBackgroundAt(int index) {
                return ColorUtils.setLuma(basicColor, tabbedPane.getSelectedIndex() == index ? 100 : 160);

            }

            // Both spellings return white; getForegroundAt simply forwards to getForegroudAt.
            public Color getForegroundAt(int index) {
                return getForegroudAt(index);
            }

            public Color getForegroudAt(int index) {
                return Color.WHITE;
            }

            @Override
            public float getGradientRatio(int index) {
                return 0.86f;
            }
        });
        tabbedPane.setColorTheme(JideTabbedPane.COLOR_THEME_VSNET);
        tabbedPane.setTabShape(JideTabbedPane.SHAPE_ROUNDED_VSNET);

        // The same table entry is registered with the WYSIWYG HTML kit and then set as the content
        // type, so later setText calls parse announcement bodies with that kit.
        editor.setEditorKitForContentType(strings[30], new WysiwygHTMLEditorKit()); // NOI18N


        editor.setContentType(strings[30]);
        // A non-editable JEditorPane delivers hyperlink clicks as events, which
        // editorHyperlinkUpdate handles.
        editor.setEditable(false);

        // Repaints the background panel every 50 ms for its moving curves; the timer keeps running
        // until formComponentHidden stops it.
        animation = new Timer(50, new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                pnlBack.repaint();
            }
        });
        animation.start();
    }

    /**
     * Must be called after construction and before the dialog is shown; forView selects view mode.
     */
    public void init(List<Announcement> anns, boolean forView) {
        this.readOnly = forView;

        // View mode hides both response buttons and lblAlreadyAcked, shows a fixed text in lblAck
        // and lets Escape and the close button dispose the dialog.
        if (forView) {
            cmdAck.setVisible(false);
            cmdRemind.setVisible(false);
            lblAlreadyAcked.setVisible(false);


            lblAck.setText(getTransMsg(strings[29]));

            super.setCloseOnEscape(true);
            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        }

        // An empty list is rejected because the code below displays element 0 and indexes the list
        // by tab; the view-mode changes above are already applied when this throws.
        if (anns.size() == 0) {
            throw new RuntimeException(strings[34]);
        }


        // Assigned before tabs are added, because adding the first tab may select it and fire
        // tabbedPaneStateChanged, which reads anns.
        this.anns = anns;
        int i = 1;
        for (Announcement ann : anns) {
            // Icon names use the 1-based position, e.g. the third announcement joins the prefix
            // entry, 3 and the suffix entry.
            String postfix = i < 10 ? "" + i : Integer.toString(i);
            String iconName = strings[33] + postfix + strings[15];


            i++;
            // The label is computed after the counter is incremented and stays empty while that
            // counter is at most 20, so tabs are told apart by icon.
            String tabLabel = i <= 20 ? "" : Integer.toString(i);

            try {
                // The icon is loaded as a class resource under the path prefix from the table; any
                // failure is logged with the icon name and no tab is added for that item.
                Icon icon = IconsFactory.getImageIcon(AnnouncementsDialog.class, strings[14] + iconName);
                tabbedPane.addTab("", icon, new JLabel(tabLabel));
            } catch (Exception e) {
                logger.error(strings[28] + iconName, e);
            }
        }
        // A single announcement needs no tab strip, so the strip is hidden.
        tabbedPane.setVisible(anns.size() > 1);

        // A plain header text for one item, otherwise a message given the count, e.g. 4
        // announcements pass 4 as the argument.
        lblAnnouncements.setText(anns.size() < 2 ? getTransMsg(strings[18]) : getTransMsg(strings[36], anns.size()));

        displayAnn(anns.get(0));

    }

    private void displayAnn(Announcement ann) {
        int index = anns.indexOf(ann);

        // Changing the selection only when it differs ends the cycle: setSelectedIndex fires
        // tabbedPaneStateChanged, which calls back here with the same announcement.
        if (tabbedPane.getSelectedIndex() != index) {
            tabbedPane.setSelectedIndex(index);
        }
        lblSubject.setText(ann.getSubject());
        editor.setText(ann.getBody());
        // Moving the caret to 0 scrolls a long body back to its top when switching tabs.
        editor.setCaretPosition(0);
        // Announcements shown at every login cannot be postponed, so remind is disabled for them.
        cmdRemind.setEnabled(ann.getDisplayType() != DisplayType.EVERY_LOGIN);

        updateLblAck();
    }

    private void updateLblAck() {
        // In view mode lblAck keeps the text set by init.
        if (!readOnly) {
            // E.g. 5 announcements with 2 answers, one OK and one remind, give 3.
            int notAck = anns.size() - annResp.size();

            lblAck.setText(getTransMsg(strings[38], notAck));

            // lblAlreadyAcked appears for the current tab as soon as any response, OK or remind,
            // is stored for it.
            Announcement ann = anns.get(tabbedPane.getSelectedIndex());
            lblAlreadyAcked.setVisible(annResp.containsKey(ann));

        }
    }

    /**
     * @return true - wyświetlono kolejne niepotwierdzone ogłoszenie
     *         false - nie ma już niepotwierdzonego ogłoszenia
     */
    private boolean displayNextNotAckAnn() {
        int cur = tabbedPane.getSelectedIndex();
        int size = anns.size();

        Announcement next = null;
        // Scans positions cyclically, starting after the current tab and ending on the current
        // one: with size 4 and cur 2 the indices are 3, 0, 1, 2.
        for (int i = cur + 1; i < cur + 1 + size; i++) {
            int index = i >= size ? i - size : i;
            if (!annResp.containsKey(anns.get(index))) {
                next = anns.get(index);
                break;
            }
        }
        // Displaying the found item also moves the tab selection to it.
        if (next != null) {
            displayAnn(next);
            return true;
        }

        return false;
    }

    private void saveResponses() {
        // Runs from formComponentHidden; view mode sends nothing.
        if (readOnly) {
            return;
        }
        List<AnnouncementResponse> resps = new ArrayList();

        User u = AppConfig.getUser();
        for (Announcement ann : annResp.keySet()) {
            ResponseType resp = annResp.get(ann);
            // Only OK answers are sent; REMIND_ME_LATER entries stay local and are dropped with
            // the dialog.
            if (resp == ResponseType.OK) {
                resps.add(new AnnouncementResponse(ann, u, resp));
            }
        }

        try {
            // The call is made even when the list is empty, e.g. when every answer was remind; a
            // failure is reported to the user through ErrorHandler instead of being thrown.
            AppConfig.getServerConnection().announcementResponse(resps);
        } catch (Exception e) {
            ErrorHandler.handleError(this, getTransMsg(strings[37]), e);
        }

    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Creates every component; the constructor's theming code depends on these fields being
        // set when this returns.
        pnlBack = new CurvesPanel();
        pnlHeader = new GradientPanel();
        lblAnnouncements = new JLabel();
        pnlBottom = new JPanel();
        cmdAck = new JButton();
        cmdRemind = new JButton();
        lblAck = new JLabel();
        lblAlreadyAcked = new JLabel();
        pnlContent = new JPanel();
        tabbedPane = new JideTabbedPane();
        pnlAnn = new JPanel();
        scrollPane = new JScrollPane();
        editor = new JEditorPane();
        pnlSubject = new GradientPanel();
        spLblSubject = new JScrollPane();
        lblSubject = new AutoResizingTextArea();

        // Overridden by the constructor right after this method returns.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(strings[32]);
        setName(strings[35]); // NOI18N
        // Closing and hiding are routed to formWindowClosing and formComponentHidden, which hold
        // the dialog's close and save rules.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentHidden(java.awt.event.ComponentEvent evt) {
                formComponentHidden(evt);
            }
        });

        pnlBack.setBackground(new Color(255, 255, 255));
        pnlBack.setCurvesColor(new Color(114, 182, 216));
        // Curves are not fixed; the constructor's timer repaints this panel every 50 ms.
        pnlBack.setFixedCurves(false);
        pnlBack.setName(strings[11]); // NOI18N

        pnlHeader.setEndColor(new Color(0, 102, 153));
        pnlHeader.setName(strings[27]); // NOI18N
        pnlHeader.setStartColor(new Color(1, 66, 98));

        // The header text is 10 points larger than the default label font.
        lblAnnouncements.setFont(lblAnnouncements.getFont().deriveFont(lblAnnouncements.getFont().getSize()+10f));
        lblAnnouncements.setForeground(new Color(255, 255, 255));
        lblAnnouncements.setText(strings[25]); // NOI18N
        lblAnnouncements.setName(strings[1]); // NOI18N

        GroupLayout pnlHeaderLayout = new GroupLayout(pnlHeader);
        pnlHeader.setLayout(pnlHeaderLayout);
        pnlHeaderLayout.setHorizontalGroup(
            pnlHeaderLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(pnlHeaderLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(lblAnnouncements)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        pnlHeaderLayout.setVerticalGroup(
            pnlHeaderLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(pnlHeaderLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(lblAnnouncements, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addContainerGap())
        );

        pnlBottom.setName(strings[2]); // NOI18N
        pnlBottom.setOpaque(false);

        cmdAck.setText(strings[0]); // NOI18N
        cmdAck.setName(strings[22]); // NOI18N
        cmdAck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdAckActionPerformed(evt);
            }
        });

        cmdRemind.setText(strings[6]); // NOI18N
        cmdRemind.setName(strings[9]); // NOI18N
        cmdRemind.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdRemindActionPerformed(evt);
            }
        });

        // The counter label is bold and one point smaller than the default font.
        lblAck.setFont(lblAck.getFont().deriveFont(lblAck.getFont().getStyle() | Font.BOLD, lblAck.getFont().getSize()-1));
        lblAck.setText(strings[7]); // NOI18N
        lblAck.setName(strings[5]); // NOI18N

        lblAlreadyAcked.setForeground(new Color(0, 51, 204));
        lblAlreadyAcked.setText(strings[40]); // NOI18N
        lblAlreadyAcked.setName(strings[39]); // NOI18N

        GroupLayout pnlBottomLayout = new GroupLayout(pnlBottom);
        pnlBottom.setLayout(pnlBottomLayout);
        // Both labels share the stretchy left column; the acknowledge and remind buttons sit at
        // the right, 18 pixels after it.
        pnlBottomLayout.setHorizontalGroup(
            pnlBottomLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(pnlBottomLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(pnlBottomLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(lblAck, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(pnlBottomLayout.createSequentialGroup()
                            .addComponent(lblAlreadyAcked)
                            .addGap(0, 0, Short.MAX_VALUE))
                    )
                    .addGap(18, 18, 18)
                    .addComponent(cmdAck)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(cmdRemind)
                    .addContainerGap())
        );
        // Buttons sit 10 pixels from the top, while the two labels are pushed to the bottom with
        // lblAlreadyAcked above lblAck.
        pnlBottomLayout.setVerticalGroup(
            pnlBottomLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(pnlBottomLayout.createSequentialGroup()
                    .addGap(10, 10, 10)
                    .addGroup(pnlBottomLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(cmdRemind)
                        .addComponent(cmdAck))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGroup(Alignment.TRAILING, pnlBottomLayout.createSequentialGroup()
                    .addGap(0, 0, Short.MAX_VALUE)
                    .addComponent(lblAlreadyAcked)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(lblAck)
                    .addContainerGap())
        );

        pnlContent.setBackground(new Color(204, 255, 255));
        pnlContent.setName(strings[13]); // NOI18N
        pnlContent.setOpaque(false);
        pnlContent.setLayout(new BorderLayout());

        tabbedPane.setName(strings[20]); // NOI18N
        tabbedPane.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                tabbedPaneStateChanged(evt);
            }
        });
        // The tab strip and the announcement panel are placed in pnlContent's BorderLayout with
        // constraints taken from the table.
        pnlContent.add(tabbedPane, strings[16]);

        pnlAnn.setBackground(new Color(255, 255, 255));
        pnlAnn.setName(strings[23]); // NOI18N
        pnlAnn.setOpaque(false);

        scrollPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        scrollPane.setName(strings[19]); // NOI18N
        scrollPane.setOpaque(false);

        editor.setBorder(null);
        // A fixed 14-point plain font, with the family name taken from the table.
        editor.setFont(new Font(strings[26], Font.PLAIN, 14)); // NOI18N
        editor.setName(strings[4]); // NOI18N
        editor.setOpaque(false);
        editor.addHyperlinkListener(new javax.swing.event.HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent evt) {
                editorHyperlinkUpdate(evt);
            }
        });
        scrollPane.setViewportView(editor);

        pnlSubject.setEndColor(new Color(102, 153, 255));
        pnlSubject.setName(strings[24]); // NOI18N
        pnlSubject.setStartColor(new Color(102, 102, 255));
        pnlSubject.setLayout(new BorderLayout());

        spLblSubject.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        spLblSubject.setName(strings[8]); // NOI18N
        spLblSubject.setOpaque(false);

        lblSubject.setEditable(false);
        lblSubject.setBackground(new Color(0, 102, 255));
        // Word wrapping lets long subjects break over several lines inside the 3-pixel margin of
        // its scroll pane.
        lblSubject.setColumns(20);
        lblSubject.setForeground(new Color(255, 255, 255));
        lblSubject.setLineWrap(true);
        lblSubject.setText(strings[21]); // NOI18N
        lblSubject.setWrapStyleWord(true);
        // The subject text is 4 points larger than the default text area font.
        lblSubject.setFont(lblSubject.getFont().deriveFont(lblSubject.getFont().getSize()+4f));
        lblSubject.setName(strings[31]); // NOI18N
        lblSubject.setOpaque(false);
        spLblSubject.setViewportView(lblSubject);

        pnlSubject.add(spLblSubject, strings[12]);

        GroupLayout pnlAnnLayout = new GroupLayout(pnlAnn);
        pnlAnn.setLayout(pnlAnnLayout);
        pnlAnnLayout.setHorizontalGroup(
            pnlAnnLayout.createParallelGroup(Alignment.LEADING)
                .addComponent(pnlSubject, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(scrollPane, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
        );
        // The subject keeps its preferred height and the body takes the remaining space,
        // preferring 356 pixels.
        pnlAnnLayout.setVerticalGroup(
            pnlAnnLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(pnlAnnLayout.createSequentialGroup()
                    .addComponent(pnlSubject, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 356, Short.MAX_VALUE))
        );

        pnlContent.add(pnlAnn, strings[3]);

        GroupLayout pnlBackLayout = new GroupLayout(pnlBack);
        pnlBack.setLayout(pnlBackLayout);
        pnlBackLayout.setHorizontalGroup(
            pnlBackLayout.createParallelGroup(Alignment.LEADING)
                .addComponent(pnlHeader, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(pnlBottom, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(Alignment.TRAILING, pnlBackLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(pnlContent, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addContainerGap())
        );
        // Header and bottom bar keep their preferred heights; only the content area stretches,
        // joined to the bottom bar with no gap.
        pnlBackLayout.setVerticalGroup(
            pnlBackLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(pnlBackLayout.createSequentialGroup()
                    .addComponent(pnlHeader, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(pnlContent, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGap(0, 0, 0)
                    .addComponent(pnlBottom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addComponent(pnlBack, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addComponent(pnlBack, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Sizes the dialog to the preferred sizes of the layout above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void tabbedPaneStateChanged(ChangeEvent evt) {//GEN-FIRST:event_tabbedPaneStateChanged
        // Keeps subject, body and buttons in step with the clicked tab; it relies on a tab being
        // selected whenever the selection changes.
        displayAnn(anns.get(tabbedPane.getSelectedIndex()));
    }//GEN-LAST:event_tabbedPaneStateChanged

    /**
     * Records OK for the current item, refreshes the counter and moves to the next unanswered one;
     * when none is left the dialog hides, which triggers the save.
     */
    private void cmdAckActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdAckActionPerformed
        int index = tabbedPane.getSelectedIndex();
        // put replaces an earlier remind answer for the same item, so the map holds one answer per
        // item.
        annResp.put(anns.get(index), ResponseType.OK);
        updateLblAck();
        if (!displayNextNotAckAnn()) {
            setVisible(false);
        }

    }//GEN-LAST:event_cmdAckActionPerformed

    private void cmdRemindActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cmdRemindActionPerformed
        int index = tabbedPane.getSelectedIndex();
        // Remind counts as an answer for the counter and for closing, but saveResponses does not
        // send it.
        annResp.put(anns.get(index), ResponseType.REMIND_ME_LATER);
        updateLblAck();
        if (!displayNextNotAckAnn()) {
            setVisible(false);
        }

    }//GEN-LAST:event_cmdRemindActionPerformed

    private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        // Outside view mode the dialog stays open with a message while any item lacks an answer,
        // e.g. 3 items and 2 answers.
        if (!readOnly && anns.size() > annResp.size()) {
            JOptionPane.showMessageDialog(this, getTransMsg(strings[17]));
        } else {
            setVisible(false);
        }
    }//GEN-LAST:event_formWindowClosing

    private void formComponentHidden(ComponentEvent evt) {//GEN-FIRST:event_formComponentHidden
        if (!evt.getComponent().equals(this)) {
            return;
        }
        // A null timer means this hide was already handled, so responses are saved at most once
        // per dialog.
        if (animation == null) {
            return;
        }

        animation.stop();
        animation = null;
        saveResponses();
    }//GEN-LAST:event_formComponentHidden

    private void editorHyperlinkUpdate(HyperlinkEvent evt) {//GEN-FIRST:event_editorHyperlinkUpdate
        // Only clicks open a link; hover events are ignored, as are platforms without Desktop
        // support.
        if (evt.getEventType() != HyperlinkEvent.EventType.ACTIVATED || !Desktop.isDesktopSupported()) {
            return;
        }
        try {
            // Opens the link in the system browser; a bad URI or a browse failure is logged, not
            // shown.
            Desktop.getDesktop().browse(evt.getURL().toURI());
        } catch (Exception e) {
            logger.error(strings[10], e);
        }

    }//GEN-LAST:event_editorHyperlinkUpdate
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton cmdAck;
    private JButton cmdRemind;
    private JEditorPane editor;
    private JLabel lblAck;
    private JLabel lblAlreadyAcked;
    private JLabel lblAnnouncements;
    private AutoResizingTextArea lblSubject;
    private JPanel pnlAnn;
    private CurvesPanel pnlBack;
    private JPanel pnlBottom;
    private JPanel pnlContent;
    private GradientPanel pnlHeader;
    private GradientPanel pnlSubject;
    private JScrollPane scrollPane;
    private JScrollPane spLblSubject;
    /**
     * Its tab positions must match anns, since every handler turns the selected index straight
     * into a list index.
     */
    private JideTabbedPane tabbedPane;
    // End of variables declaration//GEN-END:variables
}
