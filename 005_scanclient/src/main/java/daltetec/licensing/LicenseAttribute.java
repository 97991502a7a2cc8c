/*
 * Defines a fixed set of typed license keys. Each one holds the property id used in the license
 * Properties, the Java class of its value and a display description. Every constructor call
 * registers its instance in a static id map and refuses ids that are already taken.
 * stringifyAttribute and parseAttribute convert values to and from the strings stored in the
 * license, switching on the value class. licenseAttributeForId finds an attribute by id and
 * registers a new String-typed one when the id is unknown.
 */
package daltetec.licensing;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import daltetec.ocr.NuanceOcrPackage;

/**
 * LicenseAttribute enumerates the possible attributes on the MiriRia license.
 */
public final class LicenseAttribute<T> {
  /**
   * The constructors of the constants below write into this map during class initialization. It
   * must therefore be declared before them, or it would still be null when the first constructor
   * runs. It is a plain HashMap with no locking.
   */
  private static final Map<String, LicenseAttribute<?>> licAttrIdMap = new HashMap<>();

  /**
   * Values of this type are stored by enum name and read back with valueOf. A stored string must
   * match a constant name exactly, including case.
   */
  public enum LicenseType {
    MIRIRIA_WEB_SERVER, ITTC_LICENSE_SERVER, STANDALONE_CLIENT
  }
  
  /**
   * Each constant is registered under its id when the class is initialized. Descriptions are
   * display text only and play no part in lookup or equality.
   */
  public static final LicenseAttribute<String> UNIQUE_ID = new LicenseAttribute<>(
      "scanapp.license.unique_id", String.class, "MAC Address");
  public static final LicenseAttribute<String> DISTINGUISHED_NAME = new LicenseAttribute<>(
      "scanapp.license.distinguished_name", String.class, "Distinguished Name");
  public static final LicenseAttribute<Integer> MAX_CONCURRENT_USERS = new LicenseAttribute<>(
      "scanapp.license.max_concurrent_users", Integer.class, "Max Concurrent Users");
  public static final LicenseAttribute<Date> ISSUE_DATE = new LicenseAttribute<>(
      "scanapp.license.issue_date", Date.class, "Issue Date");
  /**
   * License.checkExpiration reads this attribute. The value goes through the Date branches of
   * stringify and parse.
   */
  public static final LicenseAttribute<Date> LICENSE_VALID_THROUGH = new LicenseAttribute<>(
      "scanapp.license.valid_through", Date.class, "Valid Until");
  public static final LicenseAttribute<Integer> LICENSE_VALID_DAYS = new LicenseAttribute<>(
      "scanapp.license.valid_days", Integer.class, "Valid for Days");
  public static final LicenseAttribute<String> LICENSE_SERIAL = new LicenseAttribute<>(
      "scanapp.license.serial", String.class, "Serial Number");
  public static final LicenseAttribute<String> LICENSE_KEY = new LicenseAttribute<>(
      "scanapp.license.key", String.class, "License Key");
  public static final LicenseAttribute<String> DISPLAY_NAME = new LicenseAttribute<>(
      "scanapp.license.display_name", String.class, "Display Name");
  public static final LicenseAttribute<String> LICENSEE_NAME = new LicenseAttribute<>(
      "scanapp.license.licensee_name", String.class, "Licensed To");
  public static final LicenseAttribute<String> ITTC_CODEBASE_URL = new LicenseAttribute<>(
      "scanapp.license.ittc.codebase_url", String.class, "ITTC Codebase URL");
  public static final LicenseAttribute<String> ITTC_INSTALLATION_TOKEN = new LicenseAttribute<>(
      "scanapp.license.ittc.installation_token", String.class, "ITTC Installation Token");
  public static final LicenseAttribute<LicenseType> LICENSE_TYPE = new LicenseAttribute<>(
      "scanapp.license.license_type", LicenseType.class, "System Type");
  public static final LicenseAttribute<Boolean> WEB_ISIS_ENABLED = new LicenseAttribute<>(
      "scanapp.license.web_isis_enabled", Boolean.class, "WebISIS Support");
  public static final LicenseAttribute<Boolean> CLUSTERING_ENABLED = new LicenseAttribute<>(
      "scanapp.license.clustering_enabled", Boolean.class, "Clustering Support");
  public static final LicenseAttribute<Integer> ITTC_BACKUP_GRACE_DAYS = new LicenseAttribute<>(
      "scanapp.license.ittc.backup_grace", Integer.class, "ITTC Backup LS Grace Days");
  public static final LicenseAttribute<Boolean> HVS_ENABLED = new LicenseAttribute<>(
      "scanapp.license.hvs.enabled", Boolean.class, "High Volume Scanning Support");
  public static final LicenseAttribute<Integer> HVS_MAX_USERS = new LicenseAttribute<>(
      "scanapp.license.hvs.max_users", Integer.class, "High Volume Scanning Max Users");
  public static final LicenseAttribute<Boolean> VIEW_ONLY = new LicenseAttribute<>(
      "scanapp.license.view_only", Boolean.class, "View-Only License");
  public static final LicenseAttribute<Boolean> DEMO_LICENSE = new LicenseAttribute<>(
      "scanapp.license.demo", Boolean.class, "Demo License");
  public static final LicenseAttribute<Integer> NUANCE_MAX_USERS = new LicenseAttribute<>(
      "scanapp.license.nuance.max_users", Integer.class, "Nuance Max Users");
  public static final LicenseAttribute<Boolean> DEVELOPMENT_LICENSE = new LicenseAttribute<>(
      "scanapp.license.development", Boolean.class, "Development License");
  public static final LicenseAttribute<Integer> MAX_PING_ERROR_TIME_MINUTES = new LicenseAttribute<>(
      "scanapp.license.max.ping.error.time", Integer.class, "ITTC Max Ping Error Minutes");
  public static final LicenseAttribute<Integer> OFFLINE_SESSION_ACTIVE_HOURS = new LicenseAttribute<>(
      "scanapp.license.offline.active_hours", Integer.class, "Offline Session Hours");
  public static final LicenseAttribute<Integer> OFFLINE_MAX_SESSIONS = new LicenseAttribute<>(
      "scanapp.license.offline.max_sessions", Integer.class, "Offline Max Sessions");
  public static final LicenseAttribute<Integer> DISCONNECTED_WORK_LIMIT_MINUTES = new LicenseAttribute<>(
      "scanapp.license.disconnected_limit_minutes", Integer.class, "Disconnected Max Minutes");
  public static final LicenseAttribute<Integer> ITTC_MAX_PC_SESSIONS = new LicenseAttribute<>(
      "scanapp.license.ittc.max_pc_sessions", Integer.class, "ITTC Max Sessions per Client PC");
  public static final LicenseAttribute<Integer> MOBILE_MAX_CLIENTS = new LicenseAttribute<>(
      "scanapp.license.mobile_max_clients", Integer.class, "Max Mobile Clients");
  public static final LicenseAttribute<Integer> MOBILE_AUTH_REFRESH_MINUTES = new LicenseAttribute<>(
      "scanapp.license.mobile_auth_refresh_minutes", Integer.class,
      "Mobile Auth Token Refresh Minutes");
  public static final LicenseAttribute<Integer> MOBILE_MIN_LEASE_HOURS = new LicenseAttribute<>(
      "scanapp.license.mobile_min_lease_hours", Integer.class, "Mobile Min Lease Hours");

