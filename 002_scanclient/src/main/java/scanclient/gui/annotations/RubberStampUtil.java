package scanclient.gui.annotations;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

import scanclient.comm.ConfigConst;
import scanclient.util.StaticResourcesManager;
import scanclient.util.translate.Translator;

import daltetec.gui.GuiConfig;

/**
 * Klasa odpowiedzialna za obsługę znaczków do przypisania do adnotacji rubber-stamp.
 */
public class RubberStampUtil {
    private static Logger logger;
    private static final String DEFAULT_ARCHIVE_PATH;
    private static File archiveFile;
    private static final String[] stringTable;

    // dekodowanie zaszyfrowanych napisow (dwa ciagi zrodlowe z roznymi kluczami)
    static {
        String[] decoded = new String[11];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0002';
        int offset = -1;
        outer: while (true) {
            int key = 152;
            offset++;
            String chunk = encoded.substring(offset, offset + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int position = 0;
                while (true) {
                    if (charCount <= position) {
                        String value = new String(chars).intern();
                        switch (mode) {
                            case 0:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(offset);
                                    break;
                                }
                                stringTable = decoded;
                                DEFAULT_ARCHIVE_PATH = RubberStampUtil.stringTable[5];
                                logger = Logger.getLogger(RubberStampUtil.stringTable[1]);
                                archiveFile = null;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(offset);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = ""
                                        .length();
                                chunkLength = '\u0004';
                                offset = -1;
                                break;
                        }
                        key = 193;
                        offset++;
                        chunk = encoded.substring(offset, offset + chunkLength);
                        mode = 0;
                        break;
                    }
                    int mask;
                    switch (position % 7) {
                        case 0:
                            mask = 111;
                            break;
                        case 1:
                            mask = 41;
                            break;
                        case 2:
                            mask = 71;
                            break;
                        case 3:
                            mask = 149;
                            break;
                        case 4:
                            mask = 123;
                            break;
                        case 5:
                            mask = 161;
                            break;
                        default:
                            mask = 176;
                            break;
                    }
                    chars[position] = (char) (chars[position] ^ (key ^ mask));
                    position++;
                }
            }
        }
    }

    public static void init() {
        String resouceName = ConfigConst.getProperty(stringTable[6]);
        if (resouceName == null) resouceName = DEFAULT_ARCHIVE_PATH;
        logger.debug(stringTable[7] + resouceName);
        StaticResourcesManager.getInstance().loadResourceAsync(resouceName, new StaticResourcesManager.IDone() {
            private final static String loadedMessage;

            // dekodowanie zaszyfrowanego komunikatu
            static {
                char[] chars = ""
                        .toCharArray();
                int charCount = chars.length;
                int key = 224;
                int position = 0;
                while (true) {
                    if (charCount <= position) {
                        loadedMessage = new String(chars).intern();
                        break;
                    }
                    int mask;
                    switch (position % 7) {
                        case 0:
                            mask = 206;
                            break;
                        case 1:
                            mask = 229;
                            break;
                        case 2:
                            mask = 161;
                            break;
                        case 3:
                            mask = 58;
                            break;
                        case 4:
                            mask = 219;
                            break;
                        case 5:
                            mask = 244;
                            break;
                        default:
                            mask = 169;
                            break;
                    }
                    chars[position] = (char) (chars[position] ^ (key ^ mask));
                    position++;
                }
            }

            @Override
            public void done(final File tempFile, final boolean isTemporary) {
                if (tempFile != null) {
                    logger.debug(loadedMessage + tempFile);
                    archiveFile = tempFile;
                }
            }
        });

    }

    /**
     * Dostęp do pobranego archiwum znaczków.
     * @return plik lub null.
     */
    public static File getRubberStampsFile() {
        return archiveFile;
    }


    /**
     * Zwraca listę napisów dostępnych jako znaczki tekstowe (rubber-stamp).
     * @return lista napisów
     */
    public static List<String> getTextStamps() {
        String rsStampInfo = null;
        for (String countrySensitiveKey : expandKeyForDefaultLocale(stringTable[8])) {
            rsStampInfo = ConfigConst.getProperty(countrySensitiveKey);
            if (rsStampInfo != null) {
                break;
            }
        }
        if (rsStampInfo == null) {
            String rsStampInfoTrans = GuiConfig.getTransMsg(stringTable[2], AnnotationTypeSelector.SECTION_KEY);
            if (rsStampInfoTrans.equals(Translator.NOT_FOUND)) {
                // translation not found
                rsStampInfoTrans = null;
            }
            rsStampInfo = (rsStampInfoTrans != null) ? rsStampInfoTrans : stringTable[10];
        }
        String[] tokens = rsStampInfo.split(stringTable[0]);
        return new ArrayList<String>(Arrays.asList(tokens));
    }


    /**
     * @return lista kluczy: podany klucz rozszerzony o language, country i variant
     *         aktualnie ustawionego locale oraz sam klucz (jeśli niepusty).
     */
    private static List<String> expandKeyForDefaultLocale(String key) {
        List<String> tokens = new ArrayList<String>();
        Locale l = GuiConfig.getCurrentLangLocale();
        String language = l.getLanguage();
        String country = l.getCountry();
        String variant = l.getVariant();
        String K = key;
        if (!key.isEmpty()) {
            K += "";
        }
        if (!variant.isEmpty()) {
            tokens.add(String.format(stringTable[3], K, language, country, variant));
        }
        if (!country.isEmpty()) {
            tokens.add(String.format(stringTable[4], K, language, country));
        }
        if (!language.isEmpty()) {
            tokens.add(String.format(stringTable[9], K, language));
        }
        if (!key.isEmpty()) {
            tokens.add(key);
        }
        return tokens;
    }
}
