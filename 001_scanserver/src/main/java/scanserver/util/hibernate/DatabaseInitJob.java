/*
 * Seeds a newly created database with default rows: configuration parameters, the permission set
 * with an administrator group and user, two authenticators, the built-in release destinations, the
 * global script, mobile named-licensing entries, a system page counter and, in standalone mode, a
 * predefined published scan-and-export job. execute() runs these steps in order, each in its own
 * session and transaction that commits on success and is rolled back, closed and rethrown on
 * failure, so earlier commits stay when a later step fails. The standalone flag, read once at the
 * start, is the state the steps share. All literal text comes from a string table built when the
 * class loads.
 */
package scanserver.util.hibernate;

import com.miriria.tc.model.object.NuanceOcrConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

import scanclient.comm.ConfigConst;
import scanclient.model.Job;
import scanclient.model.auth.Authenticator;
import scanclient.model.auth.AuthenticatorLoginModule;
import scanclient.model.auth.AuthenticatorMatcher;
import scanclient.model.auth.Group;
import scanclient.model.auth.User;
import scanclient.model.auth.perm.AdminPermission;
import scanclient.model.auth.perm.Permission;
import scanclient.util.ObjUtils;

import daltetec.branding.Brand;
import daltetec.model.release.CmisReleaseCommon;
import daltetec.model.release.CsvReleaseCommon;
import daltetec.model.release.DestinationHelper;
import daltetec.model.release.ImageOutputUtils.ImageFormat;
import daltetec.model.release.ImageOutputUtils.TifCompression;
import daltetec.model.release.ImagesReleaseCommon;
import daltetec.model.release.ReleaseConfiguration;
import daltetec.model.release.ReleaseDestination;
import daltetec.model.release.ReleaseParam;
import daltetec.model.release.ScriptingReleaseCommon;
import daltetec.model.workflow.WorkflowUtils;
import daltetec.scripting.DefaultScript;
import daltetec.scripting.ScriptEnvironmentFactory;
import daltetec.util.ConfigurationProperty;
import daltetec.util.SafeMethods;

import scanserver.NamedLicensingDelegate;
import scanserver.PageCounterDelegate;
import scanserver.ServerProperties;
import scanserver.auth.ScanserverLoginModule;
import scanserver.auth.ScanserverPrincipal;
import scanserver.auth.model.UserPrincipal;
import scanserver.model.JobPublishEntities;

/**
 * Overrides execute() from HibernateJob and takes a fresh session from newSession() for every
 * step.
 */
public class DatabaseInitJob extends HibernateJob {

    /**
     * Captured at the start of execute() and read by initReleaseDestinations and
     * createStandalonePredefinedJobs; stays false until execute() runs.
     */
    private boolean standalone = false;

    @Override
    protected void execute() {

        // Must be set before any init step, because the set of release destinations and whether a
        // predefined job exists both depend on it.
        standalone = ConfigConst.isStandalone();

        // Order matters: users and release destinations must be committed before
        // createStandalonePredefinedJobs, which queries the admin user and a destination by name.
        initConfigurationParameters(newSession());
        initUsersAndGroups(newSession());
        initAuthenticators(newSession());
        initReleaseDestinations(newSession());
        initGlobalScript(newSession());
        initMobileNamedLicensing(newSession());
        // Unlike the steps above, this one opens its own session instead of receiving one.
        initSystemPageCounter();
        if (standalone) {
            createStandalonePredefinedJobs();
        }
    }

