/*
 * Matches device names against a case-insensitive pattern, which is the given regex or, when that
 * is null or empty, the name itself used as a regex.
 */
package daltetec.branding;

import java.util.regex.Pattern;

public class HighVolumeScanner {
    public String name = "";
    public String nameRegEx = "";
    private Pattern namePattern = null;

    public HighVolumeScanner(String name){
        this(name, null);
    }
    public HighVolumeScanner(String name, String regEx){
        this.name = name;
        nameRegEx = (regEx == null || regEx.isEmpty()) ? name : regEx;
        namePattern = Pattern.compile(nameRegEx, Pattern.CASE_INSENSITIVE);
    }

    /**
     * find() accepts a match anywhere in the value, so pattern abc matches XABC-100.
     */
    public boolean matches(final String value){
        return namePattern.matcher(value).find();
    }

    public String toString(){
        return name;
    }
}
