/*
 * Holds the settings for one OCR run: text mode, engine, language-detection mode, languages, a
 * single-language expression, character filters and custom characters. It converts these settings
 * to and from comma-separated strings and profile parameters. Languages are stored as an int array
 * of csdk ids, which NuanceOcrLanguage turns back into constants through getByCsdkId; fromName
 * resolves free-form names, ISO 639 codes and constant names. The enum's static initializer reads
 * ENGINE_VERSION once to build shared language lists, so a change to that field only counts before
 * the enum is first initialized. Configs come from the no-argument constructor, create, or an
 * OCRProfile, and clone copies the language array and filter set so copies change independently.
 */
package com.miriria.tc.model.object;

import static com.miriria.tc.model.object.NuanceOcrConfig.BASIC_LANGUAGE_CHARSET.*;
import static com.miriria.tc.model.object.NuanceOcrConfig.CONTINENT.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

import scanclient.model.index.OCRProfile;
import scanclient.util.StringUtils;
import scanclient.util.translate.Translator;

/**
 * model for nuance ocr configuration
 */
public class NuanceOcrConfig extends OcrConfig {

    /**
     * basic charset groups of the supported languages
     */
    public interface BASIC_LANGUAGE_CHARSET {

        /**
         * Each language entry carries exactly one of these group values, and the code tests them
         * with == rather than as bit masks. B_OTH and B_BAS are the groups the static initializer
         * keeps out of ALL_LANGS, B_ASN selects ASIAN_LANGS and isAsian, and B_RTL drives isR2L.
         */
        int B_OTH = 0x00;
        int B_BAS = 0x01;
        int B_LAT = 0x02;
        int B_GRE = 0x04;
        int B_CYR = 0x08;
        int B_ASN = 0x10;
        int B_RTL = 0x20;
    }

    /**
     * Continent flags are single bits, so a language can belong to several continents by OR-ing
     * them, as the combined constants below do.
     */
    public interface CONTINENT {

        int C_EUROPE = 0x01;
        int C_ASIA = 0x02;
        int C_AFRICA = 0x04;
        int C_OCEANIA = 0x08;
        int C_LAMERICA = 0x10;
        int C_NAMERICA = 0x20;
        int C_INTERNATIONAL = 0x40;
        /**
         * For example C_EURASIA is 0x01 | 0x02 = 0x03, and C_EURNAMOCE is 0x01 | 0x20 | 0x08 =
         * 0x29.
         */
        int C_EURASIA = C_EUROPE | C_ASIA;
        int C_EURNAM = C_EUROPE | C_NAMERICA;
        int C_EURLAM = C_EUROPE | C_LAMERICA;
        int C_EURNAMOCE = C_EUROPE | C_NAMERICA | C_OCEANIA;
        /**
         * (1 << 7) - 1 is 127, i.e. 0x7F, which sets all seven single-continent bits from C_EUROPE
         * (0x01) up to C_INTERNATIONAL (0x40).
         */
        int C_WORLD = (1 << 7) - 1;
    }

    /**
     * supported languages of nuance ocr
     */
    public enum NuanceOcrLanguage {

        /**
         * These three entries stand for whole language sets rather than single languages. Their
         * negative csdk ids keep them outside the range isLanguage accepts, their group 0 keeps
         * them out of ALL_LANGS, and the static initializer lists exactly them in LANG_SETS.
         */
        LANG_ALL(-1024, "(All)", "", "", "", "", "", 0, 0, 0),
        LANG_ALL_LATIN(-1023, "(All Latin)", "", "", "", "", "", 0, 0, 0),
        LANG_ALL_ASIAN(-1022, "(All Asian)", "", "", "", "", "", 0, 0, 0),