    /**
     * Saves every built-in destination in one transaction, so any HibernateException rolls back
     * all of them before being rethrown; the finally block closes the session on both paths.
     */
    private void initReleaseDestinations(Session session) {
        try {
            session.beginTransaction();

            ReleaseDestination rd = new ReleaseDestination(strings[67], strings[7]);
            rd.setDescription(strings[19]);
            rd.setConfigurationHelperClass(strings[1]);
            rd.setServerValidationClass(strings[74]);

            // Parameters use the five- and seven-argument ReleaseParam constructors; one default
            // value is the text form of true produced by Boolean.toString.
            rd.setParameters(Arrays.asList(
              new ReleaseParam(strings[56], strings[47], "", false, true),
              new ReleaseParam(strings[23], strings[23], strings[41], true, false, false, true),
              new ReleaseParam(strings[71], strings[13], "", true, false),
              new ReleaseParam(strings[39], strings[58], "", true, false),
              new ReleaseParam(strings[45], strings[15], Boolean.toString(true), true, false),
              new ReleaseParam(strings[57], strings[57], strings[34], false, false, false, true)
            ));
            session.save(rd);

            // The images destination is built by its factory, which receives the standalone flag.
            rd = ImagesReleaseCommon.createImagesReleaseDestination(standalone);
            session.save(rd);

            rd = ScriptingReleaseCommon.createScriptingReleaseDestination();
            session.save(rd);

            // This destination and the next are created only outside standalone mode.
            if (!standalone) {
                rd = new ReleaseDestination(strings[52], strings[62]);
                rd.setDescription(strings[26]);
                rd.setParameters(Arrays.asList(
                  new ReleaseParam(strings[4], strings[46], "", true, false),
                  new ReleaseParam(strings[76], strings[66], "", true, false),
                  new ReleaseParam(strings[14], strings[29], "", false, false, true),
                  new ReleaseParam(strings[77], strings[69], "", true, false)
                ));
                session.save(rd);
            }

            if (!standalone) {
                rd = new ReleaseDestination(strings[2], strings[73]);
                rd.setDescription(strings[38]);
                rd.setConfigurationHelperClass(strings[61]);
                // Server validation is set to null explicitly for this destination.
                rd.setServerValidationClass(null);
                rd.setOutVars(new String[]{strings[5]});
                rd.setParameters(Arrays.asList(
                  new ReleaseParam(strings[28], strings[28], "", true, true, false, false),
                  new ReleaseParam(strings[22], strings[59], ObjUtils.objToXml(new ArrayList<String>()), true, false)
                ));
                session.save(rd);
            }

            rd = new ReleaseDestination(strings[50], strings[12]);
            rd.setConfigurationHelperClass(strings[30]);
            rd.setDescription(strings[8]);
            rd.setParameters(Arrays.asList(
              new ReleaseParam(strings[31], strings[0], "", true, false, false, true),
              new ReleaseParam(strings[75], strings[6], "", true, false, false, true)
            ));
            session.save(rd);

            // save csv
            rd = CsvReleaseCommon.createCsvReleaseDestination();
            session.save(rd);

            // save cmis
            if (!standalone) {
                rd = CmisReleaseCommon.newReleaseDestination();
                session.save(rd);
            }
            if (standalone) {
                for (DestinationHelper dh : ServiceLoader.load(DestinationHelper.class)) {
                    rd = dh.getDefinition();
                    // A helper that returns no definition is skipped rather than saved.
                    if (rd != null) {
                        session.save(rd);
                    }
                }
            }
            session.getTransaction().commit();
        } catch (HibernateException ex) {
            SafeMethods.rollback(session.getTransaction());
            throw ex;
        } finally {
            SafeMethods.close(session);
        }
    }

    /**
     * Saves every permission from Permission.getAllPermissions(), then an administrators group
     * holding AdminPermission and a local admin user whose member and primary group is that group.
     */
    private void initUsersAndGroups(Session session) {
        try {
            session.beginTransaction();

            for (Permission p : Permission.getAllPermissions()) {
                session.save(p);
            }

            //ADMINISTRATORS GROUP            
            Group adminGroup = new Group();
            adminGroup.setName(strings[44]);
            adminGroup.addPermission(AdminPermission.INSTANCE);
            //local admin user
            User admin = new User();
            admin.setUserName(strings[72]);
            // Uses the same string-table entry that initAuthenticators uses as the name of its
            // authenticator, which links this user to that authenticator.
            admin.setAuthenticator(strings[21]);
            admin.getGroups().add(adminGroup);
            admin.setPrimaryGroup(adminGroup);

            //save all objects
            session.save(admin);
            session.save(adminGroup);
            session.getTransaction().commit();
        } catch (HibernateException ex) {
            SafeMethods.rollback(session.getTransaction());
            throw ex;
        } finally {
            SafeMethods.close(session);
        }
    }

