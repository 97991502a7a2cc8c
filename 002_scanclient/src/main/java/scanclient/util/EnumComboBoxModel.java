/*
 * Offers every constant of an enum class as combo box entries, in declaration order, and lets the
 * selection be set either by the constant or by its toString text. The constructor fills the
 * inherited list and a text-to-constant map, and setSelectedItem resolves its argument through
 * that map into the inherited selected field.
 */
package scanclient.util;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class EnumComboBoxModel<E extends Enum<E>> extends ListComboBoxModel<E> {

    private static final long serialVersionUID = 2176566393195371004L;

    private final Map<String, E> valueMap;
    private final Class<E> enumClass;

    public EnumComboBoxModel(Class<E> enumClass) {
        super(new ArrayList<E>(EnumSet.allOf(enumClass)));
        valueMap = new HashMap<String, E>();
        this.enumClass = enumClass;
        for (E e : data) {
            String s = e.toString();
            // Two constants with the same toString would make text lookup ambiguous, so
            // construction fails with IllegalArgumentException instead.
            if (valueMap.containsKey(s)) {
                throw new IllegalArgumentException(duplicateKeyMessage);
            }
            valueMap.put(s, e);
        }
    }

    @Override
    public void setSelectedItem(Object obj) {
        E s;
        if (enumClass.isInstance(obj)) {
            s = (E)obj;
        } else {
            // A String argument such as "Foo" finds the constant whose toString is "Foo"; any
            // other non-constant yields null.
            s = valueMap.get(obj);
        }

        // unknown values leave the selection unchanged
        if (s != null || obj == null) {
            selected = s;
        }
        // Listeners are notified over the whole list even when the selection stayed as it was.
        fireContentsChanged(this, 0, getSize());
    }

    private static final String duplicateKeyMessage;

    static {
        char[] chars = ""
                .toCharArray();
        for (int j = 0; j < chars.length; j++) {
            int mask;
            switch (j % 7) {
                case 0:
                    mask = 89;
                    break;
                case 1:
                    mask = 164;
                    break;
                case 2:
                    mask = 135;
                    break;
                case 3:
                    mask = 246;
                    break;
                case 4:
                    mask = 53;
                    break;
                case 5:
                    mask = 71;
                    break;
                default:
                    mask = 140;
                    break;
            }
            // XOR with the same value restores the stored char.
            chars[j] = (char) (chars[j] ^ (66 ^ mask));
        }
        duplicateKeyMessage = new String(chars).intern();
    }
}
