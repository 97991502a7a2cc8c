package daltetec.model.release;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import scanclient.util.EncryptUtils;

/**
 * A parameter for the release destination.
 */
public class ReleaseParam implements Cloneable {

    /**
     * this is a prefix added to the parameter's value for password
     * fields whose value has been encrypted.
     *
     * usage of this prefix should be restricted to this class
     */
    private static final String ENCRYPTED_PASSWORD_FLAG = "__itencpwd__";

    // <editor-fold desc="* * * ReleaseParam.Def * * *">

    /**
     * this class wraps the ReleaseParam methods and delegates all reads
     * to the wrapped param.
     */
    public static class Def {

        //<editor-fold desc="* fields *">
        //<editor-fold desc="* fields - private *">
        ReleaseParam rp;
        // </editor-fold>

        // </editor-fold>

        //<editor-fold desc="* method *">

        /**
         * create the definition from the wrapped ReleaseParam
         *
         * @param rp the param to be wrapped in the definition
         */
        private Def(ReleaseParam rp) {
            // The Def holds the param itself, not a copy, so changes made through
            // getWrappedParameter() or setParametersValuesFromDefs show up in the wrapped param.
            this.rp = rp;
        }
        //</editor-fold>

        //<editor-fold desc="* getters/setters *">
        public String getName() {
            return rp.getName();
        }

        public String getDisplayName() {
            return rp.getDisplayName();
        }

        public String getValue() {
            // Unlike ReleaseParam.getValue(), this returns the decrypted value for password
            // params, so callers of a Def never see the flag prefix.
            return rp.getClearTextValue();
        }

        public boolean isRequired() {
            return rp.isRequired();
        }

        public boolean isInit() {
            return rp.isInit();
        }

        public boolean isPassword() {
            return rp.isPassword();
        }

        public boolean isOverridable() {
            return rp.isOverridable();
        }

        public ReleaseParam getWrappedParameter() {
            return rp;
        }

        //</editor-fold>

        //<editor-fold desc="* overrides ">

        /**
         * two parameter def are equal if they're wrapping the same or equal
         * params
         *
         * @param obj other object
         * @return false if obj is null or no def, delegates to
         * source param otherwise
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            final Def other = (Def) obj;
            if (this.rp  == other.rp)
                return true;
            // ReleaseParam.equals compares names only, so two Defs wrapping different params with
            // the same name are equal and collide as map keys.
            return this.rp != null && this.rp.equals(other.rp);
        }

        /**
         * calculate the hashcode of this Def. the hashcode is not
         * cached but returned as 23 * 7 + hashcode of the wrapped
         * param, or just 23 * 7 if the wrapped param is null
         *
         * @return Def hashcode
         */
        @Override
        public int hashCode() {
            int hash = 7;
            hash = 23 * hash + (this.rp != null ? this.rp.hashCode() : 0);
            return hash;
        }
        //</editor-fold>
    }

    // </editor-fold>

    //<editor-fold desc="* fields *">
    //<editor-fold desc="* fields - protected *">
    protected String name = "";
    protected String displayName = "";
    protected String value = "";
    protected boolean required = false;
    protected boolean init = false;
    protected boolean password = false;
    protected boolean overridable = true;
    // </editor-fold>

    //</editor-fold>

    //<editor-fold desc="* getters/setters *">
    public Def getDef() {
        // A new wrapper is built on every call; Defs from separate calls are still equal because
        // equality goes to the wrapped param.
        return new Def(this);
    }
    //</editor-fold>

    //<editor-fold desc="* ctors *">

    /**
     * no argument constructor
     */
    public ReleaseParam() {
    }

    /**
     * constructor
     *
     * @param name the internal name of the parameter
     * @param displayName the display name of the parameter
     * @param value the value of the parameter
     * @param required is the parameter required
     * @param init is this an init parameter
     *
     * calls 6 param version, having password = false
     */
    public ReleaseParam(String name, String displayName, String value,
            boolean required, boolean init) {
        this(name, displayName, value, required, init, false);
    }

    /**
     * constructor
     *
     * @param name the internal name of the parameter
     * @param displayName the display name of the parameter
     * @param value the value of the parameter
     * @param required is the parameter required
     * @param init is this an init parameter
     * @param password is this a password field
     *
     * calls 7 param version, having overridable = true
     */
    public ReleaseParam(String name, String displayName, String value,
            boolean required, boolean init, boolean password) {
        this(name, displayName, value, required, init, password, true);
    }

    /**
     * constructor
     *
     * @param name the internal name of the parameter
     * @param displayName the display name of the parameter
     * @param value the value of the parameter
     * @param required is the parameter required
     * @param init is this an init parameter
     * @param password is this a password parameter
     * @param overridable can this parameter be overridden at
     * configuration level
     */
    public ReleaseParam(String name, String displayName, String value,
            boolean required, boolean init, boolean password,
            boolean overridable) {
        this.name = name;
        this.displayName = displayName;
        this.required = required;
        this.init = init;
        this.password = password;
        this.overridable = overridable;
        // This must run after password is assigned, because setClearTextValue reads isPassword();
        // called earlier, a password value would be stored unencrypted.
        setClearTextValue(value);
    }
    //</editor-fold>

