/*
 * Stand-in for the commercial JIDE Components class of this name, written on plain Swing: a tip
 * that shows its content inside a balloon outline in a JidePopup (of the open-source JIDE layer)
 * at a place by a component.
 */
package com.jidesoft.tooltip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;

import com.jidesoft.popup.JidePopup;
import com.jidesoft.tooltip.shapes.RectangularShape;

public class BalloonTip extends JPanel {

    private BalloonShape _balloonShape = new RectangularShape();
    private Object _shadowStyle;
    private JidePopup _popup;

    public BalloonTip() {
        this(null);
    }

    public BalloonTip(JComponent content) {
        super(new BorderLayout());
        setOpaque(false);
        Color background = UIManager.getColor("ToolTip.background");
        setBackground(background != null ? background : new Color(255, 255, 225));
        setBorder(BorderFactory.createEmptyBorder(6, 8, 6, 8));
        if (content != null) {
            setContent(content);
        }
    }

    public void setContent(JComponent content) {
        removeAll();
        add(content, BorderLayout.CENTER);
    }

    public BalloonShape getBalloonShape() {
        return _balloonShape;
    }

    public void setBalloonShape(BalloonShape balloonShape) {
        _balloonShape = balloonShape;
        repaint();
    }

    /** The shadow under the balloon; null for none (this stand-in paints none). */
    public void setShadowStyle(Object shadowStyle) {
        _shadowStyle = shadowStyle;
    }

    public Object getShadowStyle() {
        return _shadowStyle;
    }

    /** Lets a subclass set up the popup before it shows. */
    protected void customizePopup(JidePopup popup) {
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Shape shape = _balloonShape.createShape(getWidth(), getHeight());
        g2.setColor(getBackground());
        g2.fill(shape);
        paintBalloonForeground(g2, shape);
        g2.dispose();
    }

    /** Paints over the filled balloon: its outline. */
    public void paintBalloonForeground(Graphics2D g, Shape balloonShape) {
        g.setColor(getBackground().darker());
        g.draw(balloonShape);
    }

    /** Shows the tip at x, y in the owner's coordinates. */
    public void show(Component owner, int x, int y) {
        hide();
        _popup = new JidePopup();
        _popup.setOwner(owner);
        _popup.setContentPane(this);
        customizePopup(_popup);
        Point p = new Point(x, y);
        javax.swing.SwingUtilities.convertPointToScreen(p, owner);
        _popup.showPopup(p.x, p.y, owner);
    }

    @Override
    public void hide() {
        if (_popup != null) {
            _popup.hidePopupImmediately();
            _popup = null;
        }
    }
}
