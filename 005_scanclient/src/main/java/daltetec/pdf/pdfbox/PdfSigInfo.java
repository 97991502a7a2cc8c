/*
 * Gathers the result of checking one PDF signature into a plain data object. Signer and issuer
 * names come either from an X.509 certificate or from already-parsed X.500 names. From each name
 * it keeps the first common name, the subject's first email attribute, and a list of key/value
 * pairs with one pair per relative name. Failures become a description in errorMsg. Timestamp
 * details are held in TST entries, which along with the two timestamp flags are filled in only
 * through setters.
 */
package daltetec.pdf.pdfbox;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStrictStyle;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.SignerId;

/**
 * Holds PDF signature information.
 */
public class PdfSigInfo {
    /**
     * DN Relative Distinguished Name
     */
    public static class RelDN {
        /**
         * key is the short display name from the strict BouncyCastle style, or the dotted OID
         * string when that style has no name for the attribute type.
         */
        public String key;
        public String value;

        RelDN(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Timestamp info object
     */
    public static class TST {
        public String authority;
        public Date date;
        public boolean valid;
        public String errorMsg;

        public TST() {
        }

        /**
         * The authority is the first common name in the signer's issuer name, or null when that
         * name has no CN.
         */
        public TST(SignerId signerId, Date date, boolean valid, String errorMsg) {
            this(getBCFromName(signerId.getIssuer(), BCStyle.CN), date, valid, errorMsg);
        }

        public TST(String authority, Date date, boolean valid, String errorMsg) {
            this.authority = authority;
            this.date = date;
            this.valid = valid;
            this.errorMsg = errorMsg;
        }

        public String getAuthority() {
            return authority;
        }

        public void setAuthority(String authority) {
            this.authority = authority;
        }

        public Date getDate() {
            return date;
        }

        public void setDate(Date date) {
            this.date = date;
        }

        public boolean isValid() {
            return valid;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

    }

    /**
     * Set by every constructor; the message-only constructors always set it to false.
     */
    public boolean valid;
    public String type;
    /**
     * Null when no name was given or the name has no CN attribute.
     */
    public String issuerCN;
    public String subjectCN;
    public String subjectE;
    public Date sigDate;
    public boolean withSignedTimestamps;
    public TST[] timestamps;
    public boolean withValidatedTimestamp;
    public RelDN[] issuerRDNs;
    public RelDN[] subjectRDNs;
    /**
     * An empty string means no certificate encoding error occurred; the message-only constructors
     * store their text here.
     */
    public String errorMsg;

    /**
     * Maps attribute OIDs to short display names such as CN or O when building RelDN keys.
     */
    private static final BCStyle names = new BCStrictStyle();

    /**
     * Subject and issuer are read in separate try blocks, so an encoding failure on one still
     * leaves the other's fields filled. When both fail, the issuer's message is kept because it is
     * assigned last. A null certificate leaves every name field null and errorMsg empty.
     */
    public PdfSigInfo(String type, X509Certificate cert,
                      Date sigDate, boolean valid) {
        this.type = type;
        this.valid = valid;
        this.sigDate = sigDate;
        String e = "";
        if (cert != null) {
            try {
                X500Name principal = new JcaX509CertificateHolder(cert).getSubject();
                subjectCN = getBCFromName(principal, BCStyle.CN);
                subjectE = getBCFromName(principal, BCStyle.E);
                subjectRDNs = consumeRDNs(principal);
            } catch (CertificateEncodingException ex) {
                e = ex.getMessage();
            }
            try {
                X500Name principal = new JcaX509CertificateHolder(cert).getIssuer();
                issuerCN = getBCFromName(principal, BCStyle.CN);
                issuerRDNs = consumeRDNs(principal);
            } catch (CertificateEncodingException ex) {
                e = ex.getMessage();
            }
        }
        errorMsg = e;
    }

    /**
     * No step here can throw, so errorMsg is always the empty string; a null subject or issuer
     * leaves its fields null.
     */
    public PdfSigInfo(String type, X500Name subject, X500Name issuer, Date sigDate, boolean valid) {
        this.type = type;
        this.valid = valid;
        this.sigDate = sigDate;
        String e = "";
        if (subject != null) {
            subjectCN = getBCFromName(subject, BCStyle.CN);
            subjectE = getBCFromName(subject, BCStyle.E);
            subjectRDNs = consumeRDNs(subject);
        }
        if (issuer != null) {
            issuerCN = getBCFromName(issuer, BCStyle.CN);
            issuerRDNs = consumeRDNs(issuer);
        }
        errorMsg = e;
    }

    public PdfSigInfo(Exception e) {
        // toString normally includes the exception class name before its message, so the stored
        // text shows what kind of failure occurred.
        this(e.toString());
    }

    public PdfSigInfo(String errorMsg) {
        this.valid = false;
        this.errorMsg = errorMsg;
        // All name, date and RDN fields stay null in this case.
        type = "unknown";
    }

    /**
     * Only the first attribute of each relative name is taken, so further values in a multi-valued
     * entry are dropped. Order follows the name's RDN array. For example, a name with CN=Test and
     * O=Example yields the pairs (CN, Test) and (O, Example). A null principal yields an empty
     * array rather than null.
     */
    private static RelDN[] consumeRDNs(X500Name principal) {
        ArrayList<RelDN> list = new ArrayList<>();
        if (principal != null) {
            RDN[] rdns = principal.getRDNs();
            for (int i = 0; i < rdns.length; i++) {
                AttributeTypeAndValue first = rdns[i].getFirst();
                ASN1ObjectIdentifier type = first.getType();
                String name = names.oidToDisplayName(type);
                // The value is rendered with plain toString, whereas getBCFromName uses
                // IETFUtils.valueToString, which applies DN string escaping; the two can therefore
                // differ for the same attribute.
                String value = first.getValue().toString();
                if (name != null) {
                    list.add(new RelDN(name, value));
                } else {
                    list.add(new RelDN(type.getId(), value));
                }
            }
        }
        return list.toArray(new RelDN[0]);
    }

    /**
     * Returns the value of the first RDN carrying the given attribute type, or null when there is
     * none. The principal must not be null.
     */
    private static String getBCFromName(X500Name principal,
                                        ASN1ObjectIdentifier identifier) {
        RDN[] rdns = principal.getRDNs(identifier);
        if (rdns.length > 0) {
            return IETFUtils.valueToString(rdns[0].getFirst().getValue());
        }
        return null;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIssuerCN() {
        return issuerCN;
    }

    public void setIssuerCN(String issuer) {
        this.issuerCN = issuer;
    }

    public String getSubjectCN() {
        return subjectCN;
    }

    public void setSubjectCN(String subjectCN) {
        this.subjectCN = subjectCN;
    }

    public String getSubjectE() {
        return subjectE;
    }

    public void setSubjectE(String subjectE) {
        this.subjectE = subjectE;
    }

    public Date getSigDate() {
        return sigDate;
    }

    public void setSigDate(Date sigDate) {
        this.sigDate = sigDate;
    }

    public boolean isWithSignedTimestamps() {
        return withSignedTimestamps;
    }

    public void setWithSignedTimestamps(boolean withSignedTimestamps) {
        this.withSignedTimestamps = withSignedTimestamps;
    }

    public TST[] getTimestamps() {
        return timestamps;
    }

    public void setTimestamps(TST[] timestamps) {
        this.timestamps = timestamps;
    }

    public boolean isWithValidatedTimestamp() {
        return withValidatedTimestamp;
    }

    public void setWithValidatedTimestamp(boolean withValidatedTimestamp) {
        this.withValidatedTimestamp = withValidatedTimestamp;
    }

    public RelDN[] getIssuerRDNs() {
        return issuerRDNs;
    }

    public void setIssuerRDNs(RelDN[] issuerRDNs) {
        this.issuerRDNs = issuerRDNs;
    }

    public RelDN[] getSubjectRDNs() {
        return subjectRDNs;
    }

    public void setSubjectRDNs(RelDN[] subjectRDNs) {
        this.subjectRDNs = subjectRDNs;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
