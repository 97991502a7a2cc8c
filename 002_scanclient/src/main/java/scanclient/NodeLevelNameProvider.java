/*
 * Supplies the display names of the node levels of the batch tree. On its first call it fills the
 * view's shared nodeNames map with translated, formatted names for six model classes, and every
 * later call answers from that map. A class that has no entry gets its class name cut by a split
 * pattern from the string table, keeping the last piece. The string table is built once, in the
 * static block, by two decode calls.
 */
package scanclient;

import java.util.Map;

import scanclient.model.Batch;
import scanclient.model.Document;
import scanclient.model.Folder;
import scanclient.model.Job;
import scanclient.model.Page;
import scanclient.model.PageEDoc;
import scanclient.model.WNode;

class NodeLevelNameProvider implements WNode.ILevelNameCB {

    /**
     * Filled once by the static block; its entries serve as format strings, translation keys and
     * the split pattern used below.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[10];
        // The second call starts at the index that the first one returns, so the two blocks fill a
        // single array back to back.
        int count = decode(decoded, 0, "", '\u001b', 106);
        decode(decoded, count, "", '\t', 96);
        strings = decoded;
    }

    final ScanClientView view;

    NodeLevelNameProvider(ScanClientView view) {
        this.view = view;
    }

    @Override
    public String getNodeName(Class clazz) {
        // The map lives on the view, so every provider of that view shares it; it is empty only
        // until the first call fills it.
        if (view.nodeNames.size() == 0) {
            Map map = view.nodeNames;
            map.put(Job.class, String.format(strings[8], ScanClientView.getTransMsg(strings[3])));
            view.nodeNames.put(Batch.class, String.format(strings[8], ScanClientView.getTransMsg(strings[5])));
            view.nodeNames.put(Folder.class, String.format(strings[8], ScanClientView.getTransMsg(strings[6])));
            // A document's name has two translated parts, so it uses a second format that takes
            // two arguments.
            view.nodeNames.put(Document.class, String.format(strings[9], ScanClientView.getTransMsg(strings[0]), ScanClientView.getTransMsg(strings[7])));
            view.nodeNames.put(Page.class, String.format(strings[8], ScanClientView.getTransMsg(strings[4])));
            view.nodeNames.put(PageEDoc.class, String.format(strings[1]));
        }

        String name = view.nodeNames.get(clazz);
        // For a class not in the map, the full name is split and its last piece is kept; when the
        // split gives no pieces, the full name stays.
        if (name == null) {
            name = clazz.getName();
            String[] pieces = name.split(strings[2]);
            name = pieces.length > 0 ? pieces[pieces.length - 1] : name;
        }
        return name;
    }

    /**
     * Decodes the length-prefixed, XOR-masked entries of {@code data} into {@code target},
     * starting at index {@code count}; returns the next free index.
     */
    private static int decode(String[] target, int count, String data, int firstLength, int key) {
        int pos = 0;
        int length = firstLength;
        while (true) {
            // Entries are read from pos, and pos then moves past each entry and the length char
            // that follows it, so entries and lengths alternate in data.
            char[] chars = data.substring(pos, pos + length).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                // The mask repeats every 7 chars, and the key is folded into each of them.
                chars[j] = (char) (chars[j] ^ (key ^ mask(j % 7)));
            }
            target[count++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length()) {
                return count;
            }
            length = data.charAt(pos++);
        }
    }

    /**
     * Returns the mask for positions 0 to 6; decode passes j % 7, so the default branch covers
     * position 6.
     */
    private static int mask(int index) {
        switch (index) {
            case 0:
                return 97;
            case 1:
                return 131;
            case 2:
                return 135;
            case 3:
                return 66;
            case 4:
                return 216;
            case 5:
                return 8;
            default:
                return 9;
        }
    }

}
