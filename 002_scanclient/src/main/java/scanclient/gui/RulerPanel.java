/*
 * Lays two rulers along the top and left edges of a wrapped component, with a corner square where
 * they meet, and places the component inside a JXLayer whose UI forwards mouse coordinates to both
 * rulers as indicator positions. Callers push content size, zoom and scroll position either
 * directly or through updateRulers, which pulls them from the RulerClient. The rulers slide in and
 * out by shifting every child by m_position, from -PREFERRED_SIZE (hidden, off the top-left) to 0
 * (shown), and relayout recomputes all bounds from that offset. A popup on either ruler swaps the
 * tick model of both rulers and records the unit in the shared RulerState.
 */
package scanclient.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTarget;
import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.jxlayer.plaf.AbstractLayerUI;

import daltetec.gui.GuiConfig;
import daltetec.gui.RulerClient;
import daltetec.gui.components.PanelEx;
import daltetec.gui.utils.SwingUtils;

public class RulerPanel extends PanelEx
{
    /**
     * Ruler thickness in pixels: 20 scaled by the screen resolution factor, so a factor of 1.5
     * gives 30.
     */
    private final static int PREFERRED_SIZE = Math.round(20.0F * SwingUtils.getScreenResolutionFactor());

    private Ruler m_horizontal;
    private Ruler m_vertical;
    private RulerOrigin m_rulerOrigin;
    private JXLayer m_controlLayer;
    private JComponent m_ruled;
    private RulerClient m_client;

    /**
     * Visibility and unit choice; showRulers, hideRulers and the unit methods change its fields in
     * place, while getRulerState hands out a copy.
     */
    private RulerState state = new RulerState(false, RulerState.RulerUnits.PIXELS);

    private JPopupMenu m_popup;

    public RulerPanel(RulerClient client, JComponent aComponent)
    {
        // No layout manager: relayout places every child by hand.
        super(null);
        setName(menuStrings[5]);
        setOpaque(false);
        m_client = client;
        m_ruled = aComponent;

        // The ruled component becomes the layer's view, so mouse events over it pass through
        // RulerPanelUI.
        getControlLayer().setView(m_ruled);

        add(getRulerOrigin());
        add(getControlLayer());
        add(getHorizontal());
        add(getVertical());

        createUnitsPopup();

        // One listener serves both rulers, and all three callbacks check for the popup trigger
        // because the event that triggers a popup differs between platforms.
        MouseAdapter listener = new MouseAdapter()
        {
            public void mouseClicked(MouseEvent mouseEvent)
            {
                maybeShowPopup(mouseEvent);
            }

            public void mousePressed(MouseEvent mouseEvent)
            {
                maybeShowPopup(mouseEvent);
            }

            public void mouseReleased(MouseEvent mouseEvent)
            {
                maybeShowPopup(mouseEvent);
            }
        };

        getHorizontal().addMouseListener(listener);
        getVertical().addMouseListener(listener);

        addComponentListener(new ComponentAdapter()
        {
            public void componentResized(ComponentEvent componentEvent)
            {
                relayout();
            }
        });

        // The panel has no size yet and m_position starts at -PREFERRED_SIZE, so the rulers begin
        // hidden.
        relayout();
    }

    /**
     * Applies a saved state without animation: the unit methods get a null event, which they do
     * not use, and the rulers are then shown or hidden at once.
     */
    public void setRulerState(RulerState newState)
    {
        this.state.visible = newState.visible;

        switch (newState.units)
        {
            case PIXELS:
                pixels(null);
                break;
            case CENTIMETERS:
                centimeters(null);
                break;
            case INCHES:
                inches(null);
                break;
            case PERCENTAGE:
                percentage(null);
                break;
            // An unlisted unit leaves the current tick models in place.
            default:
                break;
        }

        if (newState.visible)
            showRulers(false);
        else
            hideRulers(false);
    }

    public RulerState getRulerState()
    {
        return new RulerState(state.visible, state.units);
    }

    /**
     * The client is read right away for its content size, so it must not be null.
     */
    public void setRuled(RulerClient client, JComponent aComponent)
    {
        m_client = client;
        m_ruled = aComponent;
        getControlLayer().setView(m_ruled);
        setContentSize(client.getClientSize());
        relayout();
    }

    public void setZoomLevel(float zoom)
    {
        getHorizontal().setZoomLevel(zoom);
        getVertical().setZoomLevel(zoom);
    }

    /**
     * Rulers take the negated scroll offset: position.x = 100 sets the horizontal ruler to -100.
     */
    public void setPosition(Point position)
    {
        getHorizontal().setPosition(-position.x);
        getVertical().setPosition(-position.y);
    }

    public void setZoomAndPosition(float zoom, Point position)
    {
        getHorizontal().setZoomAndPosition(zoom, -position.x);
        getVertical().setZoomAndPosition(zoom, -position.y);
    }

