/*
 * Shows an enlarged copy of one zone of a page image, scaled to fit the panel without changing its
 * aspect ratio. setZoomArea cuts the zone's rectangle out of the page's compatible image and
 * stores the crop. paintComponent then centres and scales that crop inside the border and outlines
 * it. If the page size is not known, only the message label is shown and nothing is drawn.
 * initComponents and translate read names and a key from the strings array, which the static block
 * fills before any instance exists.
 */
package scanclient.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;
import org.jdesktop.application.Application;

import scanclient.gui.theme.ThemeManager;
import scanclient.model.ExtractionData;
import scanclient.model.Page;
import scanclient.model.index.Zone;
import scanclient.util.ColorUtils;
import scanclient.util.ImageUtils;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.BasePanel;

@SuppressWarnings("serial")
public class ZoneZoomPanel
extends BasePanel
{
    private static Logger logger;

    private BufferedImage image;
    private Zone zone = null;
	@SuppressWarnings("unused")
	private ExtractionData eData = null;
    private JLabel lblMessage;

    public ZoneZoomPanel() {
        initComponents(); translate();

        lblMessage.setVisible(false);
    }

    public void setZoomArea(Page page, Zone zone)
    {
        // Everything is reset first, so a null page or zone, or a page without an image, leaves an
        // empty panel instead of the previous zone.
        image = null;
        lblMessage.setVisible(false);
		eData = null;
        this.zone = zone;
        
        if (page != null && zone != null) {
            if (!page.isPageSizeExists()) {
                lblMessage.setVisible(true);
            } else {
                // The zone rectangle is worked out against the page's pixel size; getSubimage
                // throws if that rectangle reaches outside the image.
                Rectangle rect = zone.getRect(page.getImageWidth(), page.getImageHeight());
                BufferedImage compatibleImage = page.getCompatibleImage();
                if (compatibleImage != null) {
                    image = ImageUtils.toCompatibleImage(
                            compatibleImage.getSubimage(
                                    rect.x,
                                    rect.y,
                                    rect.width,
                                    rect.height
                                    )
                                    );
                }
            }
        }
        
        // Repaint runs on every path, so a cleared panel is shown as cleared too.
        this.repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (this.image==null) return;

        // The 10-pixel empty border set in initComponents comes back here as insets and is taken
        // off the drawing area.
        Insets insets = getInsets();
        Graphics2D g2 = (Graphics2D) g;
        double width = getWidth() - insets.left - insets.right;
        double height = getHeight() - insets.top - insets.bottom;
        // The crop is fitted to the width first and to the height only if it is then too tall. In
        // a 344x209 area, a 200x100 crop keeps 1.72 (172 high). A 100x200 crop would be 688 high,
        // so the scale drops to 209/200 = 1.045.
        double scale = width/(double)image.getWidth();
        if ((double)image.getHeight()*scale>height) {
            scale = height/(double)image.getHeight();
        }
        int imageWidth = (int) Math.ceil(image.getWidth()*scale);
        int imageHeight = (int) Math.ceil(image.getHeight()*scale);
        // The space left over is split evenly on both sides; the int cast truncates, so an odd
        // leftover puts the extra pixel on the right or bottom.
        int x = (int)((width-(double)imageWidth)/2.0) + insets.left;
        int y = (int)((height-(double)imageHeight)/2.0) + insets.top;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.drawImage(this.image, x, y, imageWidth, imageHeight, null);
        
		// The outline uses the current theme's base colour with its luma set to 180; the width and
		// height minus one keep the rectangle on the image's own edge pixels.
		g2.setColor(ColorUtils.setLuma(ThemeManager.getInstance().getCurrentTheme().getBaseColor(), 180));
		g2.drawRect(x, y, imageWidth-1, imageHeight-1);
    }

    public BufferedImage getZoneImage() {
        return image;
    }

    public void translate() {
        // strings[0] is the translation key, applied together with this class's action map.
        GuiConfig.translate(this, strings[0], Application.getInstance().getContext().getActionMap(this.getClass(), this));
    }

	private void initComponents() {//GEN-BEGIN:initComponents
        lblMessage = new JLabel();

        this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        this.setName(strings[1]); // NOI18N

        lblMessage.setForeground(new Color(14, 89, 146));
        lblMessage.setHorizontalAlignment(SwingConstants.CENTER);
        lblMessage.setName(strings[2]); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The label fills the width and sits at the top at 24 pixels high; the gap below it takes
        // the rest of the height.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(lblMessage, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 344, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(lblMessage, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(185, Short.MAX_VALUE))
        );
    }//GEN-END:initComponents

    /**
     * Filled by the static block below: index 0 is the translation key, index 1 the panel name and
     * index 2 the label name.
     */
    private static final String[] strings = new String[3];
    static {
        // Each pass takes the next chunk, XORs its characters with a key that cycles every seven
        // positions, and stores the result. It reads the next chunk length from the source and
        // stops once the offset passes the source length.
        int offset = -1, index = 0, length = ("").length();
        char chunkLength = 13;
        StringBuilder buffer = new StringBuilder();

        S0:
            while (true) {
                buffer.setLength(0); buffer.append(("").substring(offset + 1, offset + 1 + chunkLength));
                char[] chars = buffer.toString().toCharArray();
                int key = 78, pos = -1;
                while (pos++ < chars.length - 1) {
                    chars[pos] ^= key ^ ((pos % 7 == 0) ? 17 : ((pos % 7 == 1) ? 72 : ((pos % 7 == 2) ? 1 : ((pos % 7 == 3) ? 174 : ((pos % 7 == 4) ? 190 : ((pos % 7 == 5) ? 125 : 51)))))); }
                buffer.setLength(0); buffer.append(chars);
                strings[index++] = buffer.toString().intern();
                if ((offset += chunkLength) < length) chunkLength = ("").charAt(offset);
                else break S0;
            }

        // The logger is set after strings, in the same static block.
        logger = Logger.getLogger(ZoneZoomPanel.class);
    }

}
