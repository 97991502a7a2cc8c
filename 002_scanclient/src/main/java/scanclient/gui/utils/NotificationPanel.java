package scanclient.gui.utils;

import com.jidesoft.swing.MultilineLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Specialized component for showing some error or log info
 */
public class NotificationPanel extends JPanel {
    private ImageIcon icon;

    static private final String[] uiKeys;

    // Decodes the layout constraints and UI color key at class load
    static {
        String[] decoded = new String[3];
        int index = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0005';
        int offset = -1;
        outer:
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int charCount = chars.length;
            int pos = 0;
            while (true) {
                if (charCount <= pos) {
                    decoded[index++] = new String(chars).intern();
                    if ((offset += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(offset);
                        break;
                    }
                    break outer;
                }
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 245;
                        break;
                    case 1:
                        key = 254;
                        break;
                    case 2:
                        key = 226;
                        break;
                    case 3:
                        key = 18;
                        break;
                    case 4:
                        key = 165;
                        break;
                    case 5:
                        key = 40;
                        break;
                    default:
                        key = 170;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (12 ^ key));
                pos++;
            }
        }
        uiKeys = decoded;
    }

    /**
     * Creates a new notification panel
     * @param icon the icon to use
     * @param title the title of the notification
     * @param message the message
     */
    NotificationPanel(ImageIcon icon, String title, String message) {
        super(new BorderLayout());
        this.icon = icon;
        JPanel pMain = new JPanel(new GridLayout(2, 1));
        pMain.setOpaque(false);
        pMain.setBorder(new EmptyBorder(6, 0, 6, 0));
        JLabel lblTitle = new JLabel(title);
        lblTitle.setForeground(Color.RED.darker());
        lblTitle.setFont(lblTitle.getFont().deriveFont(Font.BOLD));
        lblTitle.setBorder(new EmptyBorder(0, 8, 0, 8));
        pMain.add(lblTitle);
        MultilineLabel lblMessage;
        pMain.add(lblMessage = new MultilineLabel(message));
        lblMessage.setFont(lblTitle.getFont().deriveFont(Font.PLAIN));
        lblMessage.setForeground(Color.RED.darker().darker());
        lblMessage.setBorder(new EmptyBorder(0, 8, 0, 8));

        JLabel ampoule = new JLabel(this.icon);
        ampoule.setBorder(new EmptyBorder(0, 12, 0, 12));
        add(uiKeys[1], pMain);
        add(uiKeys[0], ampoule);

    }

    // pretty paint !
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (isOpaque() == false) return;
        Rectangle clip = g.getClipBounds();
        Color endColor = UIManager.getColor(uiKeys[2]);
        int width = getWidth();
        Graphics2D g2 = (Graphics2D) g;
        Paint oldPaint = g2.getPaint();
        GradientPaint gradientPaint = new GradientPaint(icon.getIconWidth(), 0, Color.white, width, 0, endColor);
        g2.setPaint(gradientPaint);
        g2.fillRect(clip.x, clip.y, clip.width, clip.height);
        g2.setPaint(oldPaint);
    }
}
