/*
 * Holds one step parameter as a name, a string value and a password flag, with equals and hashCode
 * based on all three fields. getTranslatedName looks up a display label through a translator
 * shared by every instance, and backup returns a field-by-field clone.
 */
package daltetec.model.workflow;

import java.io.Serializable;

import scanclient.util.translate.Translator;

/**
 * Class for holding information about step parameters.
 */
public class StepParameter implements Cloneable, Serializable {

	/**
	 * Shared by all parameters. While it is null, getTranslatedName returns the raw name.
	 */
	public static Translator translator = null;
	private String name;
	private String value;
	private boolean password = false;
	
	public StepParameter() {}
	
	public StepParameter(String name, String value, boolean password) {
		this.name = name;
		this.value = value;
		this.password = password;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

    public String getTranslatedName() {
        String translatedName = getName();

        if (translatedName == null) {
            return "";
        }

        if (translator != null) {
            // The key is the lower-cased name with spaces turned into underscores, looked up in
            // the "StepParameters" group, so "Output Folder" becomes "output_folder". When the
            // lookup returns NOT_FOUND, the untranslated name is used.
            String trans = translator.getTransMsg(translatedName.toLowerCase().replace(' ', '_'), "StepParameters");
            if (!trans.equals(Translator.NOT_FOUND)) {
                return trans;
            }
        }

        return translatedName;
    }

	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public boolean isPassword() {
		return password;
	}
	public void setPassword(boolean password) {
		this.password = password;
	}
	
	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal parameters get equal hash codes.
		int result = 3;
		result = 61 * result + (this.name != null ? this.name.hashCode() : 0);
		result = 61 * result + (this.value != null ? this.value.hashCode() : 0);
		result = 61 * result + (this.password ? 1 : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final StepParameter other = (StepParameter) obj;
		if ((this.name == null) ? (other.name != null) : !this.name.equals(other.name)) {
			return false;
		}
		if ((this.value == null) ? (other.value != null) : !this.value.equals(other.value)) {
			return false;
		}
		if (this.password != other.password) {
			return false;
		}
		return true;
	}

    public StepParameter backup() {
		try {
			// The class implements Cloneable, so Object.clone does not throw here and the catch
			// only satisfies the checked exception. The fields are Strings and a boolean, so the
			// shallow clone is independent of this object.
			return (StepParameter) this.clone();
		} catch (CloneNotSupportedException cloneNotSupportedException) {
			throw new RuntimeException(cloneNotSupportedException);
		}
    }
}