        /**
         * LANG_START and LANG_UD both use csdk id -3; because getByCsdkId returns the first
         * constant in declaration order, an id of -3 always resolves to LANG_START. These marker
         * entries have empty names and group 0, so they never appear in ALL_LANGS.
         */
        LANG_START(-3, "", "", "", "", "", "", 0, 0, 0),
        LANG_UD(-3, "", "", "", "", "", "", 0, 0, 0),
        LANG_AUTO(-2, "", "", "", "", "", "", 0, 0, 0),
        LANG_NO(-1, "", "", "", "", "", "", 0, 0, 0),
        /**
         * Columns follow the constructor: csdk id, English display name, ISO 639-1, ISO 639-2/B
         * and ISO 639-3 codes, the engine short code, the windows code, winLCID, continent flags
         * and charset group. Real languages are numbered from 0 upward without gaps, which the
         * range check in isLanguage relies on.
         */
        LANG_ENG(0, "English", "en", "eng", "eng", "ENG", "ENU", 1033, C_EURNAMOCE, B_LAT),
        LANG_GER(1, "German", "de", "ger", "deu", "GER", "DEU", 1031, C_EUROPE, B_LAT),
        LANG_FRE(2, "French", "fr", "fre", "fra", "FRE", "FRA", 1036, C_EURNAM, B_LAT),
        LANG_DUT(3, "Dutch", "nl", "dut", "nld", "DUT", "NLD", 1043, C_EUROPE, B_LAT),
        LANG_NOR(4, "Norwegian", "no", "nor", "nor", "NOR", "NOR", 1044, C_EUROPE, B_LAT),
        LANG_SWE(5, "Swedish", "sv", "swe", "swe", "SWE", "SVE", 1053, C_EUROPE, B_LAT),
        LANG_FIN(6, "Finnish", "fi", "fin", "fin", "FIN", "FIN", 1035, C_EUROPE, B_LAT),
        LANG_DAN(7, "Danish", "da", "dan", "dan", "DAN", "DAN", 1030, C_EUROPE, B_LAT),
        LANG_ICE(8, "Icelandic", "is", "ice", "isl", "ICE", "ISL", 1039, C_EUROPE, B_LAT),
        LANG_POR(9, "Portuguese", "pt", "por", "por", "POR", "PTG", 2070, C_EUROPE, B_LAT),
        LANG_SPA(10, "Spanish", "es", "spa", "spa", "SPA", "ESN", 3082, C_EURLAM, B_LAT),
        LANG_CAT(11, "Catalan", "ca", "cat", "cat", "CAT", "CAT", 1027, C_EUROPE, B_LAT),
        LANG_GAL(12, "Galician", "gl", "glg", "glg", "GAL", "GLC", 1110, C_EUROPE, B_LAT),
        LANG_ITA(13, "Italian", "it", "ita", "ita", "ITA", "ITA", 1040, C_EUROPE, B_LAT),
        LANG_MAL(14, "Maltese", "mt", "mlt", "mlt", "MAL", "MLT", 1082, C_EUROPE, B_LAT),
        LANG_GRE(15, "Greek", "el", "gre", "ell", "GRE", "ELL", 1032, C_EUROPE, B_GRE),
        LANG_POL(16, "Polish", "pl", "pol", "pol", "POL", "PLK", 1045, C_EUROPE, B_LAT),
        LANG_CZH(17, "Czech", "cs", "cze", "ces", "CZH", "CSY", 1029, C_EUROPE, B_LAT),
        LANG_SLK(18, "Slovak", "sk", "slo", "slk", "SLK", "SKY", 1051, C_EUROPE, B_LAT),
        LANG_HUN(19, "Hungarian", "hu", "hun", "hun", "HUN", "HUN", 1038, C_EUROPE, B_LAT),
        LANG_SLN(20, "Slovenian", "sl", "slv", "slv", "SLN", "SLV", 1060, C_EUROPE, B_LAT),
        LANG_CRO(21, "Croatian", "hr", "scr", "hrv", "CRO", "HRV", 1050, C_EUROPE, B_LAT),
        LANG_ROM(22, "Romanian", "ro", "rum", "ron", "ROM", "ROM", 1048, C_EUROPE, B_LAT),
        LANG_ALB(23, "Albanian", "sq", "alb", "sqi", "ALB", "SQI", 1052, C_EUROPE, B_LAT),
        LANG_TUR(24, "Turkish", "tr", "tur", "tur", "TUR", "TRK", 1055, C_EURASIA, B_LAT),
        LANG_EST(25, "Estonian", "et", "est", "est", "EST", "ETI", 1061, C_EUROPE, B_LAT),
        LANG_LAT(26, "Latvian", "lv", "lav", "lav", "LAT", "LVI", 1062, C_EUROPE, B_LAT),
        LANG_LIT(27, "Lithuanian", "lt", "lit", "lit", "LIT", "LTH", 1063, C_EUROPE, B_LAT),
        LANG_ESP(28, "Esperanto", "eo", "epo", "epo", "ESP", "", 1033, C_INTERNATIONAL, B_LAT),
        /**
         * Some ISO 639-1 codes are shared: "sr" here and for LANG_SRB, "pt" for LANG_POR and
         * LANG_BRA, "zh" for LANG_CHS and LANG_CHT. Because fromName scans in declaration order, a
         * two-letter lookup returns the earlier one (LANG_SRL, LANG_POR, LANG_CHS).
         */
        LANG_SRL(29, "Serbian(Latin)", "sr", "", "qsl", "SRL", "SRL", 2074, C_EUROPE, B_LAT),
        LANG_SRB(30, "Serbian", "sr", "srp", "srp", "SRB", "SRB", 3098, C_EUROPE, B_CYR),
        LANG_MAC(31, "Macedonian", "mk", "mac", "mkd", "MAC", "MKI", 1071, C_EUROPE, B_CYR),
        LANG_MOL(32, "Moldavian", "mo", "mol", "mol", "MOL", "", 2072, C_EUROPE, B_CYR),
        LANG_BUL(33, "Bulgarian", "bg", "bul", "bul", "BUL", "BGR", 1026, C_EUROPE, B_CYR),
        LANG_BEL(34, "Byelorussian", "be", "bel", "bel", "BEL", "BEL", 1059, C_EUROPE, B_CYR),
        LANG_UKR(35, "Ukrainian", "uk", "ukr", "ukr", "UKR", "UKR", 1058, C_EUROPE, B_CYR),
        LANG_RUS(36, "Russian", "ru", "rus", "rus", "RUS", "RUS", 1049, C_EURASIA, B_CYR),
        LANG_CHE(37, "Chechen", "ce", "che", "che", "CHE", "", 1033, C_ASIA, B_CYR),
        LANG_KAB(38, "Kabardian", "", "kbd", "kbd", "KAB", "", 1033, C_ASIA, B_CYR),
        LANG_AFR(39, "Afrikaans", "af", "afr", "afr", "AFR", "AFK", 1078, C_AFRICA, B_LAT),
        LANG_AYM(40, "Aymara", "ay", "aym", "aym", "AYM", "", 1033, C_LAMERICA, B_LAT),
        LANG_BAS(41, "Basque", "eu", "baq", "eus", "BAS", "EUQ", 1069, C_EUROPE, B_LAT),
        LANG_BEM(42, "Bemba", "", "bem", "bem", "BEM", "", 1033, C_AFRICA, B_LAT),
        LANG_BLA(43, "Blackfoot", "", "bla", "bla", "BLA", "", 1033, C_NAMERICA, B_LAT),
        LANG_BRE(44, "Breton", "br", "bre", "bre", "BRE", "BRE", 1150, C_EUROPE, B_LAT),
        LANG_BRA(45, "Brazilian", "pt", "", "qbp", "BRA", "PTB", 1046, C_LAMERICA, B_LAT),
        LANG_BUG(46, "Bugotu", "", "", "bgt", "BUG", "", 1033, C_OCEANIA, B_LAT),
        LANG_CHA(47, "Chamorro", "ch", "cha", "cha", "CHA", "", 1033, C_OCEANIA, B_LAT),
        LANG_CHU(48, "Tswana(Chuana)", "tn", "tsn", "tsn", "CHU", "TSN", 1074, C_AFRICA, B_LAT),
        LANG_COR(49, "Corsican", "co", "cos", "cos", "COR", "COS", 1155, C_EUROPE, B_LAT),
        LANG_CRW(50, "Crow", "", "", "cro", "CRW", "", 1033, C_NAMERICA, B_LAT),
        LANG_ESK(51, "Eskimo", "", "", "qes", "ESK", "", 1033, C_EURNAM, B_LAT),
        LANG_FAR(52, "Faroese", "fo", "fao", "fao", "FAR", "FOS", 1080, C_EUROPE, B_LAT),
        LANG_FIJ(53, "Fijian", "fj", "fij", "fij", "FIJ", "", 1033, C_OCEANIA, B_LAT),
        LANG_FRI(54, "Frisian", "fy", "fry", "fry", "FRI", "FYN", 1122, C_EUROPE, B_LAT),
        LANG_FRU(55, "Friulian", "", "fur", "fur", "FRU", "", 1033, C_EUROPE, B_LAT),
        LANG_GLI(56, "Gaelic(Irish)", "ga", "gle", "gle", "GLI", "IRE", 2108, C_EUROPE, B_LAT),
        LANG_GLS(57, "Gaelic(Scottish)", "gd", "gla", "gla", "GLS", "GLA", 1169, C_EUROPE, B_LAT),
        LANG_GAN(58, "Ganda(Luganda)", "lg", "lug", "lug", "GAN", "", 1033, C_AFRICA, B_LAT),
        LANG_GUA(59, "Guarani", "gn", "grn", "grn", "GUA", "", 1140, C_LAMERICA, B_LAT),
        LANG_HAN(60, "Hani", "", "", "hni", "HAN", "", 1033, C_ASIA, B_LAT),
        LANG_HAW(61, "Hawaiian", "", "haw", "haw", "HAW", "", 1141, C_OCEANIA, B_LAT),
        LANG_IDO(62, "Ido", "io", "ido", "ido", "IDO", "", 1033, C_INTERNATIONAL, B_LAT),
        LANG_IND(63, "Indonesian", "id", "ind", "ind", "IND", "IND", 1057, C_ASIA, B_LAT),
        LANG_INT(64, "Interlingua", "ia", "ina", "ina", "INT", "", 1033, C_INTERNATIONAL, B_LAT),
        LANG_KAS(65, "Kasub", "", "csb", "csb", "KAS", "", 1033, C_EUROPE, B_LAT),
        LANG_KAW(66, "Kawa", "", "", "wbm", "KAW", "", 1033, C_ASIA, B_LAT),
        LANG_KIK(67, "Kikuyu", "ki", "kik", "kik", "KIK", "", 1033, C_AFRICA, B_LAT),
        LANG_KON(68, "Kongo", "kg", "kon", "kon", "KON", "", 1033, C_AFRICA, B_LAT),
        LANG_KPE(69, "Kpelle", "", "kpe", "kpe", "KPE", "", 1033, C_AFRICA, B_LAT),
        LANG_KUR(70, "Kurdish", "ku", "kur", "kur", "KUR", "", 1033, C_ASIA, B_LAT),
        LANG_LTN(71, "Latin", "la", "lat", "lat", "LTN", "", 1142, C_INTERNATIONAL, B_LAT),
        LANG_LUB(72, "Luba", "", "lua", "lua", "LUB", "", 1033, C_AFRICA, B_LAT),
        LANG_LUX(73, "Luxembourgish", "lb", "ltz", "ltz", "LUX", "LBX", 1134, C_EUROPE, B_LAT),
        LANG_MLG(74, "Malagasy", "mg", "mlg", "mlg", "MLG", "", 1033, C_AFRICA, B_LAT),
        LANG_MLY(75, "Malay", "ms", "may", "msa", "MLY", "MSL", 1086, C_ASIA, B_LAT),
        LANG_MLN(76, "Malinke", "", "", "mlq", "MLN", "", 1033, C_AFRICA, B_LAT),
        LANG_MAO(77, "Maori", "mi", "mao", "mri", "MAO", "MRI", 1153, C_OCEANIA, B_LAT),
        LANG_MAY(78, "Mayan", "", "myn", "MYN", "MAY", "", 1033, C_LAMERICA, B_LAT),
        LANG_MIA(79, "Miao", "", "hmn", "hmn", "MIA", "", 1033, C_ASIA, B_LAT),
        LANG_MIN(80, "Minangkabau", "", "min", "min", "MIN", "", 1033, C_ASIA, B_LAT),
        LANG_MOH(81, "Mohawk", "", "moh", "moh", "MOH", "MWK", 1148, C_NAMERICA, B_LAT),
        LANG_NAH(82, "Nahuatl", "", "nah", "NAH", "NAH", "", 1033, C_LAMERICA, B_LAT),
        LANG_NYA(83, "Nyanja", "ny", "nya", "nya", "NYA", "", 1033, C_AFRICA, B_LAT),
        LANG_OCC(84, "Occidental", "ie", "ile", "ile", "OCC", "", 1033, C_INTERNATIONAL, B_LAT),
        LANG_OJI(85, "Ojibway", "oj", "oji", "oji", "OJI", "", 1033, C_NAMERICA, B_LAT),
        LANG_PAP(86, "Papiamento", "", "pap", "pap", "PAP", "", 1145, C_LAMERICA, B_LAT),
        LANG_PID(87, "PidginEnglish", "", "tpi", "tpi", "PID", "", 1033, C_OCEANIA, B_LAT),
        LANG_PRO(88, "Provencal", "oc", "oci", "oci", "PRO", "OCI", 1154, C_EUROPE, B_LAT),
        LANG_QUE(89, "Quechua", "qu", "que", "que", "QUE", "QUE", 2155, C_LAMERICA, B_LAT),
        LANG_RHA(90, "Rhaetic", "rm", "roh", "roh", "RHA", "RMC", 1047, C_EUROPE, B_LAT),
        LANG_ROY(91, "Romany", "", "rom", "rom", "ROY", "", 1033, C_EUROPE, B_LAT),
        LANG_RUA(92, "Rwanda", "rw", "kin", "kin", "RUA", "KIN", 1033, C_AFRICA, B_LAT),
        LANG_RUN(93, "Rundi", "rn", "run", "run", "RUN", "", 1033, C_AFRICA, B_LAT),
        LANG_SAM(94, "Samoan", "sm", "smo", "smo", "SAM", "", 1033, C_OCEANIA, B_LAT),
        LANG_SAR(95, "Sardinian", "sc", "srd", "srd", "SAR", "", 1033, C_EUROPE, B_LAT),
        LANG_SHO(96, "Shona", "sn", "sna", "sna", "SHO", "", 1033, C_AFRICA, B_LAT),
        LANG_SIO(97, "Sioux", "", "dak", "dak", "SIO", "", 1033, C_NAMERICA, B_LAT),
        LANG_SMI(98, "Sami", "", "smi", "SMI", "SMI", "", 59, C_EUROPE, B_LAT),
        LANG_SML(99, "Sami(Lule)", "", "smj", "smj", "SML", "SMJ", 4155, C_EUROPE, B_LAT),
        LANG_SMN(100, "Sami(Northern)", "se", "sme", "sme", "SMN", "SME", 1083, C_EUROPE, B_LAT),
        LANG_SMS(101, "Sami(Southern)", "", "sma", "sma", "SMS", "SMA", 6203, C_EUROPE, B_LAT),
        LANG_SOM(102, "Somali", "so", "som", "som", "SOM", "", 1143, C_AFRICA, B_LAT),
        LANG_SOT(103, "Sotho", "st", "sot", "sot", "SOT", "", 1072, C_AFRICA, B_LAT),
        LANG_SUN(104, "Sundanese", "su", "sun", "sun", "SUN", "", 1033, C_ASIA, B_LAT),
        LANG_SWA(105, "Swahili", "sw", "swa", "swa", "SWA", "SWK", 1089, C_AFRICA, B_LAT),
        LANG_SWZ(106, "Swazi", "ss", "ssw", "ssw", "SWZ", "", 1033, C_AFRICA, B_LAT),
        LANG_TAG(107, "Tagalog", "tl", "tgl", "tgl", "TAG", "FPO", 1124, C_ASIA, B_LAT),
        LANG_TAH(108, "Tahitian", "ty", "tah", "tah", "TAH", "", 1033, C_OCEANIA, B_LAT),
        LANG_TIN(109, "Pirez", "", "", "qti", "TIN", "", 1033, C_ASIA, B_LAT),
        LANG_TON(110, "Tongan", "to", "ton", "ton", "TON", "", 1033, C_OCEANIA, B_LAT),
        LANG_TUN(111, "Tun", "", "", "tug", "TUN", "", 1033, C_ASIA, B_LAT),
        LANG_VIS(112, "Visayan", "", "", "qis", "VIS", "", 1033, C_ASIA, B_LAT),
        LANG_WEL(113, "Welsh", "cy", "wel", "cym", "WEL", "CYM", 1106, C_EUROPE, B_LAT),
        LANG_WEN(114, "Sorbian(Wend)", "sb", "wen", "WEN", "WEN", "HSB", 1070, C_EUROPE, B_LAT),
        LANG_WOL(115, "Wolof", "wo", "wol", "wol", "WOL", "WOL", 1160, C_AFRICA, B_LAT),
        LANG_XHO(116, "Xhosa", "xh", "xho", "xho", "XHO", "XHO", 1076, C_AFRICA, B_LAT),
        LANG_ZAP(117, "Zapotec", "", "zap", "zap", "ZAP", "", 1033, C_LAMERICA, B_LAT),
        LANG_ZUL(118, "Zulu", "zu", "zul", "zul", "ZUL", "ZUL", 1077, C_AFRICA, B_LAT),
        LANG_JPN(119, "Japanese", "ja", "jpn", "jpn", "JPN", "JPN", 1041, C_ASIA, B_ASN),
        LANG_CHS(120, "Chinese(S)", "zh", "chi", "zho", "CHS", "CHS", 4, C_ASIA, B_ASN),
        LANG_CHT(121, "Chinese(T)", "zh", "", "qct", "CHT", "CHT", 31748, C_ASIA, B_ASN),
        LANG_KRN(122, "Korean", "ko", "kor", "kor", "KRN", "KOR", 1042, C_ASIA, B_ASN),
        LANG_THA(123, "Thai", "th", "tha", "tha", "THA", "THA", 1054, C_ASIA, B_ASN),
        LANG_ARA(124, "Arabic", "ar", "ara", "ara", "ARA", "ARA", 1025, C_ASIA, B_RTL),
        LANG_HEB(125, "Hebrew", "he", "heb", "heb", "HEB", "HEB", 1037, C_EURASIA, B_RTL),
        LANG_VIE(126, "Vietnamese", "vi", "vie", "vie", "VIE", "VIT", 1066, C_ASIA, B_LAT),
        /**
         * LANG_SIZE is an end marker: its id 127 is the exclusive upper bound in isLanguage, one
         * past the last real language LANG_VIE (126).
         */
        LANG_SIZE(127, "", "", "", "", "", "", 0, 0, 0);

