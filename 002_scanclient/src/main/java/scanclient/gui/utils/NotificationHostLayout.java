/*
 * Lays out a NotificationHost's two children: the notification at index 0 on top, and the content
 * at index 1 below it. The time value moves both of them vertically. NotificationController keeps
 * time up to date during the slide.
 */
package scanclient.gui.utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

/**
 * Layout that manages the notification and content of the window or panel
 * used for the notification.
 */
public class NotificationHostLayout implements LayoutManager {
    private float time = 0.0f;

    public float getTime() {
        return time;
    }

    public void setTime(float time) {
        this.time = time;
    }

    public void addLayoutComponent(final String name, final Component comp) { }
    public void removeLayoutComponent(final Component comp) { }

    /**
     * Notification hosts always report a fixed 2000 by 2000 preferred size, and any other
     * container reports zero.
     */
    public Dimension preferredLayoutSize(final Container parent) {
        if (!(parent instanceof NotificationHost))
            return new Dimension(0, 0);

        return new Dimension(2000, 2000);
    }
    public Dimension minimumLayoutSize(final Container parent) {
        if (!(parent instanceof NotificationHost))
            return new Dimension(0, 0);

        return new Dimension(1, 1);
    }
	/**
	 * Expects at least two children. topY is the bar height times (time - 1), so at time 0 the bar
	 * sits just above the top edge and at time 1 at y 0. Example: bar 40, time 0.5 gives topY -20;
	 * the content then starts at 20 and is the parent height minus 20 tall.
	 */
	public void layoutContainer(final Container parent) {
        Component notificationComp = parent.getComponent(0);
        Component contentComp = parent.getComponent(1);

        Dimension dim = notificationComp.getPreferredSize();
        int topY = (int) (dim.height*(time - 1));

        notificationComp.setBounds(0, topY, parent.getWidth(), dim.height);
        contentComp.setBounds(0, topY + dim.height, parent.getWidth(), parent.getHeight() - topY - dim.height);
	}
}