    /**
     * Creates the local authenticator, with ScanserverPrincipal and one ScanserverLoginModule
     * flagged SUFFICIENT, so a successful login there needs no other module. It neither creates
     * users nor refreshes groups. It also creates a matcher on UserPrincipal that does both.
     */
    private void initAuthenticators(Session session) {
        try {
            session.beginTransaction();

            Authenticator a = new Authenticator(strings[21], 5, ScanserverPrincipal.class.getName(), null);
            a.getLoginModules().add(new AuthenticatorLoginModule(ScanserverLoginModule.class.getName(), AuthenticatorLoginModule.LoginModuleControlFlag.SUFFICIENT, null));
            a.setCreateUsers(false);
            a.setRefreshGroups(false);
            // The description is the product name taken from the Brand instance.
            a.setDescription(Brand.getInstance().getString(Brand.PRODUCT_NAME));
            session.save(a);

            AuthenticatorMatcher am = new AuthenticatorMatcher(strings[63], 6, null, UserPrincipal.class.getName(), null);
            am.setDescription(strings[25]);
            am.setCreateUsers(true);
            am.setRefreshGroups(true);
            session.save(am);

            session.getTransaction().commit();
        } catch (HibernateException e) {
            SafeMethods.rollback(session.getTransaction());
            throw e;
        } finally {
            SafeMethods.close(session);
        }
    }

    /**
     * Inserts ServerProperties.DEFAULT_PROPERTIES through insertConfigurationParameters inside one
     * transaction that this method owns.
     */
    private void initConfigurationParameters(Session session) {
        try {
            session.beginTransaction();
            insertConfigurationParameters(session, ServerProperties.DEFAULT_PROPERTIES);
            session.getTransaction().commit();
        } catch (HibernateException e) {
            SafeMethods.rollback(session.getTransaction());
            throw e;
        } finally {
            SafeMethods.close(session);
        }
    }

    /**
     * Public and static so other code can reuse it; the caller owns the session and transaction.
     * Each property is inserted with native SQL that binds name, value and description. Value and
     * description first pass through NullSafeString.writeDbString. An update count other than 1
     * only prints the property name to stderr, and the loop goes on.
     */
    public static void insertConfigurationParameters(Session session, ConfigurationProperties defaultProperties) {
        for (ConfigurationProperty cp : defaultProperties.values()) {
            final String value = NullSafeString.writeDbString(cp.getValue());
            final String desc = NullSafeString.writeDbString(cp.getDescription());
            if (session.createSQLQuery(strings[64]).setString(strings[16], cp.getName()).setString(strings[60], value).setString(strings[3], desc).executeUpdate() != 1) {
                System.err.println(strings[40] + cp.getName());
            }
        }
    }

    /**
     * Updates the stored global script with native SQL, binding the default Global script text and
     * its name. If no row or more than one row is affected, it prints a message and still commits.
     */
    private void initGlobalScript(Session session) {
        try {
            session.beginTransaction();

            String name = strings[33];
            String script = ScriptEnvironmentFactory.getScript(DefaultScript.Global);

            if (session.createSQLQuery(strings[27]).setString(strings[35], script).setString(strings[55], name).executeUpdate() != 1) {
                System.err.println(strings[68]);
            }

            session.getTransaction().commit();
        } catch (Exception e) {
            SafeMethods.rollback(session.getTransaction());
            // Runtime exceptions are rethrown unchanged; checked exceptions are wrapped in
            // RuntimeException so execute() needs no throws clause.
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        } finally {
            SafeMethods.close(session);
        }
    }

    private void initMobileNamedLicensing(Session session) {
        try {
            session.beginTransaction();

            // NamedLicensingDelegate creates its entry set inside this transaction, using a name
            // from the string table.
            NamedLicensingDelegate.createEntrySet(strings[18], session);

            session.getTransaction().commit();
        } catch (Exception e) {
            SafeMethods.rollback(session.getTransaction());
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        } finally {
            SafeMethods.close(session);
        }
    }