        /**
         * csdkId is the value stored in NuanceOcrConfig's langs array and written into the
         * comma-separated language strings; getByCsdkId turns it back into a constant.
         */
        final int csdkId;
        final String english;
        final String iso639_1;
        final String iso639_2b;
        final String iso639_3;
        final String csdk;
        final String windows;
        final int winLCID;
        final int continent;
        final int langGroup;

        static {
            // Runs once after all constants exist, so values() is complete here; the results are
            // frozen into unmodifiable lists before any caller can read them.
            final List<NuanceOcrLanguage> allLanguages = new ArrayList<>();
            final List<NuanceOcrLanguage> asianLanguages = new ArrayList<>();

            for (NuanceOcrLanguage lang : NuanceOcrLanguage.values()) {

                // older engines do not support hebrew and vietnamese
                if (ENGINE_VERSION < 2000 && (lang == LANG_HEB || lang == LANG_VIE)) {
                    // ENGINE_VERSION is the outer class's public static field and is read only at
                    // this moment. With the default 2030, Hebrew and Vietnamese are included, and
                    // setting it below 2000 after this enum is initialized no longer removes them.
                    continue;
                }

                // Only entries with a real charset group count as languages, which drops the three
                // set entries, the marker entries and LANG_SIZE, all of which have group 0.
                if (lang.langGroup != B_OTH && lang.langGroup != B_BAS) {
                    allLanguages.add(lang);
                }

                // Exactly the B_ASN group goes here: Japanese, both Chinese variants, Korean and
                // Thai.
                if (lang.langGroup == B_ASN) {
                    asianLanguages.add(lang);
                }
            }

            ALL_LANGS = Collections.unmodifiableList(allLanguages);
            ASIAN_LANGS = Collections.unmodifiableList(asianLanguages);

            // LANG_SETS is fixed regardless of ENGINE_VERSION and drives isLanguageSet.
            LANG_SETS = Collections.unmodifiableList(Arrays.asList(LANG_ALL, LANG_ALL_LATIN, LANG_ALL_ASIAN));
        }
        /**
         * The lower-cased English name without parentheses, computed once in the constructor and
         * matched by fromName.
         */
        private String searchName;

