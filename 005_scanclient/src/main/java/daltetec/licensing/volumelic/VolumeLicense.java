/*
 * Describes a block of tokens for one feature, with dates, a consumption priority, a license key
 * and a recurrence. Instances come from the Builder or from JSON. The Builder collects the values,
 * and create stamps the creation date and assembles the Recurrence from the recurrence type and
 * two generic values. The shared Genson instance converts arrays or collections of licenses to and
 * from JSON through private fields and constructors.
 */
package daltetec.licensing.volumelic;

import com.owlike.genson.Genson;
import com.owlike.genson.GensonBuilder;
import com.owlike.genson.reflect.VisibilityFilter;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import scanclient.model.AbstractUuidEntity;

public class VolumeLicense extends AbstractUuidEntity implements Serializable {

  /**
   * Reads and writes private fields directly and may use private constructors, so JSON needs no
   * setters; dates travel as numeric timestamps.
   */
  public static final Genson genson = new GensonBuilder()
      .setConstructorFilter(VisibilityFilter.PRIVATE)
      .useFields(true, VisibilityFilter.PRIVATE)
      .useConstructorWithArguments(true)
      .useDateAsTimestamp(true) // set date to timestamp serialization
      .create();

  private String  description     = "";
  private Date    createDate;
  private Date    obsoleteDate;
  private Date    expirationDate;
  private FeatureType featureType;
  private long    numberOfTokens;
  private String  licenseKey;
  private Recurrence recurrence;
  private int consumptionPriority;

  /**
   * Private, so inside this code instances come only from Builder.create or Genson
   * deserialization.
   */
  private VolumeLicense() {
  }

  public String getDescription() {
    return description;
  }


  public Date getCreateDate() {
    return createDate;
  }

  public Date getObsoleteDate() {
    return obsoleteDate;
  }

  public Date getExpirationDate() {
    return expirationDate;
  }

  public FeatureType getFeatureType() {
    return featureType;
  }


  public long getNumberOfTokens() {
    return numberOfTokens;
  }

  public String getLicenseKey() {
    return licenseKey;
  }

  public Recurrence getRecurrence() {
    return recurrence;
  }

  public int getConsumptionPriority() {
    return consumptionPriority;
  }

  public static class Builder {
    private String  description;
    private Date    obsolete;
    private Date    expiration;
    private FeatureType featureType;
    private long    tokens;
    private String  licenseKey;
    private int priority;
    //Those three will be used to set the Recurrence fields.
    private RecurrenceType recurrenceType;
    /**
     * Their meaning depends on which recurrence method was called last. They hold a day and a
     * month for a calendar day, or a Calendar field constant and a count for the every-X forms.
     */
    private int recurrenceValueA;
    private int recurrenceValueB;


    public Builder() {
    }

    public Builder withDescription(String description) {
      this.description = description;
      return this;
    }

    public Builder obsoleteAt(Date obsolescent) {
      this.obsolete = obsolescent;
      return this;
    }

    public Builder forFeature(FeatureType featureType) {
      this.featureType = featureType;
      return this;
    }

    public Builder tokens(long tokens) {
      this.tokens = tokens;
      return this;
    }

    public Builder forLicense(String licenseKey) {
      this.licenseKey = licenseKey;
      return this;
    }

    public Builder withPriority(int priority) {
      this.priority = priority;
      return this;
    }


    public Builder recurring(RecurrenceType type) {
      this.recurrenceType = type;
      return this;
    }

    /**
     * The month is passed through unchanged to Recurrence, which prints it as month + 1.
     */
    public Builder onDayOfCalendarMonth(int day, int month) {
      this.recurrenceValueA = day;
      this.recurrenceValueB = month;
      return this;
    }

    /**
     * Stores Calendar.DAY_OF_YEAR, one of the three fields Recurrence.setPeriodType accepts; for
     * example, everyXDays(30) later yields periodType DAY_OF_YEAR and period 30.
     */
    public Builder everyXDays(int x) {
      this.recurrenceValueA = Calendar.DAY_OF_YEAR;
      this.recurrenceValueB = x;
      return this;
    }

    public Builder everyXMonths(int x) {
      this.recurrenceValueA = Calendar.MONTH;
      this.recurrenceValueB = x;
      return this;
    }

    public Builder everyXYears(int x) {
      this.recurrenceValueA = Calendar.YEAR;
      this.recurrenceValueB = x;
      return this;
    }

    public Builder expiring(Date date) {
      this.expiration = date;
      return this;
    }

    /**
     * Recurrence values are applied only for the type that was chosen. If recurring was never
     * called, the type stays null and the Recurrence keeps its zero defaults. Values from everyX
     * methods are also ignored unless the type is EVERY_X.
     */
    public VolumeLicense create() {
      VolumeLicense vl = new VolumeLicense();
      vl.description      = description;
      // The time is taken when create runs, not when the Builder was made, so each create call
      // gets a fresh timestamp.
      vl.createDate       = new Date();
      vl.obsoleteDate     = obsolete;
      vl.licenseKey       = licenseKey;
      vl.featureType      = featureType;
      vl.numberOfTokens   = tokens;
      vl.consumptionPriority = priority;
      vl.expirationDate   = expiration;
      Recurrence recorr   = new Recurrence();
      recorr.setType(recurrenceType);
      vl.recurrence = recorr;

      if (recurrenceType == RecurrenceType.CALENDAR_DAY) {
        recorr.setDay(recurrenceValueA);
        recorr.setMonth(recurrenceValueB);
      }

      // If EVERY_X is chosen but no everyX method was called, valueA is 0 and setPeriodType throws
      // IllegalArgumentException.
      if (recurrenceType == RecurrenceType.EVERY_X) {
        recorr.setPeriodType(recurrenceValueA);
        recorr.setPeriod(recurrenceValueB);
      }
      return vl;
    }
  }

  @Override
  public String toString() {
    return "VolumeLicense{" +
           "uid=" + getUuid() +
           ", description=" + description +
           ", createDate=" + createDate +
           ", obsoleteDate=" + obsoleteDate +
           ", expirationDate=" + expirationDate +
           ", featureType=" + featureType +
           ", numberOfTokens=" + numberOfTokens +
           ", consumptionPriority=" + consumptionPriority +
           ", recurrence=" + recurrence.toString() +
           "} ";
  }

  /**
   * Expects a JSON array and returns the licenses in array order, each rebuilt through the private
   * constructor and direct field access.
   */
  public static VolumeLicense[] deserialize(String volumeLicensesJson) {
    return genson.deserialize(volumeLicensesJson, VolumeLicense[].class);
  }

  public static String serialize(VolumeLicense[] volumeLicenses) {
    return genson.serialize(volumeLicenses);
  }

  /**
   * Produces the same JSON array form as the array overload, so deserialize can read either output
   * back.
   */
  public static String serialize(Collection<VolumeLicense> volumeLicenses) {
    return genson.serialize(volumeLicenses);
  }
}