    public void setContentSize(Dimension size)
    {
        getHorizontal().setContentSize(size.width);
        getVertical().setContentSize(size.height);
    }

    public void setMinimumSpacing(int minimumSpacing)
    {
        getHorizontal().setMinimumLabelSpacing(minimumSpacing);
        getVertical().setMinimumLabelSpacing(minimumSpacing);
    }

    public void setDPI(double hdpi, double vdpi)
    {
    }

    /**
     * Does nothing unless the event is a popup trigger; otherwise it preselects the radio item
     * whose name equals the lower-case unit name and shows the menu at the click point.
     */
    private void maybeShowPopup(MouseEvent mouseEvent)
    {
        if (!mouseEvent.isPopupTrigger())
            return;

        // The event comes from a ruler, so its coordinates are converted to this panel's, where
        // the popup is shown.
        MouseEvent revised = SwingUtilities.convertMouseEvent((Component) mouseEvent.getSource(), mouseEvent, this);
        String unitName = state.units.name().toLowerCase();
        for (Component component : m_popup.getComponents())
        {
            if ((component instanceof JRadioButtonMenuItem) && (component.getName().equals(unitName)))
            {
                ((JRadioButtonMenuItem) component).setSelected(true);
                break;
            }
        }

        m_popup.applyComponentOrientation(GuiConfig.getCurrentLangOrientation());
        m_popup.show(this, revised.getX(), revised.getY());
    }

    /**
     * Ruler strip offset: 0 when shown, -PREFERRED_SIZE when hidden, and values in between while
     * animating.
     */
    private int m_position = -PREFERRED_SIZE;

    public void showRulers(boolean animated)
    {
        // Set before animate, which reads it to choose the target offset.
        state.visible = true;
        if (!animated)
        {
            m_position = 0;
            relayout();
        }
        else
        {
            animate();
        }
    }

    public void hideRulers(boolean animated)
    {
        state.visible = false;
        if (!animated)
        {
            m_position = -PREFERRED_SIZE;
            relayout();
        }
        else
        {
            animate();
        }
    }

    private Animator m_rulerAnimator = null;

    /**
     * Cancels any running slide and starts a new one from the current offset, so reversing mid-way
     * continues from where the rulers are instead of jumping.
     */
    private void animate()
    {
        if (m_rulerAnimator != null)
            m_rulerAnimator.cancel();

        final int initialPos = m_position;
        final int targetPos = state.visible ? 0 : -PREFERRED_SIZE;
        // The slide lasts 50 ms.
        m_rulerAnimator = new Animator(50, new TimingTarget()
        {
            @Override
            public void begin()
            {
            }

            @Override
            public void end()
            {
            }

            @Override
            public void timingEvent(float fraction)
            {
                // Linear interpolation: hiding from 0 with PREFERRED_SIZE 20, a fraction of 0.5
                // gives round(0 + (-20 * 0.5)) = -10.
                m_position = Math.round(initialPos + (targetPos - initialPos) * fraction);
                relayout();
            }

            @Override
            public void repeat()
            {
            }
        });

        m_rulerAnimator.start();
    }

    /**
     * With offset p and size S, the corner sits at (p,p), the top ruler at (S+p, p), the left
     * ruler at (p, S+p), and the layer fills the rest from (S+p, S+p). At p = -S the rulers lie
     * outside the panel and the layer starts at (0,0) with the panel's full width and height.
     */
    private void relayout()
    {
        int width = getWidth();
        int height = getHeight();

        getHorizontal().setBounds(PREFERRED_SIZE + m_position, m_position, width - m_position, PREFERRED_SIZE);
        getVertical().setBounds(m_position, PREFERRED_SIZE + m_position, PREFERRED_SIZE, height - m_position);
        getRulerOrigin().setBounds(m_position, m_position, PREFERRED_SIZE, PREFERRED_SIZE);
        getControlLayer().setBounds(PREFERRED_SIZE + m_position, PREFERRED_SIZE + m_position,
            width - m_position - PREFERRED_SIZE, height - m_position - PREFERRED_SIZE);
        // Lays out the layer's view straight after its bounds change, which also happens on every
        // animation frame.
        getControlLayer().validate();
    }

    /**
     * Pulls content size, scroll position and zoom from the client; zoom and position go to each
     * ruler in one call.
     */
    public void updateRulers()
    {
        // RULER image and content
        Dimension contentSize = m_client.getClientSize();
        getHorizontal().setContentSize(contentSize.width);
        getVertical().setContentSize(contentSize.height);

        // RULER position
        Point position = m_client.getRulerPosition();

        // RULER zoom
        float zoom = m_client.getZoomLevel();
        getHorizontal().setZoomAndPosition(zoom, -position.x);
        getVertical().setZoomAndPosition(zoom, -position.y);
    }