        private NuanceOcrLanguage(int csdkIg, String english, String iso639_1, String iso639_2b, String iso639_3, String csdk, String windows, int winLCID, int cont, int group) {
            this.csdkId = csdkIg;
            this.english = english;
            this.iso639_1 = iso639_1;
            this.iso639_2b = iso639_2b;
            this.iso639_3 = iso639_3;
            this.csdk = csdk;
            this.windows = windows;
            this.winLCID = winLCID;
            this.continent = cont;
            this.langGroup = group;

            // For example "Gaelic(Irish)" becomes "gaelicirish" and "Chinese(S)" becomes
            // "chineses".
            this.searchName = english.replaceAll("[()]", "").toLowerCase();
        }

        /**
         * Declared after the static block that assigns them; Java allows a static block to assign
         * a static final field by simple name before its declaration, and each of these is
         * assigned exactly once there.
         */
        static final List<NuanceOcrLanguage> ALL_LANGS;

        static final List<NuanceOcrLanguage> LANG_SETS;
        static final List<NuanceOcrLanguage> ASIAN_LANGS;

        @Override
        public String toString() {
            return this.english;
        }

        public String getISO639_3() {
            return this.iso639_3;
        }

        public String getISO639_2b() {
            return this.iso639_2b;
        }

        public String getISO639_1() {
            return this.iso639_1;
        }

