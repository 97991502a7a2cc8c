package scanclient.gui.designer;

class DemoClassStatusesModel
implements DocumentTypesPanel.ClassStatusesModel {
    final DocumentTypesPanelDemo demo;
    private static final String[] strings;

    // decodes the obfuscated string table
    static {
        String[] decoded = new String[2];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0007';
        int position = -1;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 190;
                        break;
                    case 1:
                        mask = 240;
                        break;
                    case 2:
                        mask = 57;
                        break;
                    case 3:
                        mask = 110;
                        break;
                    case 4:
                        mask = 133;
                        break;
                    case 5:
                        mask = 86;
                        break;
                    default:
                        mask = 182;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (52 ^ mask));
            }
            decoded[index++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            break;
        }
        strings = decoded;
    }

    DemoClassStatusesModel(DocumentTypesPanelDemo owner) {
        this.demo = owner;
    }

    @Override
    public String[] getClassifierNames() {
        return new String[]{
                DemoClassStatusesModel.strings[1],
                DemoClassStatusesModel.strings[0]
        };
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Boolean[] getEnabled(String id) {
        return new Boolean[]{
                true,
                false
        };
    }
}
