package scanclient.gui.theme;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;

import scanclient.gui.utils.painters.AbstractPainter;
import scanclient.gui.utils.painters.MattePainter;
import scanclient.util.ColorUtils;

import daltetec.gui.GuiConfig;
import daltetec.gui.IColorProvider;
import daltetec.gui.utils.ComponentUtils;

/**
 * A look of the client: colours, painters and borders derived from one base colour. The subclasses
 * change the parts that differ.
 */
public abstract class GuiTheme implements IColorProvider
{
    protected Color baseColor = new Color(0x4A7AB8);

    /** The painter of the docking frames' title panes and side pane items, kept in the UI defaults. */
    public static class CustomXertoPainter
    {
        public void paintDockableFrameTitlePane(JComponent c, Graphics g, Rectangle r, int orientation, int state) {}

        public void paintSidePaneItemBackground(JComponent component, Graphics g, Rectangle visibleRect, Color[] colors, int orientation, int state) {}
    }

    @Override
    public Color getBaseColor() { return baseColor; }

    public void setBaseColor(Color c) { baseColor = c; }

    /** The base colour at the given luma, as a look-and-feel default. */
    public ColorUIResource getBaseColorUI(int luma) { return GuiConfig.getColorUI(baseColor, luma); }

    /** Puts the theme's entries into the look-and-feel defaults. */
    public void initUIDefaults() throws IOException {}

    /** Puts the entries that depend on the language (fonts) into the look-and-feel defaults. */
    public void initUIDefaults_LangSpecific() {}

    public boolean isDark() { return false; }

    public boolean isPaintVerticalSplitter() { return true; }

    public boolean isBEPOpaque() { return false; }

    public boolean isPaintCurves() { return false; }

    public Color getToolbarColor() { return ColorUtils.setLuma(baseColor, 235); }

    public Color getToolbarBorderColor() { return ColorUtils.setLuma(baseColor, 200); }

    public Color getBaseGradStartClr() { return ColorUtils.setLuma(baseColor, 240); }

    public Color getBaseGradEndClr() { return ColorUtils.setLuma(baseColor, 220); }

    public Color getStatusBarBackground() { return getToolbarColor(); }

    public Color getStatusBarForeground() { return isDark(getStatusBarBackground()) ? Color.white : Color.black; }

    public AbstractPainter getStatusBarPainter() { return new MattePainter(getStatusBarBackground()); }

    /** The foreground for text on the theme's panels. */
    public Color getDefaultDarkForeground() { return ColorUtils.setLuma(baseColor, 40); }

    public Color getContentPanelBackground() { return getBaseGradEndClr(); }

    public AbstractPainter getContentPanelPainter() { return new MattePainter(getContentPanelBackground()); }

    public AbstractPainter getTopPanelPainter() { return getVerticalGradientPainter(getBaseGradStartClr(), getBaseGradEndClr()); }

    public AbstractBorder getTopPanelBorder() { return null; }

    public AbstractPainter getDockablePanePainter() { return getVerticalGradientPainter(getBaseGradStartClr(), getBaseGradEndClr()); }

    public AbstractPainter getMDVPainter() { return getVerticalBaseColorGradientPainter(230, 245); }

    public AbstractPainter getMDVBottomPanelPainter() { return new MattePainter(getToolbarColor()); }

    public AbstractBorder getMDVBottomPanelBorder() { return null; }

    public Color getMDVBottomPanelForeground() { return getDefaultDarkForeground(); }

    public AbstractPainter getBEPToolbarPainter() { return new MattePainter(getToolbarColor()); }

    public AbstractPainter getImageViewerBackgroundPainter() { return getVerticalBaseColorGradientPainter(200, 230); }

    public Color getImageToolsBackground() { return getToolbarColor(); }

    public AbstractPainter getImageToolsPainter() { return new MattePainter(getImageToolsBackground()); }

    public Color getImageViewerRulerBackground() { return getToolbarColor(); }

    public Color getImageViewerRulerForeground() { return getDefaultDarkForeground(); }

    public Color getAnnotationsPanesBackground() { return getToolbarColor(); }

    public Color getIndexPaneFieldBorderColor() { return getToolbarBorderColor(); }

    /** An empty border of the given width on each side, scaled to the screen's resolution. */
    public Border createEmptyBorder(int size)
    {
        int s = daltetec.gui.utils.SwingUtils.adjustForScreenResolution(size);
        return BorderFactory.createEmptyBorder(s, s, s, s);
    }