    //<editor-fold desc="* getters/setters *">
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getValue() {
        // This is the stored form, which for password params may be the flag prefix followed by
        // ciphertext; use getClearTextValue() for the plain value.
        return value;
    }

    public void setValue(String value) {
        // Stores the string as given with no encryption, even for password params.
        this.value = value;
    }

    /**
     * get the parameter's value in clear text
     *
     * @return the parameters value in clear text. this has implications
     * for password values, because for password fields (isPassword() is
     * true) the value gets passed through a decryption function before
     * it's returned
     */
    public String getClearTextValue() {
        String res = value;
        // Only prefixed values are decrypted, so null, empty or unprefixed values are returned as
        // stored, including a value set before the password flag was turned on.
        if (isPassword() && res != null &&
                res.startsWith(ENCRYPTED_PASSWORD_FLAG)) {
            res = EncryptUtils.decryptString(res.substring(
                    ENCRYPTED_PASSWORD_FLAG.length()));
        }
        return res;
    }

    public void setClearTextValue(String clearTextValue) {
        String cPwdValue = clearTextValue;
        // Null and empty values are stored as they are, so an empty password stays empty and reads
        // back unchanged.
        if (isPassword() && cPwdValue != null && !cPwdValue.isEmpty())
            cPwdValue = ENCRYPTED_PASSWORD_FLAG +
                    EncryptUtils.encryptString(cPwdValue);
        setValue(cPwdValue);
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isInit() {
        return init;
    }

    public void setInit(boolean init) {
        this.init = init;
    }
    //</editor-fold>

    //<editor-fold desc="* methods *">

    /**
     * create clone of this object's state.
     *
     * @return a clone of this object's state, or null in case of error
     */
    @Override
    public ReleaseParam clone() {
        try {
            // All fields are Strings and booleans, so the shallow copy from Object.clone shares no
            // mutable state; an exception here yields null, unlike backup(), which throws.
            return (ReleaseParam)super.clone();
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * create clone of this object's state.
     *
     * @return a clone of this object's state, or throw in case of error
     * @throws RuntimeException in case of {@link CloneNotSupportedException}
     */
    public ReleaseParam backup() {
        try {
            return (ReleaseParam)super.clone();
        }
        catch (CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Compares this instance to a ReleaseParam.
     *
     * @param other the other instance
     * @return true if the values of this instance are identical to those of
     * the other instance. Otherwise false.
     */
    public boolean equalsWithReleaseParam(ReleaseParam other) {
        // Unlike equals(), this compares every field, and it compares the stored value, so for
        // password params the encrypted form is compared.
        if (other == null) return false;
        if (name == null) {
            if (other.name != null)
                return false;
        }
        else if (!name.equals(other.name))
            return false;
        if (displayName == null) {
            if (other.displayName != null)
                return false;
        }
        else if (!displayName.equals(other.displayName))
            return false;
        if (value == null) {
            if (other.value != null)
                return false;
        }
        else if (!value.equals(other.value))
            return false;
        if (required != other.required)
            return false;
        if (init != other.init)
            return false;
        if (password != other.password)
            return false;
        if (overridable != other.overridable)
            return false;
        return true;
    }

    public boolean isPassword() {
        return password;
    }

    public void setPassword(boolean password) {
        // Changing the flag leaves the stored value as it is; it is neither encrypted nor
        // decrypted until setClearTextValue is called again.
        this.password = password;
    }

    //<editor-fold desc="* static help functions *">
    /**
     * try to parse a string into int.
     *
     * @param param int string
     * @param defaultValue default value if parsing fails
     * @return parsed int value of default value
     */
    public static int asInt(String param, int defaultValue) {
        int res;
        try {
            // A null or non-numeric string gives defaultValue; parseInt does not trim, so " 12"
            // also gives the default, while "12" gives 12.
            res = Integer.parseInt(param);
        }
        catch (Exception ex) {
            return defaultValue;
        }
        return res;
    }

    /**
     * parse a string into enum.
     * @param param enum string
     * @param defaultValue enum with default value
     * @return enum parsed from param or defaultValue
     */
    public static <T extends Enum> T asEnum(String param,
            Enum defaultValue) {
        try {
            // Matching is by exact constant name and is case sensitive; a null param gives
            // defaultValue, and a null defaultValue gives null.
            return (T)Enum.valueOf(defaultValue.getClass(), param);
        }
        catch (Exception ex) {
            return (T)defaultValue;
        }
    }

    /**
     * parse a string into boolean.
     * @param param true/yes/1 will give true, everthing else false
     * @param defaultValue default value is parsing fails
     * @return boolean parsed for param or defaultValue
     */
    public static boolean asBoolean(String param, boolean defaultValue) {
        try {
            // defaultValue is returned only for a null param; any other string that is not true,
            // yes or 1, in any case, gives false, so "YES" is true and "no" is false.
            param = param.toLowerCase();
            return (param.equals("true")
                    || param.equals("yes")
                    || param.equals("1"));
        }
        catch (Exception ex) {
            return defaultValue;
        }
    }
    //</editor-fold>

    public boolean isOverridable() {
        return overridable;
    }

    public void setOverridable(boolean overridable) {
        this.overridable = overridable;
    }

    @Override
    public String toString() {
        // The label prefers the display name, then the name, and treats null and empty the same.
        if ((getDisplayName() != null) && (getDisplayName().length() > 0))
             return getDisplayName();
         else if (getName() != null && getName().length() != 0)
            return getName();
         else
             return "<unnamed param>";
    }

    @Override
    public boolean equals(Object obj) {
        // Identity is the name alone, which keeps this consistent with hashCode; List.indexOf and
        // map lookups therefore match params by name.
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final ReleaseParam other = (ReleaseParam) obj;
        if (this.name == null) {
            if (other.name != null)
                return false;
        }
        else if (!this.name.equals(other.name))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 97 * hash + (this.name != null ? this.name.hashCode() : 0);
        return hash;
    }

    /**
     * create list of ReleaseParam.Def definitions for the parameters of the
     * configuration.
     *
     * @param rc the configuration with all params and the parameters of the
     * destination.
     *
     * @return one def per configuration param: the destination's def if the
     * destination declares that param as not overridable, the configuration's
     * def otherwise
     */
    public static List<ReleaseParam.Def> getDefs(ReleaseConfiguration rc) {
        // collect all origin def params in a map
        ReleaseDestination rd = rc.getDestination();
        List<ReleaseParam> rdParams = rd.getParameters();
        // The capacity keeps all entries under the default 0.75 load factor without a rehash; for
        // example, 6 params give (int)(6 / 0.75) + 1 = 9.
        Map<String, ReleaseParam> rdParamsMap =
                new HashMap<String, ReleaseParam>(
                        (int) (rdParams.size() / 0.75) + 1);
        // If the destination has duplicate names, the last one wins.
        for (ReleaseParam rp : rdParams)
            rdParamsMap.put(rp.name, rp);
        // now check all overriding params in configuration, get def either
        // from configuration or from destination depending on overridable
        // flag of destination's param def
        List<ReleaseParam> rcParams = rc.getParameters();
        List<ReleaseParam.Def> res = new ArrayList<ReleaseParam.Def>(
                rcParams.size());
        // The result follows the configuration's order, and destination params the configuration
        // does not list are left out.
        for (ReleaseParam rp : rcParams) {
            ReleaseParam orgParam = rdParamsMap.get(rp.name);
            if (orgParam == null || orgParam.overridable)
                // add parameter loaded from configuration if...
                // ... either configuration-only param (eg. init)
                // ... or overridable
                res.add(rp.getDef());
            else
                // add parameter loaded from origin destination as not
                // overridable
                res.add(orgParam.getDef());
        }
        return res;
    }

    /**
     * create list of ReleaseParam.Def from destination parameters.
     *
     * @param rd the destination whose params need to be listed
     * @return the list of param defs from destination
     */
    public static List<Def> getDefs(ReleaseDestination rd) {
        // One def for each destination param, in the destination's order, with duplicates kept.
        List<ReleaseParam.Def> res = new ArrayList<ReleaseParam.Def>();
        for (ReleaseParam param : rd.getParameters()) {
            res.add(param.getDef());
        }
        return res;
    }

    /**
     * adjust the values in the parameters with their new values in the defs.
     *
     * for each def, the matching parameter in the list (name match) gets the
     * new value. if there is no matching parameter, the def's wrapped
     * parameter gets the new value and is appended to the list.
     *
     * <b>important:</b> the def's values are expected as clear text, even
     * for password values they get encrypted directly. So after a modified list
     * of Def has been processed by this function, the parameters wrapped by
     * its Defs may contain encrypted strings as values
     *
     * @param param the parameter list to be adjusted
     * @param overrides the new clear text values by def
     */
    public static void setParametersValuesFromDefs(List<ReleaseParam> param,
            Map<ReleaseParam.Def, String> overrides) {
        // Params are appended in the iteration order of the overrides map.
        for (Map.Entry<ReleaseParam.Def, String> rpSpec : overrides.entrySet()) {
            ReleaseParam.Def def = rpSpec.getKey();
            String value = rpSpec.getValue();
            // indexOf uses equals, so only the first param with the def's name is updated.
            int exParamIdx = param.indexOf(def.rp);
            if (exParamIdx >= 0) {
                ReleaseParam exParam = param.get(exParamIdx);
                // Encryption follows the existing param's password flag, not the flag of the def's
                // wrapped param.
                exParam.setClearTextValue(value);
            }
            else {
                // The def's own param is changed and added, not a copy, so it is then shared with
                // its owner; param must support add whenever a def has no name match.
                def.rp.setClearTextValue(value);
                param.add(def.rp);
            }
        }
    }
    //</editor-fold>
}