        /**
         * True only for LANG_ALL, LANG_ALL_LATIN and LANG_ALL_ASIAN.
         */
        public boolean isLanguageSet() {
            return LANG_SETS.contains(this);
        }

        /**
         * Returns the shared unmodifiable list in declaration order, so callers cannot add or
         * remove entries.
         */
        public static List<NuanceOcrLanguage> getAllLanguages() {
            return ALL_LANGS;
        }

        public static List<NuanceOcrLanguage> getLanguageSets() {
            return NuanceOcrLanguage.LANG_SETS;
        }

        public static List<NuanceOcrLanguage> getAsianLanguages() {
            return ASIAN_LANGS;
        }

        public int getCsdkId() {
            return this.csdkId;
        }

        /**
         * Only Arabic and Hebrew carry B_RTL in the table.
         */
        public boolean isR2L() {
            return langGroup == BASIC_LANGUAGE_CHARSET.B_RTL;
        }

        public boolean isAsian() {
            return langGroup == BASIC_LANGUAGE_CHARSET.B_ASN;
        }

        /**
         * Checks the id range only: 0 (LANG_ENG) through 126 (LANG_VIE) pass, while the negative
         * set and marker ids and 127 fail. It does not consult ALL_LANGS, so Hebrew and Vietnamese
         * pass even when an old ENGINE_VERSION dropped them from that list.
         */
        public static boolean isLanguage(final int csdkId) {
            return csdkId >= LANG_ENG.getCsdkId() && csdkId < LANG_SIZE.getCsdkId();
        }

        /**
         * Linear scan in declaration order, so a duplicate id resolves to the first constant. Ids
         * outside the table, such as 999 from a hand-edited string, throw a RuntimeException,
         * which propagates through getLanguages and languagesFromString.
         */
        public static NuanceOcrLanguage getByCsdkId(final int csdkId) {

            for (NuanceOcrLanguage lang : values()) {
                if (lang.csdkId == csdkId) {
                    return lang;
                }
            }

            throw new RuntimeException("unknown csdkId");
        }

        /**
         * Tries four interpretations in order and returns the first hit. First the exact constant
         * name (for example "LANG_GER"), then the English name ignoring parentheses, underscores
         * and case ("german" or "Serbian_Latin"). Three-letter input is then tried as ISO 639-3
         * before ISO 639-2/B, and two-letter input as ISO 639-1. The ISO comparisons are
         * case-sensitive. A null name throws NullPointerException from valueOf, which the catch
         * does not handle.
         */
        public static NuanceOcrLanguage fromName(final String name) {

            // first try if input name is in language name form
            try {
                // Enum.valueOf throws IllegalArgumentException for an unknown name; catching it
                // lets the looser searches below run.
                return valueOf(name);
            } catch (IllegalArgumentException ex) {
                // try different search approaches, at first just clear special chars
            }

            // search by english name without brackets and underscores
            final String searchKey = name.replaceAll("\\(|\\)|_", "").toLowerCase();
            // The key drops parentheses and underscores, while searchName only had parentheses
            // removed. So an input like "Chinese_S" yields "chineses" and matches LANG_CHS.
            for (NuanceOcrLanguage lang : values()) {
                if (lang.searchName.equals(searchKey)) {
                    return lang;
                }
            }

            // not found, but still maybe its only iso code
            if (name.length() == 3) {
                // for now just trust that it is iso639 3 lang
                for (NuanceOcrLanguage lang : values()) {
                    // ISO 639-3 is tried before 639-2/B, so a code present in both columns
                    // resolves through 639-3. For example "deu" hits LANG_GER here, while "ger"
                    // only matches in the 639-2/B loop below.
                    if (lang.iso639_3.equals(name)) {
                        return lang;
                    }
                }
            }

            // and so on the b version
            if (name.length() == 3) {
                // for now just trust that it is iso639 2b lang
                for (NuanceOcrLanguage lang : values()) {
                    if (lang.iso639_2b.equals(name)) {
                        return lang;
                    }
                }
            }

            // For example "de" returns LANG_GER; input of any length other than two or three skips
            // all ISO searches.
            if (name.length() == 2) {
                // now trust that it is iso639 1 lang
                for (NuanceOcrLanguage lang : values()) {
                    if (lang.iso639_1.equals(name)) {
                        return lang;
                    }
                }
            }

            // Reached when no interpretation matched, for instance a four-letter string that is no
            // English name.
            throw new IllegalArgumentException("unknown nuance ocr language: " + name);
        }

    }
    /**
     * The field defaults describe printed text with the default engine and automatic
     * single-language detection; create and the profile constructor may overwrite them.
     */
    private NuanceOcrMode ocrMode = NuanceOcrMode.PrintedText;
    private NuanceOcrEngine engine = NuanceOcrEngine.DEFAULT;
    private NuanceOcrLangMode mode = NuanceOcrLangMode.SINGLE_LANG_AUTO;
    /**
     * Languages are stored as csdk ids, not constants; the default holds only LANG_ALL_LATIN's id
     * -1023. hashCode and equals compare it by content through Arrays.hashCode and Arrays.equals.
     */
    private int[] langs = new int[]{NuanceOcrLanguage.LANG_ALL_LATIN.csdkId};
    private String singleLangExpr;
    /**
     * Starts empty; setCharFilters refills this same set in place rather than replacing it, which
     * is why clone must copy it.
     */
    private EnumSet<NuanceOcrCharacterFilters> charFilters = EnumSet.noneOf(NuanceOcrCharacterFilters.class);

    private String customCharacters;