    public Border getIndexPaneFieldBorder() { return BorderFactory.createLineBorder(getIndexPaneFieldBorderColor()); }

    /** Border for workspace content panels, with or without room for a title. */
    public Border getWorkspaceComponentBorder(boolean drawTitle)
    {
        return BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(drawTitle ? 3 : 0, 0, 0, 0),
                BorderFactory.createLineBorder(getToolbarBorderColor()));
    }

    /** A painter filling the area with a gradient from top to bottom. */
    public AbstractPainter getVerticalGradientPainter(Color top, Color bottom)
    {
        MattePainter p = new MattePainter(new GradientPaint(0f, 0f, top, 0f, 1f, bottom));
        p.setPaintStretched(true);
        return p;
    }

    /** A vertical gradient between the base colour at two lumas. */
    public AbstractPainter getVerticalBaseColorGradientPainter(int topLuma, int bottomLuma)
    {
        return getVerticalGradientPainter(ColorUtils.setLuma(baseColor, topLuma), ColorUtils.setLuma(baseColor, bottomLuma));
    }

    /**
     * Tints an image with the base colour: each pixel takes the base colour at the pixel's luma,
     * mixed with the original by the given amount (0 keeps the image, 1 tints it fully). Alpha is kept.
     */
    public BufferedImage colorizeImage(BufferedImage img, float amount)
    {
        BufferedImage out = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                Color c = new Color(img.getRGB(x, y), true);
                int luma = (int) Math.round(0.299 * c.getRed() + 0.587 * c.getGreen() + 0.114 * c.getBlue());
                Color t = ColorUtils.setLuma(baseColor, luma);
                int r = Math.round(c.getRed() + (t.getRed() - c.getRed()) * amount);
                int g = Math.round(c.getGreen() + (t.getGreen() - c.getGreen()) * amount);
                int b = Math.round(c.getBlue() + (t.getBlue() - c.getBlue()) * amount);
                out.setRGB(x, y, new Color(r, g, b, c.getAlpha()).getRGB());
            }
        }
        return out;
    }

    /** Makes the scroll pane (or the one around the component) see-through, so the panel's painter shows. */
    public void setupScrollPane(JComponent c)
    {
        JScrollPane sp = c instanceof JScrollPane ? (JScrollPane) c : ComponentUtils.getAncestorOfClass(JScrollPane.class, c);
        if (sp == null)
            return;
        sp.setOpaque(false);
        sp.getViewport().setOpaque(false);
        sp.setBorder(BorderFactory.createEmptyBorder());
    }

    public void setupToolbarButtons(Container c)
    {
        setupToolbarButtons(c, true, 1f, false);
    }

    /** Styles the buttons inside a container as toolbar buttons. */
    public void setupToolbarButtons(Container c, boolean colorize, float amount, boolean dark)
    {
        setupToolbarButtons(ComponentUtils.getDescendantsOfClass(AbstractButton.class, c), colorize, amount, dark);
    }

    /**
     * Styles toolbar buttons: not filled, no focus mark, the foreground of the theme (light when dark),
     * and when colorize is set, their icons tinted by the given amount.
     */
    public void setupToolbarButtons(List<? extends Component> buttons, boolean colorize, float amount, boolean dark)
    {
        for (Component c : buttons) {
            if (!(c instanceof AbstractButton))
                continue;
            AbstractButton b = (AbstractButton) c;
            b.setContentAreaFilled(false);
            b.setFocusPainted(false);
            b.setOpaque(false);
            b.setForeground(dark ? Color.white : getDefaultDarkForeground());
            if (colorize && b.getIcon() instanceof javax.swing.ImageIcon) {
                java.awt.Image i = ((javax.swing.ImageIcon) b.getIcon()).getImage();
                if (i instanceof BufferedImage)
                    b.setIcon(new javax.swing.ImageIcon(colorizeImage((BufferedImage) i, amount)));
            }
        }
    }

    /** Makes every component of the given class inside the container non-opaque. */
    public static void makeTransparentAllComponentsOfContainer(Container c, Class<? extends JComponent> cls)
    {
        for (JComponent jc : ComponentUtils.getDescendantsOfClass(cls, c))
            jc.setOpaque(false);
    }

    /** True for a colour whose luma is below the middle. */
    public static boolean isDark(Color c)
    {
        return 0.299 * c.getRed() + 0.587 * c.getGreen() + 0.114 * c.getBlue() < 128;
    }
}
