package scanserver.importd.clientapi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for splitBatch complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="splitBatch"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="arg0" type="{http://www.w3.org/2001/XMLSchema}long"/&gt;
 *         &lt;element name="arg1" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="arg2" type="{http://www.w3.org/2001/XMLSchema}long" maxOccurs="unbounded" minOccurs="0" nillable="true"/&gt;
 *         &lt;element name="arg3" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="arg4" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="arg5" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="arg6" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="arg7" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *         &lt;element name="arg8" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *         &lt;element name="arg9" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *         &lt;element name="arg10" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *         &lt;element name="arg11" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "splitBatch", propOrder = { "arg0", "arg1", "arg2", "arg3", "arg4", "arg5", "arg6", "arg7", "arg8",
		"arg9", "arg10", "arg11" })
public class SplitBatch {

	// Elements are written in propOrder (arg0 through arg11), whatever order the setters are
	// called in. arg0 is a required long that defaults to 0 when unset.
	protected long arg0;
	// The String fields (arg1, arg3 to arg6, arg11) are optional. A null value is omitted from the
	// message rather than sent as an empty element.
	protected String arg1;
	// With nillable set, a null entry in arg2 is written as a nil element, not dropped. Positions
	// are therefore kept, and the receiver may see null values.
	@XmlElement(nillable = true)
	protected List<Long> arg2;
	protected String arg3;
	protected String arg4;
	protected String arg5;
	protected String arg6;
	// arg7 to arg10 are required booleans. Each defaults to false when its setter is never called.
	protected boolean arg7;
	protected boolean arg8;
	protected boolean arg9;
	protected boolean arg10;
	protected String arg11;

	/**
	 * Gets the value of the arg0 property.
	 * 
	 */
	public long getArg0() {
		return arg0;
	}

	/**
	 * Sets the value of the arg0 property.
	 * 
	 */
	public void setArg0(long value) {
		this.arg0 = value;
	}

	/**
	 * Gets the value of the arg1 property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getArg1() {
		return arg1;
	}

	/**
	 * Sets the value of the arg1 property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setArg1(String value) {
		this.arg1 = value;
	}

	/**
	 * Gets the value of the arg2 property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the arg2 property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getArg2().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Long }
	 * 
	 * 
	 */
	public List<Long> getArg2() {
		// The list is created on first access, so this getter never returns null. An empty list
		// sends no arg2 elements at all.
		if (arg2 == null) {
			arg2 = new ArrayList<Long>();
		}
		return this.arg2;
	}

	/**
	 * Gets the value of the arg3 property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getArg3() {
		return arg3;
	}

	/**
	 * Sets the value of the arg3 property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setArg3(String value) {
		this.arg3 = value;
	}

	/**
	 * Gets the value of the arg4 property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getArg4() {
		return arg4;
	}

	/**
	 * Sets the value of the arg4 property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setArg4(String value) {
		this.arg4 = value;
	}

	/**
	 * Gets the value of the arg5 property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getArg5() {
		return arg5;
	}

	/**
	 * Sets the value of the arg5 property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setArg5(String value) {
		this.arg5 = value;
	}

	/**
	 * Gets the value of the arg6 property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getArg6() {
		return arg6;
	}

	/**
	 * Sets the value of the arg6 property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setArg6(String value) {
		this.arg6 = value;
	}

	/**
	 * Gets the value of the arg7 property.
	 * 
	 */
	public boolean isArg7() {
		return arg7;
	}

	/**
	 * Sets the value of the arg7 property.
	 * 
	 */
	public void setArg7(boolean value) {
		this.arg7 = value;
	}

	/**
	 * Gets the value of the arg8 property.
	 * 
	 */
	public boolean isArg8() {
		return arg8;
	}

	/**
	 * Sets the value of the arg8 property.
	 * 
	 */
	public void setArg8(boolean value) {
		this.arg8 = value;
	}

	/**
	 * Gets the value of the arg9 property.
	 * 
	 */
	public boolean isArg9() {
		return arg9;
	}

	/**
	 * Sets the value of the arg9 property.
	 * 
	 */
	public void setArg9(boolean value) {
		this.arg9 = value;
	}

	/**
	 * Gets the value of the arg10 property.
	 * 
	 */
	public boolean isArg10() {
		return arg10;
	}

	/**
	 * Sets the value of the arg10 property.
	 * 
	 */
	public void setArg10(boolean value) {
		this.arg10 = value;
	}

	/**
	 * Gets the value of the arg11 property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getArg11() {
		return arg11;
	}

	/**
	 * Sets the value of the arg11 property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setArg11(String value) {
		this.arg11 = value;
	}

}