    private void initSystemPageCounter() {
        Session session = newSession();
        try {
            session.beginTransaction();
            // PageCounterDelegate creates the counter in the session, and it commits with this
            // transaction.
            PageCounterDelegate.createCounter(session);
            session.getTransaction().commit();
        } catch (Exception e) {
            SafeMethods.rollback(session.getTransaction());
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        } finally {
            SafeMethods.close(session);
        }
    }

    /**
     * Builds a scan-and-export job, attaches a release configuration with preset image,
     * compression, path and OCR values, saves a draft, saves a published copy linked to it, and
     * marks the draft published. Everything commits or rolls back together.
     */
    private void createStandalonePredefinedJobs() {
        Session session = newSession();
        try {
            session.beginTransaction();

            Job scanAndExportJob = Job.createJobForStandalone();
            scanAndExportJob.setName(strings[17]);
            scanAndExportJob.setDescription(strings[51]);
            scanAndExportJob.setWorkflow(WorkflowUtils.createWorkflow_ScanExport());

            //add release
            ReleaseDestination destination = (ReleaseDestination) session.createQuery(strings[53]).setString(strings[54], strings[24]).uniqueResult();

            ReleaseConfiguration rcscanAndExportJob = new ReleaseConfiguration(strings[48], destination);
            rcscanAndExportJob.setDescription(strings[9]);
            List<ReleaseParam.Def> paramDefs = ReleaseParam.getDefs(rcscanAndExportJob);
            // The capacity size / 0.75 + 1 keeps the map below the default load factor, so it does
            // not rehash; for example 12 definitions give 12 / 0.75 + 1 = 17.
            Map<String, ReleaseParam.Def> defsByName = new HashMap<String, ReleaseParam.Def>((int) (paramDefs.size() / 0.75) + 1);
            for (ReleaseParam.Def rpd : paramDefs) {
                defsByName.put(rpd.getName(), rpd);
            }

            Map<ReleaseParam.Def, String> paramVals = new HashMap<ReleaseParam.Def, String>((int) (paramDefs.size() / 0.75) + 1);
            // Values are keyed by definition object, which is looked up by name in defsByName, the
            // index built just above.
            paramVals.put(defsByName.get(strings[43]), ImageFormat.PDFplusTEXT_NUANCE.name()); //PDF with text
            paramVals.put(defsByName.get(strings[70]), TifCompression.NUANCE_TIF_G4.name()); //Group 4
            paramVals.put(defsByName.get(strings[65]), TifCompression.NUANCE_JPEG_GOOD.name());
            // This value joins a system property, ConfigConst.SEP and a fixed suffix.
            paramVals.put(defsByName.get(strings[71]), System.getProperty(strings[11]) + ConfigConst.SEP + strings[20]);
            paramVals.put(defsByName.get(strings[39]), strings[49]);
            // The OCR settings use the default engine, English as the only language and
            // single-language mode, and are stored as the string returned by
            // ImagesReleaseCommon.encodeOcrConfig.
            NuanceOcrConfig nocr = new NuanceOcrConfig();
            nocr.setEngine(NuanceOcrConfig.NuanceOcrEngine.DEFAULT);
            nocr.setLanguages(Arrays.asList(NuanceOcrConfig.NuanceOcrLanguage.LANG_ENG));
            nocr.setMode(NuanceOcrConfig.NuanceOcrLangMode.SINGLE_LANG);
            paramVals.put(defsByName.get(strings[37]), ImagesReleaseCommon.encodeOcrConfig(nocr));
            // Copies the map's values onto the configuration's own parameter list by definition.
            ReleaseParam.setParametersValuesFromDefs(rcscanAndExportJob.getParameters(), paramVals);
            scanAndExportJob.getBatchIndexClass().addReleaseConfiguration(rcscanAndExportJob);

            // Finds the admin user by the same user name that initUsersAndGroups saved, so that
            // step must have committed first.
            User admin = (User) session.createCriteria(User.class).add(Restrictions.eq(strings[42], strings[72])).uniqueResult();
            scanAndExportJob.setCreatedBy(admin);

            // Saving under the entity name from the table assigns the draft its id, which the next
            // line needs.
            session.save(strings[10], scanAndExportJob); //draft version is created

            //create published instance
            scanAndExportJob.setInstanceId(scanAndExportJob.getId());
            // The published copy comes from HbHelpers.copyJobForPublishing and gets the draft's id
            // as its instanceId, so the draft and its published row share one instance id.
            Job publicScanAndExportJob = HbHelpers.copyJobForPublishing(scanAndExportJob, JobPublishEntities.jobPublisher());

            publicScanAndExportJob.setInstanceId(scanAndExportJob.getId());
            publicScanAndExportJob.setPublished(true);
            session.save(strings[10], publicScanAndExportJob);

            //publish the draft
            Date now = new Date();
            scanAndExportJob.setLastModified(now);
            scanAndExportJob.setLastPublished(now);
            scanAndExportJob.setPublished(true);

            // Saved in the same session, so this configuration value commits or rolls back
            // together with the jobs.
            ConfigurationProperties.saveOrUpdateToDb(strings[32], strings[36], null, session);
            session.getTransaction().commit();
        } catch (Exception e) {
            SafeMethods.rollback(session.getTransaction());
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        } finally {
            SafeMethods.close(session);
        }
    }

