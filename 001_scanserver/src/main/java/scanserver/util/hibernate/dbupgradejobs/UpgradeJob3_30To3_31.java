/*
 * Converts the barcode settings of stored jobs into recognition profiles that are linked to each
 * barcode separation. doUpgrade reads two lists of job ids with native SQL queries and loads each
 * job: the first list goes through upgradePublishedJob and the second through upgradeCurrentJob.
 * Both methods build a profile from a separation's barcode types using getProfileForSeparation and
 * flush the session once per job. Published jobs get one unavailable profile per separation.
 * Current jobs share profiles through the instance's globalProfiles list, which is filled as the
 * run goes on. Query texts, the entity name, the reflective method name and message formats all
 * come from the strings array, which the static block fills.
 */
package scanserver.util.hibernate.dbupgradejobs;

import com.miriria.tc.model.object.BarcodeType;
import com.miriria.tc.model.object.RecognitionEngine;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.hibernate.Session;

import scanclient.model.BatchSeparation;
import scanclient.model.Job;
import scanclient.model.Separation;
import scanclient.model.SeparationByBarCode;
import scanclient.model.index.BarcodeRecognitionProfile;
import scanclient.model.index.PatchCodeRecognitionProfile;
import scanclient.model.index.RecognitionProfile;
import scanclient.model.index.RecognitionProfile.RecognitionProfileType;
import scanclient.util.StringUtils;

import scanserver.util.hibernate.BaseUpgradeJob;

public class UpgradeJob3_30To3_31 extends BaseUpgradeJob {

    /**
     * Nineteen slots, all filled by the static block before any instance exists, because the
     * constructor already reads two of them.
     */
    private static final String[] strings = new String[19];
    static {
        int count = decode2("", 'C', 64, 0);
        // Starts at the index the first call returned, so the two chunk sequences fill consecutive
        // slots.
        decode2("", 'K', 200, count);
    }

    /**
     * Profiles saved during the current-job pass; the list lives as long as this instance, so
     * matching type sets in different jobs reuse one saved profile, while published-job profiles
     * never enter it.
     */
    private List<RecognitionProfile> globalProfiles = new ArrayList<RecognitionProfile>();

    public UpgradeJob3_30To3_31() {
        super(strings[16], strings[15]);
    }

    @Override
    protected void doUpgrade(Session session) {

        //Firstly, upgrade all published JOBs
        List jobIds = session.createSQLQuery(strings[6]).list();

        System.out.println(String.format(strings[3], jobIds.size()));

        for (int i = 0; i < jobIds.size(); i++) {
            Number jobId = (Number) jobIds.get(i);

            // Loads by entity name; Hibernate may hand back a proxy, so an id with no row only
            // fails when the job is first accessed.
            Job job = (Job) session.load(strings[5], jobId.longValue());

            // The first number is the 1-based position in the list, so the last job prints as size
            // of size.
            System.out.println(String.format(strings[2], i + 1, jobIds.size(), job.getId(), job.getInstanceId(), job.getName()));

            upgradePublishedJob(session, job);
        }

        //Lastly, upgrade all current JOBs
        jobIds = session.createSQLQuery(strings[12]).list();

        System.out.println(String.format(strings[14], jobIds.size()));

        for (int i = 0; i < jobIds.size(); i++) {
            Number jobId = (Number) jobIds.get(i);

            Job job = (Job) session.load(strings[5], jobId.longValue());

            System.out.println(String.format(strings[8], i + 1, jobIds.size(), job.getId(), job.getInstanceId(), job.getName()));

            upgradeCurrentJob(session, job);
        }
    }

