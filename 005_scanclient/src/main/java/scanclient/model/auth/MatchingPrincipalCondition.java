/*
 * One condition a security principal must meet: the principal's full class name, plus optionally a
 * property compared against a value with one of five operators. Conditions are value objects with
 * null-tolerant equality and a matching hash, so they can be compared and put in hash collections.
 * The private setters and the operator-as-name accessors keep an alternate, string-based form of
 * the operator alongside the public constructors.
 */
package scanclient.model.auth;

import java.io.Serializable;

public class MatchingPrincipalCondition implements Serializable {
	
	private String principalClass; // full class name
	private String property; // null means no property condition
	private PropertyOperator operator;
	private String value;
	
	public static enum PropertyOperator {
		EQUALS,
		STARTS_WITH,
		ENDS_WITH,
		CONTAINS,
		REGEX;
	}
	
	/**
	 * Package-private; leaves every field null.
	 */
	MatchingPrincipalCondition() {
	}
	
	/**
	 * A class-only condition with no property check; its text form is "ClassName()".
	 */
	public MatchingPrincipalCondition(String principalClass) {
		this(principalClass, null, null, null);
	}
	
	public MatchingPrincipalCondition(String principalClass, String property, PropertyOperator operator, String value) {
		this.principalClass = principalClass;
		this.property = property;
		this.operator = operator;
		this.value = value;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		final MatchingPrincipalCondition other = (MatchingPrincipalCondition)obj;
		if (this.principalClass != other.principalClass && (this.principalClass == null || !this.principalClass.equals(other.principalClass))) return false;
		if (this.property != other.property && (this.property == null || !this.property.equals(other.property))) return false;
		// Enum constants are singletons, so reference comparison is enough here, and null equals
		// null.
		if (this.operator != other.operator) return false;
		if (this.value != other.value && (this.value == null || !this.value.equals(other.value))) return false;
		return true;
	}
	
	@Override
	public int hashCode() {
		// Each field folds in with multiplier 59; with every field null the result is 5·59⁴ =
		// 60586805.
		int hash = 5;
		hash = 59 * hash + (principalClass != null ? principalClass.hashCode() : 0);
		hash = 59 * hash + (property != null ? property.hashCode() : 0);
		hash = 59 * hash + (operator != null ? operator.hashCode() : 0);
		hash = 59 * hash + (value != null ? value.hashCode() : 0);
		return hash;
	}
	
	public String getPrincipalClass() {
		return principalClass;
	}
	private void setPrincipalClass(String principalClass) {
		this.principalClass = principalClass;
	}
	public PropertyOperator getOperator() {
		return operator;
	}
	private String getOperatorStr() {
		return operator != null? operator.name() : null;
	}
	private void setOperatorStr(String operatorStr) {
		// valueOf throws IllegalArgumentException for a name that matches no constant, so stored
		// names must match the enum exactly.
		operator = operatorStr != null? PropertyOperator.valueOf(operatorStr) : null;
	}
	public String getProperty() {
		return property;
	}
	private void setProperty(String property) {
		this.property = property;
	}
	public String getValue() {
		return value;
	}
	private void setValue(String value) {
		this.value = value;
	}
	
	@Override
	public String toString() {
		if (property == null)
			return principalClass+"()";
		// For example, property "Name", EQUALS and value "CORP" on class a.B give "a.B(Name EQUALS
		// 'CORP')".
		return principalClass+"("+property+" "+operator+" '"+value+"')";
	}
}
