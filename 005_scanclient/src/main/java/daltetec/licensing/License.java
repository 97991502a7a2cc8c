/*
 * Wraps a SignedObject whose payload is a Properties table of license values. Every read first
 * checks the signature against the root certificate's public key and then deserializes the
 * properties. getAttribute turns one raw property into a typed value through its LicenseAttribute.
 * checkExpiration and getVolumeLicenses are built on getAttribute. The file name is a plain
 * mutable field that the signature does not cover.
 */
package daltetec.licensing;

import java.io.Serializable;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignedObject;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import daltetec.licensing.volumelic.VolumeLicense;
import daltetec.security.RootCertificate;

// Note: The License object keeps a reference to its respective SignedObject, which holds the
// signed license data. The signature is verified against the root certificate every time the
// data is read.
public final class License implements Serializable {
  /**
   * String.hashCode is fixed by the language, so this UID stays the same across builds and changes
   * only if the literal changes.
   */
  private static final long serialVersionUID = "MiriRiaLicense".hashCode();
  
  private final SignedObject licData;
  private String filename;
  
  /**
   * The constructor is private, so a License can only come from code in this class or from
   * deserialization.
   */
  private License(SignedObject licData) {
    this.licData = licData;
  }
  
  public <T> T getAttribute(LicenseAttribute<T> licAttr) {
    try {
      PublicKey rootPubKey = RootCertificate.get().getPublicKey();
      // The algorithm name follows the root key type: an RSA key gives "SHA1withRSA", and a DSA
      // key gives "SHA1withDSA".
      if (!licData.verify(rootPubKey, Signature.getInstance("SHA1with" + rootPubKey.getAlgorithm()))) {
        throw new RuntimeException("Compromized License!");
      }
    } catch (RuntimeException rte) {
      throw rte;
    } catch (Exception e) {
      throw new RuntimeException("Error verifying License data", e);
    }
    
    Properties licData;
    try {
      // getObject deserializes from the signed bytes on each call, so every read works on a fresh
      // Properties copy.
      licData = (Properties) this.licData.getObject();
    } catch (Exception e) {
      throw new RuntimeException("Error accessing License data", e);
    }
    
    String licVal = licData.getProperty(licAttr.getId());
    // A missing property gives null without any parsing. A value that is present but malformed
    // makes parseAttribute throw a RuntimeException.
    return (licVal != null) ? licAttr.parseAttribute(licVal) : null;
  }
  
  public <T> T getAttribute(LicenseAttribute<T> licAttr, T defaultValue) {
    T value = getAttribute(licAttr);
    // The default replaces only an absent attribute. A stored false or 0 is returned as it is.
    return (value != null) ? value : defaultValue;
  }
  
  public Map<String, String> getLicenseAttributes() {
    try {
      PublicKey rootPubKey = RootCertificate.get().getPublicKey();
      if (!licData.verify(rootPubKey, Signature.getInstance("SHA1with" + rootPubKey.getAlgorithm()))) {
        throw new RuntimeException("Compromized License!");
      }
    } catch (RuntimeException rte) {
      throw rte;
    } catch (Exception e) {
      throw new RuntimeException("Error verifying License data", e);
    }
    
    Properties licData;
    try {
      licData = (Properties) this.licData.getObject();
    } catch (Exception e) {
      throw new RuntimeException("Error accessing License data", e);
    }
    
    Set<String> licAttrNames = licData.stringPropertyNames();
    // With 3 names the capacity is (int)(3 / 0.75) + 1 = 5, so 3 entries stay under the resize
    // threshold of 3.75.
    Map<String, String> licAttrValues = new HashMap<>(
        (int) (licAttrNames.size() / 0.75) + 1); // need to adjust capacity because of 0.75 load
                                                 // factor
    for (String name : licAttrNames) {
      licAttrValues.put(name, licData.getProperty(name));
    }
    
    return licAttrValues;
  }
  
  public String getFileName() {
    return this.filename;
  }
  
  public void setFileName(String filename) {
    this.filename = filename;
  }
  
  public void checkExpiration() throws LicensingException {
    Date expirationDate = getAttribute(LicenseAttribute.LICENSE_VALID_THROUGH);
    // A license counts as expired once its date is not after now, so a date equal to the current
    // instant already fails. A license with no valid-through attribute never expires.
    if (expirationDate != null && !expirationDate.after(new Date())) {
      // If the serial attribute is absent, the message shows "null" as the serial.
      String licSerial = getAttribute(LicenseAttribute.LICENSE_SERIAL);
      throw new LicensingException("License with serial " + licSerial + " has EXPIRED!");
    }
  }
  
  public VolumeLicense[] getVolumeLicenses() {
    String volumesLicensingDescription = getAttribute(LicenseAttribute.VOLUME_LICENSES);
    // Returns null, not an empty array, when the license has no volume description.
    return volumesLicensingDescription != null
        ? VolumeLicense.deserialize(volumesLicensingDescription)
        : null;
  }
}
