package scanclient.gui.utils;

import java.awt.Panel;

/**
 * Implementation of the NotificationHost interface using a heavyweight
 * container, such as an AWT panel.
 */
public class NotificationHeavyweightHost extends Panel implements NotificationHost {
    private final NotificationController controller;

    public NotificationHeavyweightHost(NotificationController controller) {
        super(new NotificationHostLayout());
        this.controller = controller;

        add(controller.getMessageComponent());
        add(controller.getContentComponent());

        this.setSize(controller.getContentComponent().getSize());
    }

    public NotificationController getController() {
        return controller;
    }
}