    /**
     * language allocator method (configuration)
     *
     * @param ocrMode   printed or handwritten text ocr
     * @param engine    default / accurate engine
     * @param langMode  ocr language detection mode
     * @param languages languages to be used for ocr
     *
     * @return nuance ocr config
     */
    public static NuanceOcrConfig create(final NuanceOcrMode ocrMode, final NuanceOcrEngine engine, final NuanceOcrLangMode langMode, final NuanceOcrLanguage... languages) {
        // For handwritten text only the mode is taken. Engine, language mode and languages stay at
        // their field defaults (DEFAULT, SINGLE_LANG_AUTO, LANG_ALL_LATIN) whatever the caller
        // passes. Otherwise languages go through setLanguages, so passing none gives an empty
        // language array rather than the default.
        final NuanceOcrConfig config = new NuanceOcrConfig();
        config.ocrMode = ocrMode;
        if (ocrMode != NuanceOcrMode.HandwrittenText) {
            config.engine = engine;
            config.mode = langMode;
            config.setLanguages(Arrays.asList(languages));
        }
        return config;
    }

    /**
     * list of available modes for ocr
     */
    public enum NuanceOcrMode {
        PrintedText,
        HandwrittenText;

        public static Translator translator;

        @Override
        public String toString() {
            // translator is a static field shared by both constants and all callers; while it is
            // null the plain constant name, such as "PrintedText", is returned.
            if (translator == null) {
                return super.toString();
            }

            return translator.enumToString(this);
        }

    }

    /**
     * engines for ocr
     */
    public enum NuanceOcrEngine {
        DEFAULT,
        ACCURATE
    }

    /**
     * language modes
     */
    public enum NuanceOcrLangMode {
        SINGLE_LANG,
        SINGLE_LANG_EXPR,
        SINGLE_LANG_AUTO,
        MULTI_LANG
    }

