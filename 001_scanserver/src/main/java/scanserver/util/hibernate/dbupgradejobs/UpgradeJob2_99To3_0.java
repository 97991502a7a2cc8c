/*
 * Migrates release destinations and then release configurations from an old title-line parameter
 * to a newer pair of parameters. For each entity it reads the old parameter's XML-encoded list of
 * Booleans and removes that parameter. It then creates or updates a boolean add-title-line
 * parameter and rewrites a second parameter as XML holding both that parameter's decoded list and
 * the old Boolean list. Each entity is handled in its own try block and flushed on its own. All
 * query text, parameter names and messages come from a string table built once by the static
 * block.
 */
package scanserver.util.hibernate.dbupgradejobs;

import java.util.List;

import org.hibernate.Session;

import scanclient.util.ObjUtils;

import daltetec.model.release.CsvReleaseCommon;
import daltetec.model.release.ReleaseConfiguration;
import daltetec.model.release.ReleaseDestination;
import daltetec.model.release.ReleaseParam;

import scanserver.util.hibernate.BaseUpgradeJob;

public class UpgradeJob2_99To3_0 extends BaseUpgradeJob {
    public UpgradeJob2_99To3_0() {
        // The static block fills the string table before any instance is built, so these entries
        // are ready here.
        super(strings[0x9], strings[0x4]);
    }

    @Override
    protected void doUpgrade(Session session) {
        upgradeReleaseDestinations(session);
        upgradeReleaseConfigurations(session);
    }

