/*
 * Database upgrade step that rewrites the values of selected parameters on every release
 * configuration and release destination that two Hibernate queries return. A parameter is
 * rewritten only when its name is in MAPPING_PARAMS and its value is non-null and non-empty;
 * processMappingParameter then applies three regex replacements in a fixed order. The query text,
 * parameter names, patterns, replacements, log formats and the two base-class arguments all come
 * from one string table, which the static initializer builds once before any of them is read.
 */
package scanserver.util.hibernate.dbupgradejobs;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.Session;

import daltetec.model.release.ReleaseConfiguration;
import daltetec.model.release.ReleaseDestination;
import daltetec.model.release.ReleaseParam;

import scanserver.util.hibernate.BaseUpgradeJob;

/**
 * Upgrade that rewrites the mapping parameters of all release configurations
 * and release destinations.
 */
public class UpgradeJob2_86To2_87 extends BaseUpgradeJob {

    /**
     * Matched by exact, case-sensitive name through HashSet.contains, so a parameter named
     * differently by case alone is left as it is.
     */
    private static final Set<String> MAPPING_PARAMS;

    /**
     * Each pattern is used with the NEW_ constant of the same suffix as its replacement.
     */
    private static final Pattern REGEX_TYPE_MAPPING;
    private static final Pattern REGEX_VALUE_OPTION;
    private static final Pattern REGEX_PROPERTY_TYPE;

    private static final String NEW_TYPE_MAPPING;
    private static final String NEW_VALUE_OPTION;
    private static final String NEW_PROPERTY_TYPE;