    /**
     * Each qualifying separation gets its own saved profile, named from the job name and index i;
     * i counts every separation, so barcode separations at positions 0 and 2 are named with 0 and
     * 2.
     */
    private void upgradePublishedJob(Session session, Job job) {

        // A job without separations only logs and returns, so nothing is flushed for it.
        if ((job.getSeparations() == null) || (job.getSeparations().isEmpty())) {
            System.out.println(strings[1]);
            return;
        }

        for (int i = 0; i < job.getSeparations().size(); i++) {
            Separation separation = job.getSeparations().get(i);

            if (!(separation instanceof SeparationByBarCode)) {
                continue;
            }

            SeparationByBarCode separationByBarCode = (SeparationByBarCode) separation;
            BarcodeRecognitionProfile profile = getProfileForSeparation(separationByBarCode);

            // Separations with unreadable, empty or mixed types stay without a profile.
            if (profile == null) {
                continue;
            }

            String profName = String.format(strings[13], job.getName(), i);

            profile.setAvailable(false);
            profile.setName(profName);
            session.save(profile);

            // The loaded separation is changed in place, and the flush below writes this change
            // out.
            separationByBarCode.setRecognitionProfile(profile);

            System.out.println(String.format(strings[7], separationByBarCode.getId(), profName, profile.getType(),
                    StringUtils.listToString("", profile.getTypes())));
        }

        // Flushing per job writes inserts and separation changes before the next job is loaded.
        session.flush();
    }

    /**
     * Unlike the published pass, the profile is named from its type list and left available. When
     * two jobs have separations with equal type sets, the first saves its profile and adds it to
     * globalProfiles, and the second attaches that same instance.
     */
    private void upgradeCurrentJob(Session session, Job job) {

        if ((job.getSeparations() == null) || (job.getSeparations().isEmpty())) {
            System.out.println(strings[1]);
            return;
        }

        for (int i = 0; i < job.getSeparations().size(); i++) {
            Separation separation = job.getSeparations().get(i);

            if (!(separation instanceof SeparationByBarCode)) {
                continue;
            }

            SeparationByBarCode separationByBarCode = (SeparationByBarCode) separation;
            BarcodeRecognitionProfile profile = getProfileForSeparation(separationByBarCode);

            if (profile == null) {
                continue;
            }

            // The name is set before the lookup, and the saved profile keeps this name.
            String profName = getNameForRecognitionProfile(profile);
            profile.setName(profName);
            RecognitionProfile foundProfile = findGlobalProfile(profile);

            if (foundProfile == null) {
                session.save(profile);

                globalProfiles.add(profile);
                System.out.println(String.format(strings[17], profName, profile.getType(),
                        StringUtils.listToString("", profile.getTypes())));

            } else {
                // The freshly built profile is dropped unsaved; the cast holds because only
                // BarcodeRecognitionProfile instances, patch ones included, are ever added.
                profile = (BarcodeRecognitionProfile) foundProfile;
            }

            separationByBarCode.setRecognitionProfile(profile);

            System.out.println(String.format(strings[0], separationByBarCode.getId(), profile.getName()));
        }

        session.flush();
    }

    /**
     * Returns null when the types can't be read, are empty, or mix patch and non-patch types.
     * Otherwise a set holding only patch types gives a PatchCodeRecognitionProfile, and any other
     * set gives a plain BarcodeRecognitionProfile, both using the default reader engine.
     */
    private BarcodeRecognitionProfile getProfileForSeparation(SeparationByBarCode separationByBarCode) {
        Set<BarcodeType> barcodeTypes = getBarcodeTypesFromSeparation(separationByBarCode);

        if ((barcodeTypes == null) || barcodeTypes.isEmpty()) {
            System.out.println(String.format(strings[4], separationByBarCode.getId()));
            return null;
        }

        BarcodeRecognitionProfile profile;
        boolean foundPatchType = false;
        boolean foundBarcodeType = false;

        for (BarcodeType bt : barcodeTypes) {
            if (bt.isPatch()) {
                foundPatchType = true;
            } else {
                foundBarcodeType = true;
            }
        }

        if (foundBarcodeType && foundPatchType) {
            System.out.println(String.format(strings[18], separationByBarCode.getId()));
            return null;
        }

        if (foundPatchType) {
            profile = new PatchCodeRecognitionProfile();
        } else {
            profile = new BarcodeRecognitionProfile();
        }

        // Copies every type, so the profile matches the separation's full set.
        profile.getTypes().addAll(barcodeTypes);
        profile.setEngine(RecognitionEngine.DEFAULT_BARCODE_READER);
        return profile;
    }

