/*
 * Reacts to permission-related property changes on the view. Any of five watched property names
 * triggers a refresh of button visibility. The name at index 1 also pushes the UserPermissions
 * read-only flag into the multi-document viewer and the index panel. The static block builds the
 * names once with two unpack calls that fill one shared array, the second continuing at the count
 * the first returned.
 */
package scanclient;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import scanclient.gui.model.UserPermissions;

class UserPermissionsChangeListener implements PropertyChangeListener
{
    final ScanClientView view;
    private static final String[] watchedPropertyNames;
    
    UserPermissionsChangeListener(final ScanClientView view) {
        this.view = view;
    }
    
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        final String propertyName = evt.getPropertyName();
        // Indices are checked in the order 0, 1, 2, 4, 3; any other name leaves the view
        // untouched.
        if (propertyName.equals(UserPermissionsChangeListener.watchedPropertyNames[0]) || propertyName.equals(UserPermissionsChangeListener.watchedPropertyNames[1]) || propertyName.equals(UserPermissionsChangeListener.watchedPropertyNames[2]) || propertyName.equals(UserPermissionsChangeListener.watchedPropertyNames[4]) || propertyName.equals(UserPermissionsChangeListener.watchedPropertyNames[3])) {
            this.view.setButtonsVisibility();
        }
        // This check is separate from the one above, so a change under this name gets both the
        // visibility refresh and the read-only update.
        if (propertyName.equals(UserPermissionsChangeListener.watchedPropertyNames[1])) {
            final boolean isRO = UserPermissions.getInstance().isReadOnly();
            this.view.multiDocViewer.setReadOnly(isRO);
            this.view.idxPnl.setReadOnlyMode(isRO);
        }
    }
    
    static {
        final String[] names = new String[5];
        // The first packed string fills slots from 0, and its return value tells where the second
        // starts, so together they may yield at most five segments to fit the array.
        final int count = unpack("", 10, 103, names, 0);
        unpack("", 14, 21, names, count);
        watchedPropertyNames = names;
    }
    
    // Splits a packed string into masked segments; each following segment's length is the char before it
    private static int unpack(final String packed, final int firstLength, final int key, final String[] out, int count) {
        int pos = 0;
        int segmentLength = firstLength;
        while (true) {
            // The first segment's length comes from the firstLength argument. With firstLength 10,
            // the first segment is chars 0 to 9, the char at 10 gives the next length, and reading
            // resumes at 11.
            out[count++] = unmask(packed.substring(pos, pos + segmentLength), key);
            pos += segmentLength;
            // The loop stops when the position reaches or passes the end and returns the next free
            // slot index for the following call.
            if (pos >= packed.length()) {
                return count;
            }
            segmentLength = packed.charAt(pos);
            ++pos;
        }
    }
    
    private static String unmask(final String masked, final int key) {
        final char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            int mask;
            switch (i % 7) {
                case 0: {
                    mask = 138;
                    break;
                }
                case 1: {
                    mask = 89;
                    break;
                }
                case 2: {
                    mask = 161;
                    break;
                }
                case 3: {
                    mask = 211;
                    break;
                }
                case 4: {
                    mask = 83;
                    break;
                }
                case 5: {
                    mask = 50;
                    break;
                }
                default: {
                    mask = 2;
                    break;
                }
            }
            // Each char is XOR-ed with key ^ mask, with the mask chosen by index modulo 7. The key
            // differs per unpack call, 103 for the first and 21 for the second.
            chars[i] = (char)(chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
