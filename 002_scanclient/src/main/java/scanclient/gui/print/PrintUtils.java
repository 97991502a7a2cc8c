package scanclient.gui.print;

import java.util.HashMap;

import javax.print.attribute.standard.MediaSizeName;

public class PrintUtils {
    private static HashMap<String, String> paperNames;

    private static final String[] paperNameStrings;

    // Decodes the table of display names from its packed form
    static {
        String[] decoded = new String[73];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0017';
        int position = -1;
        int key = 63;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 42;
                        break;
                    case 1:
                        mask = 52;
                        break;
                    case 2:
                        mask = 209;
                        break;
                    case 3:
                        mask = 45;
                        break;
                    case 4:
                        mask = 35;
                        break;
                    case 5:
                        mask = 173;
                        break;
                    default:
                        mask = 231;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = ""
                    .length();
            chunkLength = '\u0002';
            position = -1;
            key = 49;
            lastPart = true;
        }
        paperNameStrings = decoded;
    }

    public static String getPaperSizePrettyName(MediaSizeName name) {
        String nameString = name.toString();
        String prettyName = getNamesMap().get(nameString);
        if (prettyName == null) {
            return nameString;
        }
        return prettyName;
    }

    private static HashMap<String,String> getNamesMap()
    {
        if(paperNames != null)
        {
            return paperNames;
        }
        paperNames = new HashMap<String, String>();
        // ISO A paper sizes
        paperNames.put(MediaSizeName.ISO_A0.toString(), paperNameStrings[27]);
        paperNames.put(MediaSizeName.ISO_A1.toString(), paperNameStrings[44]);
        paperNames.put(MediaSizeName.ISO_A2.toString(), paperNameStrings[2]);
        paperNames.put(MediaSizeName.ISO_A3.toString(), paperNameStrings[55]);
        paperNames.put(MediaSizeName.ISO_A4.toString(), paperNameStrings[21]);
        paperNames.put(MediaSizeName.ISO_A5.toString(), paperNameStrings[65]);
        paperNames.put(MediaSizeName.ISO_A6.toString(), paperNameStrings[67]);
        paperNames.put(MediaSizeName.ISO_A7.toString(), paperNameStrings[62]);
        paperNames.put(MediaSizeName.ISO_A8.toString(), paperNameStrings[18]);
        paperNames.put(MediaSizeName.ISO_A9.toString(), paperNameStrings[45]);
        paperNames.put(MediaSizeName.ISO_A10.toString(), paperNameStrings[56]);

        // ISO B paper sizes
        paperNames.put(MediaSizeName.ISO_B0.toString(), paperNameStrings[68]);
        paperNames.put(MediaSizeName.ISO_B1.toString(), paperNameStrings[34]);
        paperNames.put(MediaSizeName.ISO_B2.toString(), paperNameStrings[60]);
        paperNames.put(MediaSizeName.ISO_B3.toString(), paperNameStrings[17]);
        paperNames.put(MediaSizeName.ISO_B4.toString(), paperNameStrings[5]);
        paperNames.put(MediaSizeName.ISO_B5.toString(), paperNameStrings[10]);
        paperNames.put(MediaSizeName.ISO_B6.toString(), paperNameStrings[36]);
        paperNames.put(MediaSizeName.ISO_B7.toString(), paperNameStrings[38]);
        paperNames.put(MediaSizeName.ISO_B8.toString(), paperNameStrings[64]);
        paperNames.put(MediaSizeName.ISO_B9.toString(), paperNameStrings[16]);
        paperNames.put(MediaSizeName.ISO_B10.toString(), paperNameStrings[48]);

        // JIS paper sizes
        paperNames.put(MediaSizeName.JIS_B0.toString(), paperNameStrings[66]);
        paperNames.put(MediaSizeName.JIS_B1.toString(), paperNameStrings[23]);
        paperNames.put(MediaSizeName.JIS_B2.toString(), paperNameStrings[49]);
        paperNames.put(MediaSizeName.JIS_B3.toString(), paperNameStrings[9]);
        paperNames.put(MediaSizeName.JIS_B4.toString(), paperNameStrings[25]);
        paperNames.put(MediaSizeName.JIS_B5.toString(), paperNameStrings[46]);
        paperNames.put(MediaSizeName.JIS_B6.toString(), paperNameStrings[4]);
        paperNames.put(MediaSizeName.JIS_B7.toString(), paperNameStrings[39]);
        paperNames.put(MediaSizeName.JIS_B8.toString(), paperNameStrings[14]);
        paperNames.put(MediaSizeName.JIS_B9.toString(), paperNameStrings[24]);
        paperNames.put(MediaSizeName.JIS_B10.toString(), paperNameStrings[26]);

        // ISO C paper sizes
        paperNames.put(MediaSizeName.ISO_C0.toString(), paperNameStrings[30]);
        paperNames.put(MediaSizeName.ISO_C1.toString(), paperNameStrings[69]);
        paperNames.put(MediaSizeName.ISO_C2.toString(), paperNameStrings[7]);
        paperNames.put(MediaSizeName.ISO_C3.toString(), paperNameStrings[12]);
        paperNames.put(MediaSizeName.ISO_C4.toString(), paperNameStrings[71]);
        paperNames.put(MediaSizeName.ISO_C5.toString(), paperNameStrings[31]);
        paperNames.put(MediaSizeName.ISO_C6.toString(), paperNameStrings[35]);

        // NA Paper sizes
        paperNames.put(MediaSizeName.NA_LETTER.toString(), paperNameStrings[72]);
        paperNames.put(MediaSizeName.NA_LEGAL.toString(), paperNameStrings[11]);

        // Other paper sizes
        paperNames.put(MediaSizeName.EXECUTIVE.toString(), paperNameStrings[15]);
        paperNames.put(MediaSizeName.LEDGER.toString(), paperNameStrings[47]);
        paperNames.put(MediaSizeName.TABLOID.toString(), paperNameStrings[13]);
        paperNames.put(MediaSizeName.INVOICE.toString(), paperNameStrings[58]);
        paperNames.put(MediaSizeName.FOLIO.toString(), paperNameStrings[32]);
        paperNames.put(MediaSizeName.QUARTO.toString(), paperNameStrings[3]);

        // Postcards
        paperNames.put(MediaSizeName.JAPANESE_POSTCARD.toString(), paperNameStrings[37]);
        paperNames.put(MediaSizeName.JAPANESE_DOUBLE_POSTCARD.toString(), paperNameStrings[41]);

        // ANSI paper sizes
        paperNames.put(MediaSizeName.A.toString(), paperNameStrings[1]);
        paperNames.put(MediaSizeName.B.toString(), paperNameStrings[59]);
        paperNames.put(MediaSizeName.C.toString(), paperNameStrings[63]);
        paperNames.put(MediaSizeName.D.toString(), paperNameStrings[22]);
        paperNames.put(MediaSizeName.E.toString(), paperNameStrings[43]);

        paperNames.put(MediaSizeName.ISO_DESIGNATED_LONG.toString(), paperNameStrings[70]);

        // envelope sizes
        paperNames.put(MediaSizeName.ITALY_ENVELOPE.toString(), paperNameStrings[19]);
        paperNames.put(MediaSizeName.MONARCH_ENVELOPE.toString(), paperNameStrings[6]);
        paperNames.put(MediaSizeName.PERSONAL_ENVELOPE.toString(), paperNameStrings[40]);
        paperNames.put(MediaSizeName.NA_NUMBER_9_ENVELOPE.toString(), paperNameStrings[57]);
        paperNames.put(MediaSizeName.NA_NUMBER_10_ENVELOPE.toString(), paperNameStrings[54]);
        paperNames.put(MediaSizeName.NA_NUMBER_11_ENVELOPE.toString(), paperNameStrings[61]);
        paperNames.put(MediaSizeName.NA_NUMBER_12_ENVELOPE.toString(), paperNameStrings[20]);
        paperNames.put(MediaSizeName.NA_NUMBER_14_ENVELOPE.toString(), paperNameStrings[52]);

        paperNames.put(MediaSizeName.NA_6X9_ENVELOPE.toString(), paperNameStrings[33]);
        paperNames.put(MediaSizeName.NA_7X9_ENVELOPE.toString(), paperNameStrings[29]);
        paperNames.put(MediaSizeName.NA_9X11_ENVELOPE.toString(), paperNameStrings[53]);
        paperNames.put(MediaSizeName.NA_9X12_ENVELOPE.toString(), paperNameStrings[28]);
        paperNames.put(MediaSizeName.NA_10X13_ENVELOPE.toString(), paperNameStrings[50]);
        paperNames.put(MediaSizeName.NA_10X14_ENVELOPE.toString(), paperNameStrings[42]);
        paperNames.put(MediaSizeName.NA_10X15_ENVELOPE.toString(), paperNameStrings[51]);

        paperNames.put(MediaSizeName.NA_5X7.toString(), paperNameStrings[0]);
        paperNames.put(MediaSizeName.NA_8X10.toString(), paperNameStrings[8]);


        return paperNames;
    }
}
