/*
 * A JPanel host that keeps its controller and adds the message first and the content second, the
 * child order that NotificationHostLayout depends on. It takes the size of the original content.
 */
package scanclient.gui.utils;

import javax.swing.JPanel;

/**
 * Implementation of the NotificationHost interface using a lightweight
 * container, such as JPanel.
 */
public class NotificationLightweightHost extends JPanel implements NotificationHost {
    private final NotificationController controller;

    public NotificationLightweightHost(NotificationController controller) {
        super(new NotificationHostLayout());
        this.controller = controller;

        add(controller.getMessageComponent());
        add(controller.getContentComponent());

        // Starts at the original content's size, so swapping in the host does not resize the
        // content.
        this.setSize(controller.getContentComponent().getSize());
    }

    public NotificationController getController() {
        return controller;
    }
}