    /**
     * Sixteen entries that every other constant, query and log format reads by index, so the
     * indexes used below must stay in step with the order in which the initializer fills the
     * table.
     */
    private static final String[] decodedStrings;
    static {
        // decode the string table, made of two encoded segments
        final String[] decStr = new String[16];
        int decStrIndx = 0;
        String oArr = "";
        int oArrLen = oArr.length();
        // Holds the length of the next chunk to read: 12 for the first chunk of the first segment,
        // and 15 for the first chunk of the second.
        char separator = (char)12;
        int oArrIndx = -1;
        decodeing: while(true) {
            int algParam = 196;
            // The pre-increment steps past the length character, so the chunk is the separator
            // characters that follow it.
            String inputStr = oArr.substring(++oArrIndx, oArrIndx+separator);
            int t = -1;
            while(true) {
                final String decodedStr = xorDecode(algParam, toCharBuffer(inputStr));
                // With t at -1 the default branch handles chunks of the first segment; once t is
                // 0, case 0 handles every chunk of the second.
                switch(t) {
                    case 0:
                        decStr[decStrIndx++] = decodedStr;
                        oArrIndx += separator;
                        if(oArrIndx < oArrLen) {
                            separator = oArr.charAt(oArrIndx);
                            break;
                        }
                        // Reached only when the second segment has no characters left, which ends
                        // the whole decode.
                        break decodeing;
                    default:
                        decStr[decStrIndx++] = decodedStr;
                        oArrIndx += separator;
                        if(oArrIndx < oArrLen) {
                            separator = oArr.charAt(oArrIndx);
                            continue decodeing;
                        }
                        // reset oArr for the second segment
                        oArr = "";
                        // reset oArrLen for the second segment
                        oArrLen = oArr.length();
                        separator = (char)15;
                        oArrIndx = -1;
                        break;
                }
                // The second segment is decoded with key 249 instead of 196, and t = 0 keeps the
                // following chunks inside this inner loop.
                algParam = 249;
                inputStr = oArr.substring(++oArrIndx, oArrIndx+separator);
                t = 0;
            }
        }
        decodedStrings = decStr;
        NEW_PROPERTY_TYPE = decodedStrings[0];
        NEW_VALUE_OPTION = decodedStrings[4];
        NEW_TYPE_MAPPING = decodedStrings[11];
        // Names of the parameters to be mapped
        MAPPING_PARAMS = new HashSet<>(4);
        MAPPING_PARAMS.add(decodedStrings[13]);
        MAPPING_PARAMS.add(decodedStrings[14]);
        MAPPING_PARAMS.add(decodedStrings[15]);
        // Create patterns for regex replacement
        REGEX_TYPE_MAPPING = Pattern.compile(decodedStrings[2]);
        REGEX_VALUE_OPTION = Pattern.compile(decodedStrings[1]);
        REGEX_PROPERTY_TYPE = Pattern.compile(decodedStrings[9]);
    }
    public UpgradeJob2_86To2_87() {
        // Both base-class arguments are entries of the string table, so the static initializer has
        // already run when this call happens.
        super(decodedStrings[3], decodedStrings[6]);
    }
    protected void doUpgrade(Session session) {
        List<ReleaseConfiguration> rcList =
                (List<ReleaseConfiguration>)session.createQuery(decodedStrings[12]).list();
        for(ReleaseConfiguration rc:rcList) {
            System.out.println(String.format(decodedStrings[10], rc.getName(), rc.getId()));
            // A raw-list cast, so an element of another type would fail only when it is assigned
            // to param.
            for(ReleaseParam param:(List<ReleaseParam>)(List)rc.getParameters()) {
                if(MAPPING_PARAMS.contains(param.getName())) {
                    final String origValue = param.getValue();
                    // A null or empty value is skipped, so processMappingParameter never receives
                    // one.
                    if((origValue!=null)&&!origValue.isEmpty()) {
                        System.out.println(String.format(decodedStrings[8], param.getName()));
                        param.setValue(processMappingParameter(origValue));
                    }
                }
            }
        }

        // Second pass: destinations get the same per-parameter rewrite as configurations.
        List<ReleaseDestination> rdList =
                (List<ReleaseDestination>)session.createQuery(decodedStrings[7]).list();
        for(ReleaseDestination rd:rdList) {
            System.out.println(String.format(decodedStrings[5], rd.getName(), rd.getId()));
            for(ReleaseParam param:(List<ReleaseParam>)(List)rd.getParameters()) {
                if(MAPPING_PARAMS.contains(param.getName())) {
                    final String origValue = param.getValue();
                    if((origValue!=null)&&!origValue.isEmpty()) {
                        System.out.println(String.format(decodedStrings[8], param.getName()));
                        param.setValue(processMappingParameter(origValue));
                    }
                }
            }
        }
    }
    /**
     * The steps chain: each replacement runs on the output of the one before it, so a later
     * pattern can match text that an earlier replacement inserted. Matcher.replaceAll reads $ and
     * \ in the replacement as group references and escapes.
     */
    private static String processMappingParameter(String value) {
        final Matcher m1 = REGEX_TYPE_MAPPING.matcher(value);
        String chgVal = m1.replaceAll(NEW_TYPE_MAPPING);
        final Matcher m2 = REGEX_VALUE_OPTION.matcher(chgVal);
        chgVal = m2.replaceAll(NEW_VALUE_OPTION);
        final Matcher m3 = REGEX_PROPERTY_TYPE.matcher(chgVal);
        chgVal = m3.replaceAll(NEW_PROPERTY_TYPE);
        return chgVal;
    }
    private static char[] toCharBuffer(String objectString) {
        char[] cipherBuffer = objectString.toCharArray();
        // A one-character chunk is XORed with 28 here, before the position key in xorDecode is
        // applied.
        if(cipherBuffer.length < 2) { // single-character strings get an extra xor
            cipherBuffer[0] ^= 28;
        }
        return cipherBuffer;
    }
    private static String xorDecode(int ipSR, char[] cipherBuffer) {
        int bL = cipherBuffer.length;
        int ssAL = 0;
        while(bL>ssAL) {
            // The key for each character is ipSR XOR one of seven constants picked by position mod
            // 7. For example, position 0 with ipSR 196 uses 196 ^ 220 = 24, and position 7 reuses
            // that same key.
            cipherBuffer[ssAL] ^= ipSR ^ (ssAL%7==0?220:(ssAL%7==1?67:(ssAL%7==2?230:(ssAL%7==3?29:(ssAL%7==4?139:(ssAL%7==5?101:28))))));
            ssAL++;
        }
        return new String(cipherBuffer).intern();
    }

}
