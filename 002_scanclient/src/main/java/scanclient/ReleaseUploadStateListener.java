/*
 * Follows the property changes of the upload manager. For one property, it starts or ends a named
 * task on the view as the Boolean moves from false to true or back, with the task name and busy
 * text chosen by background mode. For another property, it shows the upload error button while the
 * new error count is above zero. Property names, log formats and task texts come from the table
 * built in the static block.
 */
package scanclient;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class ReleaseUploadStateListener implements PropertyChangeListener {

    private static final String[] strings;

    static {
        String[] decoded = new String[7];
        // The second block is written from the index the first one returns, filling the seven
        // entries in order.
        int count = decode(decoded, 0, "", '=', 118);
        decode(decoded, count, "", '\t', 147);
        strings = decoded;
    }

    final ScanClientView view;

    ReleaseUploadStateListener(ScanClientView view) {
        this.view = view;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String propertyName = evt.getPropertyName();
        if (propertyName.equals(strings[5])) {
            ScanClientView.logger.debug(String.format(strings[6], evt.getOldValue(), evt.getNewValue()));
            String taskName = AppConfig.isBackgroundMode() ? strings[4] : strings[2];
            // In background mode no busy text is passed, so the status bar message stays as it is,
            // though the task still counts as running.
            String busyText = AppConfig.isBackgroundMode() ? null : strings[1];
            // Only a change from FALSE to TRUE starts the task, and only TRUE to FALSE ends it;
            // any other pair, such as one from null, does nothing.
            if (evt.getOldValue() == Boolean.FALSE && evt.getNewValue() == Boolean.TRUE) {
                view.taskStarted(taskName, busyText);
            } else if (evt.getOldValue() == Boolean.TRUE && evt.getNewValue() == Boolean.FALSE) {
                view.taskEnded(taskName);
                // Once the task ends the batch tree refreshes, since an upload changes which
                // batches the client holds.
                view.refreshBatchManagerDialog();
            }
        } else if (propertyName.equals(strings[3])) {
            ScanClientView.logger.debug(String.format(strings[0], evt.getOldValue(), evt.getNewValue()));
            // The new value must be an Integer; for example, a count of 2 shows the button and 0
            // hides it.
            int errorCount = ((Integer) evt.getNewValue()).intValue();
            view.cmdUploadError.setVisible(errorCount > 0);
        }
    }

    /**
     * Decodes the length-prefixed, XOR-masked entries of {@code data} into {@code target},
     * starting at index {@code count}; returns the next free index.
     */
    private static int decode(String[] target, int count, String data, int firstLength, int key) {
        int pos = 0;
        int length = firstLength;
        while (true) {
            char[] chars = data.substring(pos, pos + length).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (key ^ mask(j % 7)));
            }
            target[count++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length()) {
                return count;
            }
            // The char after each entry gives the length of the next one.
            length = data.charAt(pos++);
        }
    }

    /**
     * The mask for positions 0 to 6; decode passes j % 7, so the default branch covers position 6.
     */
    private static int mask(int index) {
        switch (index) {
            case 0:
                return 199;
            case 1:
                return 137;
            case 2:
                return 132;
            case 3:
                return 12;
            case 4:
                return 35;
            case 5:
                return 176;
            default:
                return 194;
        }
    }

}