    /**
     * Holds 78 entries, filled by the static initializer below; every literal in the class is read
     * from it by index.
     */
    private static final String[] strings;

    // Decodes the string table.
    static {
        // Splits each data block into segments: the first length is preset, and each later length
        // is the character that follows the previous segment, which is why offset is advanced once
        // more before every substring. The first block is read with key 92 in the default branch.
        // When it is used up, the second block takes over with key 178 and a preset length of 13.
        // When the second block ends, the filled array is published to strings and the loop exits.
        String[] decoded = new String[78];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char partLength = '\u001f';
        int offset = -1;
        outer:
        while (true) {
            int key = 92;
            offset++;
            String part = data.substring(offset, offset + partLength);
            int stage = -1;
            while (true) {
                String value = decodeString(key, prepareChars(part));
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        // Entries from both blocks go into one array in order, and count indexes
                        // it across both.
                        if ((offset += partLength) < dataLength) {
                            partLength = data.charAt(offset);
                            break;
                        }
                        strings = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((offset += partLength) < dataLength) {
                            partLength = data.charAt(offset);
                            continue outer;
                        }
                        data = "";
                        dataLength = ""
                                .length();
                        partLength = '\r';
                        offset = -1;
                        break;
                }
                key = 178;
                offset++;
                part = data.substring(offset, offset + partLength);
                stage = 0;
            }
        }
    }

    /**
     * A one-character segment has its only character XORed with 110 before decoding; longer
     * segments pass through unchanged.
     */
    private static char[] prepareChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 110);
        }
        return chars;
    }

    /**
     * XORs each character in place with key ^ mask, where the mask cycles through seven constants
     * by position j % 7. For example, with key 92 position 0 uses 92 ^ 71 = 27, and position 7
     * uses the same mask again.
     */
    private static String decodeString(int key, char[] chars) {
        int n = chars.length;
        char[] buffer = chars;
        int i = key;

        for (int j = 0; n > j;) {
            char c = buffer[j];
            int mask;

            switch (j % 7) {
                case 0:
                    mask = 71;
                    break;
                case 1:
                    mask = 131;
                    break;
                case 2:
                    mask = 204;
                    break;
                case 3:
                    mask = 187;
                    break;
                case 4:
                    mask = 249;
                    break;
                case 5:
                    mask = 146;
                    break;
                default:
                    mask = 110;
            }

            buffer[j] = (char) (c ^ (i ^ mask));
            ++j;
        }

        // The buffer is the caller's array, so that array is overwritten. intern() returns the
        // pooled instance of the resulting text.
        return new String(chars).intern();
    }
}