    /**
     * Colors are copied to both rulers and the corner square so they match the panel;
     * setForeground does the same.
     */
    public void setBackground(Color color)
    {
        super.setBackground(color);
        getHorizontal().setBackground(color);
        getVertical().setBackground(color);
        getRulerOrigin().setBackground(color);
    }

    public void setForeground(Color color)
    {
        super.setForeground(color);
        getHorizontal().setForeground(color);
        getVertical().setForeground(color);
        getRulerOrigin().setForeground(color);
    }

    /**
     * Created on first use so every caller gets the same instance; it starts with pixel ticks and
     * the panel's ruler thickness as its height.
     */
    private Ruler getHorizontal()
    {
        if (m_horizontal != null)
            return m_horizontal;

        m_horizontal = new Ruler(0);

        m_horizontal.setPreferredHeight(PREFERRED_SIZE);
        // PixelTickModel is an inner class of Ruler, so it is created on the ruler instance it
        // serves.
        Ruler.PixelTickModel pixelHoriz = m_horizontal.new PixelTickModel();
        m_horizontal.setTickModel(pixelHoriz);

        return m_horizontal;
    }

    private Ruler getVertical()
    {
        if (m_vertical != null)
            return m_vertical;

        m_vertical = new Ruler(1);
        m_vertical.setPreferredWidth(PREFERRED_SIZE);
        Ruler.PixelTickModel pixelVert = m_vertical.new PixelTickModel();
        m_vertical.setTickModel(pixelVert);

        return m_vertical;
    }

    private RulerOrigin getRulerOrigin()
    {
        if (m_rulerOrigin != null)
            return m_rulerOrigin;

        m_rulerOrigin = new RulerOrigin();
        return m_rulerOrigin;
    }

    /**
     * The layer's UI is a RulerPanelUI, which feeds mouse positions to the rulers.
     */
    private JXLayer getControlLayer()
    {
        if (m_controlLayer != null)
            return m_controlLayer;

        m_controlLayer = new JXLayer();

        RulerPanelUI<JComponent> ui = new RulerPanelUI<JComponent>();
        m_controlLayer.setUI(ui);

        return m_controlLayer;
    }

