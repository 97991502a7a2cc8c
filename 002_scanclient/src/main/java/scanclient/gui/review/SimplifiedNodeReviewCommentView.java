package scanclient.gui.review;

import com.miriria.tc.model.object.NodeReviewStatus;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DateFormat;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import scanclient.gui.CircularIndicator;
import scanclient.gui.theme.GuiTheme;
import scanclient.gui.viewer.Checkmark;
import scanclient.gui.viewer.Rejected;
import scanclient.model.NodeReviewComment;
import scanclient.model.auth.User;
import scanclient.util.ColorUtils;

import daltetec.gui.components.PanelEx;
import daltetec.gui.theme.PaddedIcon;

/**
 *
 * This class renders the given NodeReviewComment as a compact component bundle showing
 * its status icon, user, date and text.
 *
 */
public class SimplifiedNodeReviewCommentView extends PanelEx {

    private JTextArea content;
    private JLabel userCaption;
    private JLabel userName;
    private JLabel subjectStatus;
    private JLabel dateCaption;
    private JLabel date;

    private JPanel host;
    private Font subjectFont;
    private Font commentFont;
    private static final String[] strings;

    // decodes the obfuscated string table, stored in two parts with different keys
    static {
        String[] strs = new String[8];
        int strsi = 0;
        String[] packedParts = { "", "" };
        char[] firstChunkLengths = { '\u0005', '\u0006' };
        int[] keys = { 213, 91 };
        for (int part = 0; part < packedParts.length; part++) {
            String packed = packedParts[part];
            int packedLength = packed.length();
            char chunkLen = firstChunkLengths[part];
            int key = keys[part];
            int chunkIndex = -1;
            while (true) {
                chunkIndex++;
                char[] cs = packed.substring(chunkIndex, chunkIndex + chunkLen).toCharArray();
                for (int j = 0; j < cs.length; j++) {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 35;
                            break;
                        case 1:
                            mask = 24;
                            break;
                        case 2:
                            mask = 95;
                            break;
                        case 3:
                            mask = 24;
                            break;
                        case 4:
                            mask = 130;
                            break;
                        case 5:
                            mask = 184;
                            break;
                        default:
                            mask = 180;
                            break;
                    }
                    cs[j] = (char) (cs[j] ^ (key ^ mask));
                }
                strs[strsi++] = new String(cs).intern();
                if ((chunkIndex += chunkLen) < packedLength) {
                    chunkLen = packed.charAt(chunkIndex);
                } else {
                    break;
                }
            }
        }
        strings = strs;
    }

    // ======================================================================
    // Standard methods of a PanelEx
    // ======================================================================

    public SimplifiedNodeReviewCommentView() {
        setOpaque(false);
        createUI();
    }

    @Override
    protected String getTransSectionName() {
        return strings[3];
    }

    // ======================================================================
    // GUI related stuff
    // ======================================================================

    private void createUI() {
        userCaption = new JLabel(strings[5]);
        userCaption.setName(strings[7]);
        // store derived fonts for the subject and comment text
        Font font = userCaption.getFont();
        subjectFont = font.deriveFont(Font.PLAIN, font.getSize() + 2);
        commentFont = font;
        userCaption.setFont(font.deriveFont(Font.BOLD, font.getSize() - 2));

        dateCaption = new JLabel(strings[2]);
        dateCaption.setName(strings[1]);
        dateCaption.setFont(font.deriveFont(Font.BOLD, font.getSize() - 2));

        userName = new JLabel();
        userName.setFont(font.deriveFont(Font.PLAIN, font.getSize() - 2));

        date = new JLabel();
        date.setFont(font.deriveFont(Font.PLAIN, font.getSize() - 2));

        host = new JPanel();
        host.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        host.setLayout(new BorderLayout(0, 2));

        subjectStatus = new JLabel();
        subjectStatus.setOpaque(false);
        host.add(subjectStatus, strings[4]);

        host.add(getUserInfoPanel(), strings[0]);

        content = new JTextArea();
        content.setOpaque(false);
        content.setLineWrap(true);
        content.setWrapStyleWord(true);
        host.add(content, strings[6]);

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 1));
        add(host, strings[6]);
    }

    private JPanel getUserInfoPanel() {
        JPanel retVal = new JPanel(new GridBagLayout());
        retVal.setOpaque(false);
        GridBagConstraints uiGBC = new GridBagConstraints();
        uiGBC.gridx = 0;
        uiGBC.gridy = 0;
        uiGBC.gridwidth = 1;
        uiGBC.gridheight = 1;
        uiGBC.weightx = 0;
        uiGBC.weighty = 0;
        uiGBC.fill = GridBagConstraints.NONE;
        uiGBC.anchor = GridBagConstraints.LINE_START;
        retVal.add(userCaption, uiGBC);

        uiGBC.gridx = 1;
        uiGBC.gridy = 0;
        uiGBC.gridwidth = 1;
        uiGBC.gridheight = 1;
        uiGBC.weightx = 0;
        uiGBC.weighty = 0;
        uiGBC.fill = GridBagConstraints.HORIZONTAL;
        uiGBC.anchor = GridBagConstraints.LINE_START;
        retVal.add(userName, uiGBC);

        uiGBC.gridx = 2;
        uiGBC.gridy = 0;
        uiGBC.gridwidth = 1;
        uiGBC.gridheight = 1;
        uiGBC.weightx = 0;
        uiGBC.weighty = 0;
        uiGBC.fill = GridBagConstraints.NONE;
        uiGBC.anchor = GridBagConstraints.LINE_START;
        retVal.add(Box.createHorizontalStrut(4), uiGBC);

        uiGBC.gridx = 3;
        uiGBC.gridy = 0;
        uiGBC.gridwidth = 1;
        uiGBC.gridheight = 1;
        uiGBC.weightx = 0;
        uiGBC.weighty = 0;
        uiGBC.fill = GridBagConstraints.HORIZONTAL;
        uiGBC.anchor = GridBagConstraints.LINE_START;
        retVal.add(dateCaption, uiGBC);

        uiGBC.gridx = 4;
        uiGBC.gridy = 0;
        uiGBC.gridwidth = 1;
        uiGBC.gridheight = 1;
        uiGBC.weightx = 1;
        uiGBC.weighty = 0;
        uiGBC.fill = GridBagConstraints.HORIZONTAL;
        uiGBC.anchor = GridBagConstraints.LINE_START;
        retVal.add(date, uiGBC);

        return retVal;
    }

    // ======================================================================
    // Data related stuff
    // ======================================================================

    /**
     * Set the data of the view to the given comment
     *
     * @param comment The comment whose data will be rendered
     */
    public void setComment(NodeReviewComment comment) {
        // status icon for the review status of the comment
        BaseSVGIcon reviewStatus = null;
        if (comment.getStatus() == NodeReviewStatus.ACCEPTED) {
            reviewStatus = new Checkmark(16, 16);
        } else if (comment.getStatus() == NodeReviewStatus.REJECTED) {
            reviewStatus = new Rejected(16, 16);
        }

        if (reviewStatus != null) {
            CircularIndicator indicator = new CircularIndicator(reviewStatus, Color.red, 1, false);
            indicator.paddingColor = Color.WHITE;
            indicator.paintPadding = true;
            PaddedIcon paddedIcon = new PaddedIcon(indicator, new Insets(2, 2, 2, 5));
            subjectStatus.setIcon(paddedIcon);
        } else {
            subjectStatus.setIcon(null);
        }

        // now include the remaining data according to the given comment's availability
        User sender = comment.getUser();
        String compSender = comment.getUserInfo();
        userName.setText(sender != null ? sender.getUserName() : (compSender != null && !compSender.isEmpty() ? compSender : ""));
        if (comment.getContent() != null) {
            content.setFont(commentFont);
            content.setText(comment.getContent());
        } else if (comment.getSubject() != null) {
            content.setFont(subjectFont);
            content.setText(comment.getSubject());
        } else {
            content.setText("");
        }
        if (comment.getDate() != null) {
            dateCaption.setVisible(true);
            date.setVisible(true);
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
                    Locale.getDefault());
            date.setText(df.format(comment.getDate()));
        } else {
            dateCaption.setVisible(false);
            date.setText("");
        }
    }

    // ======================================================================
    // Information visualization relates methods
    // ======================================================================

    /**
     * Set the foreground color of all information widgets (labels/contents) to the given value.
     *
     * @param fg New foreground color for all data fields
     */
    private void setForegroundColor(Color fg) {
        content.setForeground(fg);
        userCaption.setForeground(fg);
        userName.setForeground(fg);
        dateCaption.setForeground(fg);
        date.setForeground(fg);
    }

    /**
     * Set the background color of all needed widgets to the given value.
     *
     * @param bg new background color for all data fields
     */
    private void setBackgroundColor(Color bg) {
        host.setBackground(bg);
    }

    // ======================================================================
    // Support for color themes and jide skins
    // ======================================================================

    /**
     * By default this view is rendered with a solid background. This means this method has to be
     * called to enable the transparent/clear rendering of the background.
     */
    public void setTransparent() {
        host.setOpaque(false);
    }

    public void applyTheme(GuiTheme curTheme) {
        Color fcolor = curTheme.getDefaultDarkForeground();
        Color bcolor = curTheme.getBaseColor();
        // the background uses the base color with a fixed luma
        bcolor = ColorUtils.setLuma(bcolor, 238);

        setForegroundColor(fcolor);
        setBackgroundColor(bcolor);
    }

}