  public static final LicenseAttribute<Boolean> NUANCE_CLIENT_SIDE_ENABLED = new LicenseAttribute<>(
      "scanapp.license.nuance_client_side_enabled", Boolean.class,
      "Nuance enabled at client side - ITTC 4.0 private build only");

  public static final LicenseAttribute<NuanceOcrPackage> NUANCE_CLIENT_SIDE_PACKAGE = new LicenseAttribute<>(
      "scanapp.license.nuance_client_side_package", NuanceOcrPackage.class,
      "Nuance package enabled at client side");

  public static final LicenseAttribute<Integer> PAGE_COUNT_LIMIT = new LicenseAttribute<>(
      "scanapp.license.page_count_limit", Integer.class, "Page count limit");
  public static final LicenseAttribute<Boolean> PAGE_COUNT_LIMIT_MONTHLY = new LicenseAttribute<>(
      "scanapp.license.page_count_limit_monthly", Boolean.class, "Monthly page count limit");
  public static final LicenseAttribute<Boolean> SEARCH_ENABLED = new LicenseAttribute<>(
      "scanapp.license.search_enabled", Boolean.class, "Search function enabled");

  public static final LicenseAttribute<Boolean> REDACTION_ENABLED = new LicenseAttribute<>(
      "scanapp.license.redaction_enabled", Boolean.class, "Redact function enabled");

  public static final LicenseAttribute<Boolean> LEGACY_TESSERACT_EXTRACTION = new LicenseAttribute<>(
      "scanapp.license.legacy_tesseract_extraction", Boolean.class, "Old extraction using Tesseract OCR engine");

  /**
   * Stored and parsed as a plain string. License.getVolumeLicenses turns it into VolumeLicense
   * objects.
   */
  public static final LicenseAttribute<String> VOLUME_LICENSES = new LicenseAttribute<>(
      "scanapp.license.volume_licenses", String.class, "Volume licenses description in JSON format");