    /**
     * Builds a single-type patch profile from the batch separation's patch type.
     */
    private PatchCodeRecognitionProfile getPatchProfileForBatchSeparation(BatchSeparation batchSeparation) {
        PatchCodeRecognitionProfile profile = new PatchCodeRecognitionProfile();
        profile.getTypes().add(batchSeparation.getPatchType());
        profile.setEngine(RecognitionEngine.DEFAULT_BARCODE_READER);
        return profile;
    }

    private BarcodeRecognitionProfile getBarProfileForBatchSeparation(BatchSeparation batchSeparation) {
        // With no job-info barcode type set, no profile is built.
        if (batchSeparation.getJobInfoBarcodeType() == null) {
            return null;
        }

        BarcodeRecognitionProfile profile = new BarcodeRecognitionProfile();
        profile.getTypes().add(batchSeparation.getJobInfoBarcodeType());
        profile.setEngine(RecognitionEngine.DEFAULT_BARCODE_READER);
        return profile;
    }

    private String getNameForRecognitionProfile(BarcodeRecognitionProfile profile) {

        String result = "";
        // The joined list is cut to 230 characters, so a 250-character list keeps its first 230.
        String barcodeNames = StringUtils.listToString("", profile.getTypes());

        if (barcodeNames.length() > 230) {
            barcodeNames = barcodeNames.substring(0, 230); //keep the type list short enough for the formatted name
        }

        // The name format depends on the profile type; a type other than BARCODE or PATCHCODE
        // yields an empty name.
        if (profile.getType() == RecognitionProfileType.BARCODE) {
            result = String.format(strings[11], barcodeNames);
        } else if (profile.getType() == RecognitionProfileType.PATCHCODE) {
            result = String.format(strings[9], barcodeNames);
        }

        return result;
    }

    private RecognitionProfile findGlobalProfile(RecognitionProfile referenceProfile) {
        // Linear search where the first match wins; it returns the stored instance, not the
        // reference.
        for (RecognitionProfile profile : globalProfiles) {
            if (profile.equalsWithRecognitionProfile(referenceProfile)) {
                return profile;
            }
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    private Set<BarcodeType> getBarcodeTypesFromSeparation(SeparationByBarCode separation) {
        // The types are read by reflection through a method name from strings; any failure, such
        // as a missing method or an exception thrown by the call, becomes null, which the caller
        // treats as having no types.
        try {
            Method m = separation.getClass().getMethod(strings[10]);
            return (Set<BarcodeType>) m.invoke(separation);
        } catch (Exception e) {
            return null;
        }
    }

    // Decodes length-prefixed chunks of the encoded text into strings, starting at the given index
    private static int decode2(String encoded, char firstLength, int seed, int index) {
        // The first chunk's length is firstLength, and each later chunk length is the character
        // just before it. With firstLength 3, characters 0 to 2 form the first chunk, character 3
        // gives the next length n, and characters 4 to 3+n follow. The method returns the next
        // free index.
        int length = encoded.length();
        char chunkLength = firstLength;
        int position = -1;
        while (true) {
            position++;
            String encodedString = encoded.substring(position, position + chunkLength);
            strings[index++] = decode(seed, toChars(encodedString));
            position += chunkLength;
            if (position >= length) {
                return index;
            }
            chunkLength = encoded.charAt(position);
        }
    }

    private static char[] toChars(String chars) {
        char[] encoded = chars.toCharArray();
        // Single-character chunks have that character XORed with 14 before decoding.
        if (encoded.length < 2) {
            encoded[0] ^= 14;
        }
        return encoded;
    }

    private static String decode(int seed, char[] array) {
        // Each character is XORed with seed XOR a key chosen by i % 7, so the character at index 8
        // uses the same key as index 1; the result is interned.
        for (int i = 0; i < array.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 166;
                    break;
                case 2:
                    key = 145;
                    break;
                case 3:
                    key = 202;
                    break;
                case 4:
                    key = 95;
                    break;
                case 5:
                    key = 128;
                    break;
                default:
                    key = 14;
                    break;
            }
            array[i] ^= seed ^ key;
        }
        return new String(array).intern();
    }
}