    /**
     * permform deep copy
     *
     * @return NuanceOcrConfig
     *
     * @throws CloneNotSupportedException if not supported
     */
    @Override
    public NuanceOcrConfig clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so without these two lines both objects would share
        // one langs array and one charFilters set. Because setCharFilters clears and refills the
        // set in place, a change on the clone would then show on the original. Strings and enum
        // values are immutable and can stay shared.
        final NuanceOcrConfig config = (NuanceOcrConfig) super.clone();
        config.langs = this.langs.clone();
        config.charFilters = this.charFilters.clone();
        return config;
    }

    /**
     * getting a copy of current config through deep clone
     *
     * @return NuanceOcrConfig copy
     */
    public NuanceOcrConfig getClone() {
        // Wraps clone for callers that do not want the checked exception; when clone throws
        // CloneNotSupportedException the exception is swallowed and the result is null.
        try {
            return this.clone();
        } catch (final CloneNotSupportedException ex) {
            ;
        }

        return null;
    }

    /**
     * nuance ocr mode (printed / handwritten text)
     *
     * @return NuanceOcrMode nuance ocr mode
     */
    public NuanceOcrMode getOcrMode() {
        return ocrMode;
    }

    /**
     * set nuance mode configuration
     *
     * @param ocrMode NuanceOcrMode
     */
    public void setOcrMode(final NuanceOcrMode ocrMode) {
        this.ocrMode = ocrMode;
    }

    /**
     * get ocr engine
     *
     * @return NuanceOcrEngine
     */
    public NuanceOcrEngine getEngine() {
        return engine;
    }

    /**
     * set ocr engine
     *
     * @param engine ocr engine
     */
    public void setEngine(final NuanceOcrEngine engine) {
        this.engine = engine;
    }

    /**
     * language detection mode accessor
     *
     * @return NuanceOcrLangMode nuance language mode
     */
    public NuanceOcrLangMode getMode() {
        return this.mode;
    }

    /**
     * language detection mode setter
     *
     * @param mode language detection mode
     */
    public void setMode(final NuanceOcrLangMode mode) {
        this.mode = mode;
    }

    /**
     * check if mode is a single language detection mode
     *
     * @return TRUE unless multi language detection is used
     */
    public boolean isSingleLangeDetectionMode() {
        // True for SINGLE_LANG, SINGLE_LANG_EXPR and SINGLE_LANG_AUTO; only MULTI_LANG returns
        // false.
        return this.mode != NuanceOcrLangMode.MULTI_LANG;
    }

    /**
     * set languages to use in ocr
     *
     * @param list list of languages
     */
    public final void setLanguages(final List<NuanceOcrLanguage> list) {
        // Replaces the array with a fresh one sized to the list, so an empty list leaves no
        // languages and the previous array is never modified. Each entry is stored by its csdk id;
        // a null list throws NullPointerException at size().
        this.langs = new int[list.size()];

        int counter = 0;
        for (final NuanceOcrLanguage lang : list) {
            this.langs[counter++] = lang.getCsdkId();
        }
    }

    /**
     * getter for languages
     *
     * @return list of configured nuance ocr languages
     */
    public List<NuanceOcrLanguage> getLanguages() {
        // Builds a new list on each call, so changes to it do not affect the config. An id with no
        // matching constant, possible after setLanguagesFromString, makes getByCsdkId throw.
        final List<NuanceOcrLanguage> list = new ArrayList<>();

        if (this.langs != null) {
            for (int langId : this.langs) {
                list.add(NuanceOcrLanguage.getByCsdkId(langId));
            }
        }

        return list;
    }

    /**
     * setting languages from string value (i.e. "1,23,4,566,67")
     *
     * @param strLangs list of language by string
     */
    public void setLanguagesFromString(final String strLangs) {
        // Parses ids exactly as written, without trimming or validation: "0,1,36" gives {0, 1,
        // 36}. " 1" throws NumberFormatException, and so does an empty string, because
        // "".split(",") yields one empty element. Unknown ids are accepted here and only fail
        // later in getLanguages.
        final String[] split = strLangs.split(",");

        this.langs = new int[split.length];

        for (int counter = 0; counter < split.length; counter++) {
            this.langs[counter] = Integer.parseInt(split[counter]);
        }
    }

    /**
     * accessor to nuance ocr languages
     *
     * @return int[] ocr languages by csdk id
     */
    public int[] getLanguageCsdkIds() {
        // Returns a copy so callers cannot change the stored ids; a null array is passed through
        // as null.
        return this.langs == null
               ? null
               : this.langs.clone();
    }

    /**
     * retrieve selected languages as sepeareted string
     *
     * @return string of separated language csdk id's
     */
    public String getLanguagesAsString() {
        // For {0, 1, 36} the loop builds "0,1,36," and the trailing comma is then removed, giving
        // "0,1,36"; an empty or null array gives "". This is the format setLanguagesFromString
        // reads back.
        final StringBuilder str = new StringBuilder();

        if (this.langs != null) {
            for (int lang : this.langs) {
                str.append(lang).append(",");
            }

            if (str.length() > 0) {
                str.delete(str.length() - 1, str.length());
            }
        }

        return str.toString();
    }

    /**
     * accessor to single lang expression for ocr
     *
     * @return single lang expression as string
     */
    public String getSingleLangExpression() {
        return this.singleLangExpr;
    }

    /**
     * set single language expression
     *
     * @param expr the new expression to use
     */
    public void setSingleLangExpression(final String expr) {
        this.singleLangExpr = expr;
    }

    public EnumSet<NuanceOcrCharacterFilters> getCharFilters() {
        // Returns a copy; changing it does not alter this config's filters.
        return this.charFilters.clone();
    }

    public final void setCharFilters(final EnumSet<NuanceOcrCharacterFilters> set) {
        // Clears and refills the existing set instead of keeping the argument, so the config never
        // shares a set with the caller; a null argument therefore leaves no filters.
        this.charFilters.clear();
        if (set != null) {
            this.charFilters.addAll(set);
        }
    }

    public void setCharFilters(final NuanceOcrCharacterFilters... filters) {

        // Null or empty varargs reach setCharFilters as an empty set, which clears all filters;
        // repeated arguments collapse because an EnumSet holds each value once.
        final EnumSet<NuanceOcrCharacterFilters> set = EnumSet.noneOf(NuanceOcrCharacterFilters.class);

        if (filters != null && filters.length > 0) {
            for (final NuanceOcrCharacterFilters filter : filters) {
                if (!set.contains(filter)) {
                    set.add(filter);
                }
            }
        }

        setCharFilters(set);
    }

    public String getCustomCharacters() {
        return this.customCharacters;
    }

    public void setCustomCharacters(final String customCharacters) {
        this.customCharacters = customCharacters;
    }

    /**
     * language list to string allocator
     *
     * @param list languages to be converted to string
     *
     * @return language list as separated string
     */
    public static String languagesAsString(final List<NuanceOcrLanguage> list) {
        // Maps each language to its csdk id and hands the ids to StringUtils.listToString with a
        // comma separator; languagesFromString parses comma-separated ids back.
        final List<Integer> numList = new ArrayList<>();
        for (final NuanceOcrLanguage lang : list) {
            numList.add(lang.getCsdkId());
        }

        return StringUtils.listToString(",", numList);
    }

    /**
     * converting string values to language list
     *
     * @param csdkIds separated string of csdkIds
     *
     * @return list of configured nuance ocr languages
     */
    public static List<NuanceOcrLanguage> languagesFromString(final String csdkIds) {
        // A null string gives an empty list, but an empty string throws NumberFormatException
        // because split yields one empty element. Each id must be a plain integer known to
        // getByCsdkId, otherwise parsing or the lookup throws.
        final List<NuanceOcrLanguage> langList = new ArrayList<>();

        if (csdkIds != null) {
            final String[] ids = csdkIds.split(",");

            if (ids != null) {
                for (final String id : ids) {
                    langList.add(NuanceOcrLanguage.getByCsdkId(Integer.parseInt(id)));
                }
            }
        }

        return langList;
    }

    /**
     * constructor
     */
    public NuanceOcrConfig() {
        // The soft timeout is 3 * 60 * 1000 = 180000 and the hard timeout is 10 * 1000 = 10000;
        // the profile constructor gets both through this().
        setSoftTimeout(3 * 60 * 1000);
        setHardTimeout(10 * 1000);
    }

    /**
     * Read once by NuanceOcrLanguage's static initializer. To exclude Hebrew and Vietnamese it
     * must be below 2000 before that enum is first initialized, and later changes do not rebuild
     * the language lists.
     */
    public static int ENGINE_VERSION = 2030;

    /**
     * constructing configuration from ocr profile
     */
    public NuanceOcrConfig(final OCRProfile ocrProfile) {
        // Calling this() first applies the default timeouts; the field initializers have already
        // run, and the profile values below then replace those defaults.
        this();

        // fetch data
        final String paramOCR = ocrProfile.getParameter("nuance_ocrmode");
        final String paramENGINE = ocrProfile.getParameter("nuance_engine");
        final String paramLANGS = ocrProfile.getParameter("nuance_langs");
        final String paramMODE = ocrProfile.getParameter("nuance_mode");
        final String paramCharFilters = ocrProfile.getParameter("nuance_charfilter_types");

        // init config
        this.ocrMode = StringUtils.nullOrEmpty(paramOCR)
                       ? NuanceOcrConfig.NuanceOcrMode.PrintedText
                       : NuanceOcrConfig.NuanceOcrMode.valueOf(paramOCR);
        // ocrMode treats both null and empty as missing, but engine and mode fall back to their
        // defaults only for null. An empty or unknown name makes valueOf throw
        // IllegalArgumentException, as does an unknown ocrMode name.
        this.engine = paramENGINE != null
                      ? NuanceOcrConfig.NuanceOcrEngine.valueOf(paramENGINE)
                      : NuanceOcrConfig.NuanceOcrEngine.DEFAULT;
        // A missing nuance_langs parameter gives an empty list, so the language array becomes
        // empty instead of keeping LANG_ALL_LATIN; an empty or malformed value throws
        // NumberFormatException.
        setLanguages(NuanceOcrConfig.languagesFromString(paramLANGS));
        this.mode = paramMODE != null
                    ? NuanceOcrConfig.NuanceOcrLangMode.valueOf(paramMODE)
                    : NuanceOcrConfig.NuanceOcrLangMode.SINGLE_LANG_AUTO;
        this.singleLangExpr = ocrProfile.getParameter("nuance_single_lang_expr");
        // Filters are only set when the parameter has text, otherwise the empty initial set stays;
        // unknown names in the list are dropped silently by getFromString.
        if (paramCharFilters != null && !paramCharFilters.isEmpty()) {
            setCharFilters(NuanceOcrConfig.NuanceOcrCharacterFilters.getFromString(paramCharFilters));
        }
        this.customCharacters = ocrProfile.getParameter("nuance_custom_chars");
    }

    /**
     * list of character filters
     */
    public enum NuanceOcrCharacterFilters {
        Digits,
        UpperCase,
        LowerCase,
        Punctuation,
        Misc,
        Additional;

        /**
         * Parses comma-separated constant names: "Digits,Foo,,LowerCase" yields {Digits,
         * LowerCase}. Matching is case-sensitive and untrimmed, so " Digits" and "digits" are
         * skipped through the caught exception, and null gives an empty set.
         */
        public static EnumSet<NuanceOcrCharacterFilters> getFromString(final String str) {
            // start with empty set
            final EnumSet<NuanceOcrCharacterFilters> set = EnumSet.noneOf(NuanceOcrCharacterFilters.class);

            if (str != null) {
                final String[] split = str.split(",");

                if (split != null) {
                    for (String entry : split) {
                        if (entry.isEmpty()) {
                            continue;
                        }

                        // try to convert to enumeration
                        try {
                            final NuanceOcrCharacterFilters ocrFilter = NuanceOcrCharacterFilters.valueOf(entry);

                            // is it a known value
                            if (ocrFilter != null) {
                                // yay, value could be converted
                                set.add(ocrFilter);
                            }
                        } catch (Exception valueException) {
                            // ok invalid entry in string
                        }
                    }
                }
            }

            return set;
        }

        /**
         * Keeps only elements that are NuanceOcrCharacterFilters; other objects and nulls fail the
         * instanceof test and are skipped, so the result can be smaller than the input.
         */
        public static EnumSet<NuanceOcrCharacterFilters> getSet(final Object[] filters) {
            final EnumSet<NuanceOcrCharacterFilters> set = EnumSet.noneOf(NuanceOcrCharacterFilters.class);

            if (filters != null) {
                for (Object boxedFilter : filters) {
                    if (boxedFilter instanceof NuanceOcrCharacterFilters) {
                        final NuanceOcrCharacterFilters filter = (NuanceOcrCharacterFilters) boxedFilter;

                        set.add(filter);
                    }
                }
            }

            return set;
        }

        /**
         * Unlike getSet, each element is cast, so an element of any other type throws
         * ClassCastException; null or empty input gives "". The list is then passed to the List
         * overload.
         */
        public static String toString(final Object[] filters) {
            String result = "";

            if (filters != null && filters.length > 0) {
                final List<NuanceOcrCharacterFilters> list = new ArrayList<>(filters.length);
                for (final Object filter : filters) {
                    list.add((NuanceOcrCharacterFilters) filter);
                }
                result = toString(list);
            }

            return result;
        }

        /**
         * Copying into an EnumSet removes duplicates and orders the values by declaration:
         * [LowerCase, Digits, LowerCase] becomes Digits then LowerCase before the EnumSet overload
         * joins them.
         */
        public static String toString(List<NuanceOcrCharacterFilters> list) {
            String result = "";
            if (list != null) {
                final EnumSet<NuanceOcrCharacterFilters> set = EnumSet.noneOf(NuanceOcrCharacterFilters.class);
                set.addAll(list);
                result = toString(set);
            }

            return result;
        }

        /**
         * Collects the constant names in EnumSet iteration order, which is declaration order, and
         * passes them with a comma separator to StringUtils.listToString; these are the names
         * getFromString accepts.
         */
        public static String toString(final EnumSet<NuanceOcrCharacterFilters> set) {
            String result = "";

            if (set != null) {
                List<String> stringList = new ArrayList<>(set.size());
                set.forEach((filter) -> {
                    stringList.add(filter.name());
                });
                result = StringUtils.listToString(",", stringList);
            }
            return result;
        }

        /**
         * All six filters except Additional: Digits, UpperCase, LowerCase, Punctuation and Misc. A
         * new EnumSet is built on each call, so callers may modify it.
         */
        public static EnumSet<NuanceOcrCharacterFilters> getDefault() {

            final EnumSet<NuanceOcrCharacterFilters> enumSet = EnumSet.allOf(NuanceOcrCharacterFilters.class);
            enumSet.remove(Additional);

            return enumSet;
        }
    }

    /**
     * Languages appear as raw csdk ids and the custom characters in single quotes. ocrMode goes
     * through NuanceOcrMode.toString, so it shows translated text when a translator is set.
     */
    @Override
    public String toString() {
        final StringBuilder buff = new StringBuilder();

        buff
                .append("NuanceOcrConfig").append("{")
                .append("ocrMode=").append(this.ocrMode).append(", ")
                .append("ocrEngine=").append(this.engine).append(", ")
                .append("langMode=").append(this.mode).append(", ")
                .append("langs=").append(StringUtils.intArrayToString(",", this.langs)).append(", ")
                .append("singleLangExpr=").append(this.singleLangExpr).append(", ")
                .append("charFilters=").append(StringUtils.listToString(",", this.charFilters)).append(", ")
                .append("customCharacters='").append(this.customCharacters).append("'")
                .append("}");

        return buff.toString();
    }


    /**
     * Mixes the same fields that equals compares, using seed 3 and multiplier 83, and folds in
     * super.hashCode to match the super.equals check. langs uses Arrays.hashCode so equal contents
     * hash equally, matching Arrays.equals.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 83 * hash + super.hashCode();
        hash = 83 * hash + Objects.hashCode(this.ocrMode);
        hash = 83 * hash + Objects.hashCode(this.engine);
        hash = 83 * hash + Objects.hashCode(this.mode);
        hash = 83 * hash + Arrays.hashCode(this.langs);
        hash = 83 * hash + Objects.hashCode(this.singleLangExpr);
        hash = 83 * hash + Objects.hashCode(this.charFilters);
        hash = 83 * hash + Objects.hashCode(this.customCharacters);
        return hash;
    }

    /**
     * compare nuance ocr config object
     * 
     * @param obj objects
     * @return true if equal
     */
    @Override
    public boolean equals(final Object obj) {
        // super.equals decides first; the cast below assumes it has already returned false for
        // null and for anything that is not a NuanceOcrConfig.
        if (!super.equals(obj)) {
            return false;
        }
        if (this == obj) {
            return true;
        }

        final NuanceOcrConfig other = (NuanceOcrConfig) obj;

        // Enum fields are compared with != because each constant is a single instance. langs is
        // compared by content and order with Arrays.equals, so {0, 1} and {1, 0} differ.
        // charFilters uses set equality, which ignores the order values were added.
        if (!Objects.equals(this.singleLangExpr, other.singleLangExpr)) {
            return false;
        }if (!Objects.equals(this.customCharacters, other.customCharacters)) {
            return false;
        }if (this.ocrMode != other.ocrMode) {
            return false;
        }if (this.engine != other.engine) {
            return false;
        }if (this.mode != other.mode) {
            return false;
        }if (!Arrays.equals(this.langs, other.langs)) {
            return false;
        }
        if (!Objects.equals(this.charFilters, other.charFilters)) {
            return false;
        }
        return true;
    }
}