    @SuppressWarnings("unchecked")
    private void upgradeReleaseDestinations(Session session) {
        // The query binds one named parameter; list() returns a raw List, hence the unchecked
        // suppression.
        List<? extends ReleaseDestination> destinations = session.createQuery(strings[0x0])
                .setString(strings[0x3], strings[0x5])
                .list();

        for (ReleaseDestination destination : destinations) {
            // An exception for one destination is printed and the loop moves on, so one bad row
            // does not stop the rest.
            try {
                List<Boolean> oldParams = null;
                ReleaseParam oldParam = destination.getParamByName(PARAM_TITLE_LINE);
                if (oldParam != null) {
                    String oldParamXml = (oldParam != null) ? oldParam.getValue() : null;
                    if (oldParamXml != null && !oldParamXml.isEmpty()) {
                        oldParams = (List<Boolean>)ObjUtils.objFromXml(oldParamXml);
                    }

                    // The old parameter is removed even when its value is empty, so no destination
                    // keeps it after this step.
                    destination.getParameters().remove(oldParam);
                }

                // True only when the old list decoded to at least one element: XML of [true,
                // false] gives true, while an absent or empty value gives false.
                boolean param1 = (oldParams != null && !oldParams.isEmpty());
                ReleaseParam param1Rp = destination.getParamByName(strings[0x2]);
                if (param1Rp == null) {
                    param1Rp = CsvReleaseCommon.createCsvParamAddTitleLine(param1);
                    // A newly created parameter inherits the overridable flag of the removed one
                    // when there was one.
                    if (oldParam != null) {
                        param1Rp.setOverridable(oldParam.isOverridable());
                    }

                    destination.getParameters().add(param1Rp);
                } else {
                    // An existing parameter just gets its value overwritten as "true" or "false".
                    param1Rp.setValue(Boolean.toString(param1));
                }

                ReleaseParam param2Rp = destination.getParamByName(strings[0x1]);
                // If this parameter is absent, getValue throws a NullPointerException, which the
                // catch below prints before the loop moves on.
                String field2Xml = param2Rp.getValue();
                List<String> param2 = null;
                if (field2Xml != null && !field2Xml.isEmpty()) {
                    param2 = (List<String>)ObjUtils.objFromXml(field2Xml);
                }

                // The new value is a two-element array of the decoded list and the old Boolean
                // list, and either element may be null.
                param2Rp.setValue(ObjUtils.objToXml(new Object[] { param2, oldParams }));
                // Flushing here makes SQL errors for this entity surface inside its own try block.
                session.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void upgradeReleaseConfigurations(Session session) {
        List<? extends ReleaseConfiguration> destinations = session.createQuery(strings[0x8])
                .setString(strings[0x3], strings[0x5])
                .list();

        for (ReleaseConfiguration destination : destinations) {
            try {
                List<Boolean> oldParams = null;
                ReleaseParam oldParam = destination.getParamByName(PARAM_TITLE_LINE);
                if (oldParam != null) {
                    String oldParamXml = (oldParam != null) ? oldParam.getValue() : null;
                    if (oldParamXml != null && !oldParamXml.isEmpty()) {
                        oldParams = (List<Boolean>)ObjUtils.objFromXml(oldParamXml);
                    }

                    destination.getParameters().remove(oldParam);
                }

                boolean param1 = (oldParams != null && !oldParams.isEmpty());
                ReleaseParam param1Rc = destination.getParamByName(strings[0x2]);
                if (param1Rc == null) {
                    param1Rc = CsvReleaseCommon.createCsvParamAddTitleLine(param1);
                    // Unlike the destination path, the overridable flag of the old parameter is
                    // not carried over.
                    destination.getParameters().add(param1Rc);
                } else {
                    param1Rc.setValue(Boolean.toString(param1));
                }

                ReleaseParam param2Rc = destination.getParamByName(strings[0x1]);
                String field2Xml = param2Rc.getValue();
                List<String> param2 = null;
                if (field2Xml != null && !field2Xml.isEmpty()) {
                    param2 = (List<String>)ObjUtils.objFromXml(field2Xml);
                }

                // With title lines enabled, both lists must exist and match in size; for example,
                // two old Booleans with three names throws, so this parameter is not rewritten.
                if (param1 && (oldParams == null || oldParams.isEmpty() || param2 == null || param2.size() != oldParams.size())) {
                    throw new RuntimeException(strings[0x6]);
                }

                param2Rc.setValue(ObjUtils.objToXml(new Object[] { param2, oldParams }));
                session.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	
	/**
	 * Assigned in the static block from table entry 7, after the table is complete.
	 */
	public static final String PARAM_TITLE_LINE;
	private static final String[] strings;

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character string has that character XORed with 0x58 first; longer strings
        // pass through unchanged.
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x58);
        }
        return chars;
    }

    private static String decrypt(int key, char[] chars) {
        // Each char is XORed with key ^ mask, where mask cycles with index % 7; with key 0x96 at
        // index 8 (8 % 7 = 1, mask 0x70) the char is XORed with 0xE6.
        for (int index = 0, mask = -1, length = chars.length; index < length; ) {
            switch (index % 7) {
            case 1:
                mask = 0x0070;
                break;
            case 2:
                mask = 0x00F2;
                break;
            case 3:
                mask = 0x0078;
                break;
            case 4:
                mask = 0x00B8;
                break;
            case 5:
                mask = 0x00E6;
                break;
            case 6:
                mask = 0x0058;
                break;
            case 0:
                mask = 0x000034;
                break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        }
        // Interning makes equal table entries share one String instance.
        return new String(chars).intern();
    }

	static {
        // Ten slots, one for each table entry the constructor and methods use.
        String[] decoded = new String[0xa];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Holds the length of the first entry; after each entry the next char of the data gives
        // the next length.
        char chunkLength = ':';
        int pos = -1;
        // Each encoded entry is followed by the length of the next one; the second block uses another key
        outer:
        while (true) {
            int key = 0x96;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int state = -1;
            while (true) {
                String value = decrypt(key, prepare(chunk));
                switch (state) {
                case 0:
                    decoded[count++] = value;
                    if ((pos += chunkLength) < dataLength) {
                        chunkLength = data.charAt(pos);
                        break;
                    }
                    break outer;
                default:
                    decoded[count++] = value;
                    if ((pos += chunkLength) < dataLength) {
                        chunkLength = data.charAt(pos);
                        continue outer;
                    }
                    // The first block is done, so a second block is loaded; later entries use key
                    // 0x45 and state 0, which ends the outer loop once the block runs out.
                    data = "";
                    dataLength = data.length();
                    chunkLength = 'N';
                    pos = -1;
                    break;
                }
                key = 0x45;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                state = 0;
            }
        }
        strings = decoded;
		PARAM_TITLE_LINE = strings[0x7];
	}
}