  // Used for formatting dates as strings.
  private static final ThreadLocal<DateFormat> dateTimeFormat = new ThreadLocal<DateFormat>() {
    @Override
    protected DateFormat initialValue() {
      // A ThreadLocal is used because DateFormat instances are not thread-safe, so each thread
      // gets its own formatter. The SHORT US style gives month/day/two-digit year plus hour:minute
      // with AM/PM, so seconds are lost in a round trip.
      return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.US);
    }
  };
  private static final ThreadLocal<DateFormat> dateOnlyFormat = new ThreadLocal<DateFormat>() {
    @Override
    protected DateFormat initialValue() {
      // Date-only style, used only as the parse fallback when a stored date carries no time part.
      // It yields midnight in the default time zone.
      return DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
    }
  };

  private final String id;
  private final String descr;
  private final Class<T> clazz;

  /**
   * Fields are assigned before registration. A duplicate id throws while the static constants are
   * being built, which makes initialization of the whole class fail.
   */
  private LicenseAttribute(String id, Class<T> clazz, String descr) {
    this.id = id;
    this.clazz = clazz;
    this.descr = descr;
    
    if (licAttrIdMap.containsKey(id)) {
      throw new RuntimeException("ID already used: " + id);
    }
    licAttrIdMap.put(id, this);
  }
  
  public String getId() {
    return id;
  }
  
  public Class<T> getAttributeClass() {
    return clazz;
  }
  
  public String getDescription() {
    return descr;
  }
  
  /**
   * Stringifies the attribute in a generic format such that it can be reversed with
   * <code>parseAttribute</code>.
   */
  public String stringifyAttribute(T attributeValue) {
    String result;
    // Branches compare the Class object by identity, which works because each constant passes the
    // exact class literal.
    if (clazz == Date.class) {
      result = dateTimeFormat.get().format((Date) attributeValue);
    } else if (clazz == LicenseType.class) {
      result = ((LicenseType) attributeValue).name();
    } else if (clazz == NuanceOcrPackage.class) {
      result = ((NuanceOcrPackage) attributeValue).name();
    } else {
      result = attributeValue.toString();
    }
    return result;
  }
  
  /** Parses a stringified attribute value. */
  public T parseAttribute(String stringRep) {
    try {
      if (clazz == Integer.class) {
        // Integer.decode also accepts prefixed forms: "0x1F" gives 31, "#10" gives 16, and "010"
        // is read as octal and gives 8.
        return clazz.cast(Integer.decode(stringRep));
      } else if (clazz == String.class) {
        return clazz.cast(stringRep);
      } else if (clazz == Boolean.class) {
        // Any text other than "true" in any case becomes false. A misspelled flag therefore reads
        // as false instead of failing.
        return clazz.cast(Boolean.valueOf(stringRep));
      } else if (clazz == Date.class) {
        try {
          // A ParseException from the date-time format falls back to the date-only format. If that
          // second parse also fails, the outer catch reports it.
          return clazz.cast(dateTimeFormat.get().parse(stringRep));
        } catch (ParseException e) {
          // Try parsing date without time.
          return clazz.cast(dateOnlyFormat.get().parse(stringRep));
        }
      } else if (clazz == LicenseType.class) {
        return clazz.cast(LicenseType.valueOf(stringRep));
      } else if (clazz == NuanceOcrPackage.class) {
        return clazz.cast(NuanceOcrPackage.valueOf(stringRep));
      } else {
        // A class with no branch ends up here, and the outer catch wraps this exception again.
        throw new RuntimeException("Unable to parse License attribute " + id);
      }
    } catch (Exception e) {
      // Every failure is rewrapped with the attribute id and the raw string, including
      // number-format errors and unknown enum names from valueOf.
      throw new RuntimeException("Error while parsing License attribute; Attribute = " + id
          + ", Value = " + stringRep, e);
    }
  }
  
  @Override
  public int hashCode() {
    // The hash uses only the id, which keeps it consistent with equals.
    return 7 * id.hashCode();
  }
  
  /** Equality is defined on the ID only */
  @Override
  public boolean equals(Object o) {
    if (o == null) {
      return false;
    } else if (o == this) {
      return true;
    } else if (o.getClass() == LicenseAttribute.class) {
      // Two distinct instances with the same id compare equal even if their value classes differ.
      return ((LicenseAttribute<?>) o).id.equals(this.id);
    } else {
      return false;
    }
  }
  
  @SuppressWarnings("unchecked")
  public static <T> LicenseAttribute<T> licenseAttributeForId(String licAttrId) {
    // The unchecked cast does not check T against the registered class. The caller has to ask for
    // the type the attribute was declared with, or the mismatch surfaces only where the value is
    // used.
    LicenseAttribute<T> licAttr = (LicenseAttribute<T>) licAttrIdMap.get(licAttrId);
    if (licAttr == null) {
      // An unknown id gets a String attribute whose description is the id itself. The constructor
      // registers it, so later lookups for that id return this same instance.
      licAttr = (LicenseAttribute<T>) (LicenseAttribute<?>) new LicenseAttribute<String>(
          licAttrId, String.class, licAttrId);
    }
    return licAttr;
  }
}