    /**
     * The four radio items share one ButtonGroup, so only one unit shows as checked; each item's
     * name is what maybeShowPopup matches against the current unit.
     */
    private void createUnitsPopup()
    {
        m_popup = new JPopupMenu();

        ButtonGroup group = new ButtonGroup();

        JRadioButtonMenuItem item_pixel = new JRadioButtonMenuItem(menuStrings[0]);
        item_pixel.setName(menuStrings[4]);
        item_pixel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                pixels(actionEvent);
            }
        });
        JRadioButtonMenuItem item_inches = new JRadioButtonMenuItem(menuStrings[2]);
        item_inches.setName(menuStrings[2]);
        item_inches.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                inches(actionEvent);
            }
        });
        JRadioButtonMenuItem item_centimeters = new JRadioButtonMenuItem(menuStrings[3]);
        item_centimeters.setName(menuStrings[3]);
        item_centimeters.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                centimeters(actionEvent);
            }
        });
        JRadioButtonMenuItem item_percentage = new JRadioButtonMenuItem(menuStrings[1]);
        item_percentage.setName(menuStrings[1]);
        item_percentage.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                percentage(actionEvent);
            }
        });


        group.add(item_pixel);
        group.add(item_inches);
        group.add(item_centimeters);
        group.add(item_percentage);

        m_popup.add(item_pixel);
        m_popup.add(item_inches);
        m_popup.add(item_centimeters);
        m_popup.add(item_percentage);

        // Pixels are checked at first, matching the initial state.
        item_pixel.setSelected(true);

        // The popup is passed to GuiConfig.translate with the same string used as this panel's
        // name.
        GuiConfig.translate(m_popup, menuStrings[5]);
    }

    /**
     * Each unit method gives both rulers new tick models bound to each ruler and then records the
     * unit; the event argument is not read.
     */
    public void pixels(ActionEvent e)
    {
        getHorizontal().setTickModel(getHorizontal().new PixelTickModel());
        getVertical().setTickModel(getVertical().new PixelTickModel());
        state.units = RulerState.RulerUnits.PIXELS;
    }

    public void inches(ActionEvent e)
    {
        getHorizontal().setTickModel(getHorizontal().new InchesTickModel());
        getVertical().setTickModel(getVertical().new InchesTickModel());
        state.units = RulerState.RulerUnits.INCHES;
    }

    public void centimeters(ActionEvent e)
    {
        getHorizontal().setTickModel(getHorizontal().new CentimeterTickModel());
        getVertical().setTickModel(getVertical().new CentimeterTickModel());
        state.units = RulerState.RulerUnits.CENTIMETERS;
    }

    public void percentage(ActionEvent e)
    {
        getHorizontal().setTickModel(getHorizontal().new PercentTickModel());
        getVertical().setTickModel(getVertical().new PercentTickModel());
        state.units = RulerState.RulerUnits.PERCENTAGE;
    }

    /**
     * Turns mouse movement over the ruled component into indicator positions, with x going to the
     * top ruler and y to the left one.
     */
    protected class RulerPanelUI<V extends JComponent> extends AbstractLayerUI<V>
    {
        @Override
        protected void processMouseEvent(MouseEvent mouseEvent, JXLayer<? extends V> jxLayer)
        {
            handleMouseEvent(mouseEvent);
        }

        @Override
        protected void processMouseMotionEvent(MouseEvent mouseEvent, JXLayer<? extends V> jxLayer)
        {
            handleMouseEvent(mouseEvent);
        }

        private void handleMouseEvent(MouseEvent mouseEvent)
        {
            switch (mouseEvent.getID())
            {
                case MouseEvent.MOUSE_DRAGGED:
                case MouseEvent.MOUSE_MOVED:
                case MouseEvent.MOUSE_ENTERED:
                    getHorizontal().setIndicatorValue(mouseEvent.getX());
                    getVertical().setIndicatorValue(mouseEvent.getY());
                    break;

                // Leaving the component sets both indicators to -1 instead of keeping the last
                // position.
                case MouseEvent.MOUSE_EXITED:
                    getHorizontal().setIndicatorValue(-1);
                    getVertical().setIndicatorValue(-1);
                    break;
            }
        }
    }

    /**
     * Corner square: a dotted crosshair at 75% of its width and height, with a small ring where
     * the lines cross.
     */
    private class RulerOrigin extends JComponent
    {
        private float FACTOR = 0.75f;

        protected void paintComponent(Graphics g)
        {
            int w = getWidth();
            int h = getHeight();

            Graphics2D g2 = (Graphics2D) g;

            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // fill background
            g2.setColor(getBackground());
            g2.fillRect(0, 0, w, h);

            // draw foreground
            g2.setColor(getForeground());
            // At a size of 20 the crosshair sits at x = y = 15.
            int x = Math.round(w * FACTOR);
            int y = Math.round(h * FACTOR);

            // The dash pattern is one pixel drawn, then three skipped.
            float[] dash = { 1.0f, 3.0f };
            Stroke oldStroke = g2.getStroke();
            g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f));
            g2.drawLine(x, 0, x, h);
            g2.drawLine(0, y, w, y);
            // Restores the stroke so later painting with this Graphics is not dashed.
            g2.setStroke(oldStroke);

            // The ring is filled with the background before its outline is drawn, so it hides the
            // crossing lines.
            g2.setColor(getBackground());
            g2.fillOval(x - 2, y - 2, 3, 3);
            g2.setColor(getForeground());
            g2.drawOval(x - 2, y - 2, 3, 3);
        }
    }

    /**
     * Six strings built once at class load: indices 0 to 3 are menu labels, 1 to 4 are item names
     * matched against unit names, and 5 is the panel name and translation key.
     */
    private static final String[] menuStrings;

    static {
        String[] strings = new String[6];
        int i = 0;
        String value = "";
        int maxIndex = value.length();
        int segmentSize = 6;
        int offset = -1;
        int key = 130;
        boolean secondPart = false;

        // each segment is prefixed by its length; two encoded blocks with different keys
        while (true)
        {
            offset += 1;
            String segment = value.substring(offset, offset + segmentSize);

            char[] segmentChars = segment.toCharArray();
            for (int t3 = 0; t3 < segmentChars.length; t3++)
            {
                int mask;
                switch (t3 % 7)
                {
                    case 0:
                        mask = 34;
                        break;
                    case 1:
                        mask = 225;
                        break;
                    case 2:
                        mask = 144;
                        break;
                    case 3:
                        mask = 132;
                        break;
                    case 4:
                        mask = 189;
                        break;
                    case 5:
                        mask = 5;
                        break;
                    default:
                        mask = 30;
                        break;
                }
                // Each character is XORed with key ^ mask, where mask depends on the character's
                // position within the segment, modulo seven.
                segmentChars[t3] = (char) (segmentChars[t3] ^ (key ^ mask));
            }
            strings[i++] = new String(segmentChars).intern();

            offset += segmentSize;
            if (offset < maxIndex)
            {
                segmentSize = value.charAt(offset);
                continue;
            }

            // The first block ends by setting up the second block with its own key; the loop stops
            // after the second block.
            if (secondPart)
                break;

            secondPart = true;
            value = "";
            maxIndex = value.length();
            segmentSize = 6;
            offset = -1;
            key = 124;
        }
        menuStrings = strings;
    }

}
