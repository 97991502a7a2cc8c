/*
 * Presents license administration as tabs: a system information tab, plus mobile license and
 * banned device tabs. The last two are removed when the license has no mobile client limit.
 * initialize copies license attributes into fields and sets up the mobile panels. It then calls
 * loadData, which queries the server for user sessions, mobile allocations, banned names and
 * volume bucket info, and passes the results to the info panel. A failed query is reported through
 * ErrorHandler and ends loading early. initialize must run after construction and before
 * translate.
 */
package scanclient.gui.admin.licensing;

import com.miriria.scanserver.clientapi.ScanServerException_Exception;
import com.owlike.genson.GensonBuilder;
import com.owlike.genson.reflect.VisibilityFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JTabbedPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.AppConfig;
import scanclient.gui.utils.ErrorHandler;

import daltetec.gui.GuiConfig;
import daltetec.gui.components.PanelEx;
import daltetec.licensing.License;
import daltetec.licensing.LicenseAttribute;
import daltetec.licensing.volumelic.VolumeLicense;

public class LicenseAdminPanel extends PanelEx {
    private final static Logger logger = LogManager.getLogger(LicenseAdminPanel.class);

    /**
     * Holds 15 entries, filled once by the static initializer below.
     */
    private static final String[] STRINGS;

    // Decodes the encoded string table used for messages, tab titles and component names
    static {
        String[] decoded = new String[15];
        int count = 0;
        String source = "";
        int sourceLength = ""
                .length();
        char chunkLength = '\u0011';
        int pos = -1;
        int key = 251;
        boolean secondSource = false;
        // Same two-source scheme as the dialog: fixed-length chunks are XORed with key and a mask
        // chosen by index modulo 7, and each following character sets the next chunk length.
        while (true) {
            pos++;
            char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 124;
                        break;
                    case 1:
                        mask = 177;
                        break;
                    case 2:
                        mask = 64;
                        break;
                    case 3:
                        mask = 126;
                        break;
                    case 4:
                        mask = 148;
                        break;
                    case 5:
                        mask = 139;
                        break;
                    default:
                        mask = 81;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < sourceLength) {
                chunkLength = source.charAt(pos);
                continue;
            }
            if (secondSource) {
                break;
            }
            source = "";
            sourceLength = ""
                    .length();
            chunkLength = '\u0015';
            pos = -1;
            key = 79;
            secondSource = true;
        }
        STRINGS = decoded;
    }

    public LicenseAdminPanel() {
        super();
        initComponents();
        // When the mobile panel asks for a refresh, the banned names are fetched again and pushed
        // to the banned devices panel. Any failure, including a checked one, is rethrown through
        // sneakyThrow, so the lambda never has to declare it.
        pnlMobileLicenses.setRefreshBannedLicensesListener(() -> {
            try {
                pnlBannedDevices.setBannedLicenses(AppConfig.getServerConnection().getBannedNamedLicensingNames());
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        });
    }
    
    private int maxUsers = 0;
    /**
     * A Boolean rather than a boolean, because the license attribute can be absent. initialize
     * turns a null into false.
     */
    Boolean hvsEnabled = false;
    private int maxHVSUsers = 0;
    
    boolean offlineEnabled = false;
    int offlineHours = 0;
    int maxOfflineUsers = 0;
    
    boolean mobileEnabled = false;
    int maxMobileClients = 0;
    /**
     * Stays empty unless the license carries volume licenses.
     */
    List<VolumeLicense> volumeLics = new ArrayList<>();
    
    public void initialize() {
        final License l = AppConfig.getLicense();
        
        // Precondition: the license must contain this attribute, because unboxing a null into an
        // int throws.
        maxUsers = (Integer)l.getAttribute(LicenseAttribute.MAX_CONCURRENT_USERS);

        hvsEnabled = (Boolean)l.getAttribute(LicenseAttribute.HVS_ENABLED);
        if (hvsEnabled == null) {
            hvsEnabled = false;
        }
        if (hvsEnabled
                ) {
            // Read only when HVS is enabled, so the attribute is required only in that case.
            maxHVSUsers = (Integer)l.getAttribute(LicenseAttribute.HVS_MAX_USERS);
        }
        Integer offlineHoursInt = (Integer)l.getAttribute(LicenseAttribute.OFFLINE_SESSION_ACTIVE_HOURS);
        // The active-hours attribute being present is enough to enable offline sessions. If the
        // maximum sessions attribute is missing, it defaults to 0.
        if (offlineHoursInt != null) {
            offlineEnabled = true;
            offlineHours = offlineHoursInt;
            Integer offlineTemp = (Integer)l.getAttribute(LicenseAttribute.OFFLINE_MAX_SESSIONS);
            maxOfflineUsers = offlineTemp != null ? offlineTemp : 0;
        }
        Integer mobileClientsVal = (Integer)l.getAttribute(LicenseAttribute.MOBILE_MAX_CLIENTS);
        // Mobile support is decided only by whether the client limit is present.
        if (mobileClientsVal != null) {
            mobileEnabled = true;
            maxMobileClients = mobileClientsVal;
        }

        String volLics = (String)l.getAttribute(LicenseAttribute.VOLUME_LICENSES);
        if (volLics != null) {
            // Parses the attribute as a JSON array with Genson, using private fields and private
            // argument constructors and reading dates as timestamps. Arrays.asList returns a
            // fixed-size list backed by that array.
            volumeLics = Arrays.asList(new GensonBuilder()
                    .setConstructorFilter(VisibilityFilter.PRIVATE)
                    .useFields(true, VisibilityFilter.PRIVATE)
                    .useConstructorWithArguments(true)
                    .useDateAsTimestamp(true)
                    .create().deserialize(volLics, VolumeLicense[].class));
        }

        if (mobileEnabled) {
            // With mobile enabled, the refresh interval is required. If it is missing, initialize
            // throws before the panels are set up and before loadData runs.
            Integer refreshVal = (Integer) l.getAttribute(LicenseAttribute.MOBILE_AUTH_REFRESH_MINUTES);
            if (refreshVal == null) {
                throw new RuntimeException(STRINGS[2]);
            }
            int mobileRefreshMins = refreshVal;
            pnlMobileLicenses.initialize(mobileRefreshMins, maxMobileClients);
            pnlBannedDevices.initialize(mobileRefreshMins);
        } else {
            // Removing these tabs means translate skips them and loadData never touches them.
            tabPane.remove(pnlMobileLicenses);
            tabPane.remove(pnlBannedDevices);
        }
        
        loadData();
    }

    private void loadData() {
        List sessList;
        try {
            sessList = AppConfig.getServerConnection().getAllUserSessionInfos();
        } catch (Exception e) {
            ErrorHandler.handleError(
                    this,
                    GuiConfig.getTransMsg(STRINGS[13], STRINGS[11]),
                    e);
            return;
        }

        // Stays null when mobile is disabled, and is passed to the info panel as null.
        List mobileSessions = null;
        if (mobileEnabled) {
            try {
                mobileSessions = AppConfig.getServerConnection().getAllocatedNamedLicenses();
                List bannedDevs = AppConfig.getServerConnection().getBannedNamedLicensingNames();
                pnlMobileLicenses.setLicenses(mobileSessions);
                pnlBannedDevices.setBannedLicenses(bannedDevs);
            } catch (ScanServerException_Exception e) {
                ErrorHandler.handleError(this, getTransMsg(STRINGS[5]), e);
                return;
            }
        }

        List volInfo;
        try {
            volInfo = AppConfig.getServerConnection().getVolumeBucketInfos();
        } catch (Exception e) {
            ErrorHandler.handleError(this, getTransMsg(STRINGS[4]), e);
            return;
        }
        
        // Runs only if every query above succeeded, so the info panel never gets a partial set of
        // results.
        pnlInfo.setLicenseInfo(AppConfig.getLicense(), sessList, mobileSessions, volInfo);
    }

    @Override
    protected String getTransSectionName() {
        // The section under which this panel's messages are looked up for translation.
        return STRINGS[1];
    }

    @Override
    public void translate() {
        super.translate();

        // indexOfComponent returns -1 for a removed tab, so the check prevents setTitleAt from
        // being given an invalid index.
        if (tabPane.indexOfComponent(pnlMobileLicenses) >= 0) {
            tabPane.setTitleAt(tabPane.indexOfComponent(pnlMobileLicenses),
                    getTransMsg(STRINGS[10]));
        }
        if (tabPane.indexOfComponent(pnlBannedDevices) >= 0) {
            tabPane.setTitleAt(tabPane.indexOfComponent(pnlBannedDevices),
                    getTransMsg(STRINGS[6]));
        }
    }
    
    
    private void initComponents() {

        tabPane = new JTabbedPane();
        pnlInfo = new SystemInfoPanel();
        pnlMobileLicenses = new MobileLicensesPanel();
        pnlBannedDevices = new BannedDevicesPanel();

        tabPane.setName(STRINGS[8]); // NOI18N

        pnlInfo.setName(STRINGS[14]); // NOI18N
        pnlInfo.setOpaque(false);
        // Initial tab titles come from the table. translate later replaces the mobile and banned
        // titles with translated text.
        tabPane.addTab(STRINGS[9], pnlInfo);

        pnlMobileLicenses.setName(STRINGS[0]); // NOI18N
        pnlMobileLicenses.setOpaque(false);
        tabPane.addTab(STRINGS[12], pnlMobileLicenses);

        pnlBannedDevices.setName(STRINGS[3]); // NOI18N
        pnlBannedDevices.setOpaque(false);
        tabPane.addTab(STRINGS[7], pnlBannedDevices);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(tabPane)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(tabPane, GroupLayout.DEFAULT_SIZE, 317, Short.MAX_VALUE)
        );
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes the cast unchecked, so the original throwable is thrown unchanged.
        // The RuntimeException return type lets callers write throw sneakyThrow(t) so the compiler
        // sees the path end.
        throw (T) thrown;
    }

    private BannedDevicesPanel pnlBannedDevices;
    private SystemInfoPanel pnlInfo;
    private MobileLicensesPanel pnlMobileLicenses;
    private JTabbedPane tabPane;
}
