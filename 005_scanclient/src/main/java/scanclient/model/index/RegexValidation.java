/*
 * Field validation that accepts a value only when it fully matches a regular expression.
 */
package scanclient.model.index;

import java.util.regex.Pattern;

public class RegexValidation extends FieldValidation
{
	protected String pattern = "";

	@Override
	public boolean validate(String value)
	{
		// No pattern means no constraint, so every value, even null, passes.
		if (getPattern() == null || getPattern().isEmpty())
		{
			return true;
		}
	
		String expr = getPattern();
		try
		{
			// A blank value fails any non-empty pattern; for example "   " is rejected even
			// against ".*".
			if (value == null || value.trim().equals(""))
			{
				return false;
			}
			// Pattern.matches needs the whole value to match, so \d+ accepts "12" but not "12a";
			// an invalid pattern throws and is caught as a failure.
			return Pattern.matches(expr, value);
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	public String getPattern()
	{
		return pattern;
	}

	public void setPattern(String pattern)
	{
		this.pattern = pattern;
	}

	public RegexValidation clone()
	{
		return (RegexValidation) super.clone();
	}

	public RegexValidation backup()
	{
		return (RegexValidation) super.backup();
	}

	public boolean equalsWithFieldValidation(FieldValidation msp2)
	{
		if (msp2 == null)
			return false;
		if (this.getClass() != msp2.getClass())
			return false;
		RegexValidation other = (RegexValidation) msp2;
		
		if (pattern == null) {
			if (other.pattern != null)
				return false;
		} else if (!pattern.equals(other.pattern))
			return false;
		return true;
	}

}
