/*
 * An authenticator matcher for Windows logins, kept as a list of principal conditions in the
 * superclass. The list holds either a single domain-name condition or one group-SID condition per
 * SID, because each setter clears the list before adding its own entries. The getters, text form
 * and the domain/group tests read those conditions back. A separate changed flag takes part in the
 * equality check.
 */
package scanclient.model.auth;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import scanclient.model.auth.MatchingPrincipalCondition.PropertyOperator;
import scanclient.util.StringUtils;

public class WindowsAuthMatcher extends AuthenticatorMatcher {
	
	public static final String PRINCIPAL_DOMAIN = "com.sun.security.auth.NTDomainPrincipal";
	public static final String PRINCIPAL_GROUP = "com.sun.security.auth.NTSidGroupPrincipal";
	public static final String PRINCIPAL_NAMING = "com.sun.security.auth.NTUserPrincipal";
	
	WindowsAuthMatcher() {
		setPriority(0); // default priority is 0
	}
	
	public WindowsAuthMatcher(String name, int priority, String windowsDomain, List<String> windowsGroupSIDs, Set<Group> targetGroups) {
		// Conditions end up as the domain condition alone when the SID list is null or empty;
		// otherwise setWindowsGroupSIDs clears it and only the SID conditions remain.
		super(name, priority, null, PRINCIPAL_NAMING, targetGroups);
		getMatchingConditions().add(new MatchingPrincipalCondition(PRINCIPAL_DOMAIN, "Name", PropertyOperator.EQUALS, windowsDomain));
		setWindowsGroupSIDs(windowsGroupSIDs);
	}
	
	public WindowsAuthMatcher(String name, int priority) {
		super(name, priority, null, PRINCIPAL_NAMING, null);
	}
	
	public String getWindowsDomain() {
		String winDomain = null;
		for (MatchingPrincipalCondition cond : getMatchingConditions()) {
			// The first domain condition wins; null is returned when there is none.
			if (cond.getPrincipalClass().equals(PRINCIPAL_DOMAIN)) {
				winDomain = cond.getValue();
				break;
			}
		}
		return winDomain;
	}
	
	/**
	 * Null or empty input leaves the conditions untouched; otherwise every existing condition,
	 * including any group SIDs, is replaced by this one domain condition.
	 */
	public void setWindowsDomain(String winDomain) {
		if (winDomain == null || winDomain.isEmpty())
			return;
		getMatchingConditions().clear();
		getMatchingConditions().add(new MatchingPrincipalCondition(PRINCIPAL_DOMAIN, "Name", PropertyOperator.EQUALS, winDomain));
	}
	
	public List<String> getWindowsGroupSIDs() {
		List<MatchingPrincipalCondition> conditions = getMatchingConditions();
		List<String> newGroupSIDs = new ArrayList<String>(conditions.size());
		for (MatchingPrincipalCondition cond : conditions) {
			if (cond.getPrincipalClass().equals(PRINCIPAL_GROUP)) {
				newGroupSIDs.add(cond.getValue());
			}
		}
		return newGroupSIDs;
	}
	
	/**
	 * Null or empty input leaves the conditions untouched; otherwise all conditions, including a
	 * domain one, are replaced by one EQUALS-on-Name condition for each SID, in list order.
	 */
	public void setWindowsGroupSIDs(List<String> windowsGroupSIDs) {
		if (windowsGroupSIDs == null || windowsGroupSIDs.isEmpty())
			return;
		List<MatchingPrincipalCondition> newConditions = getMatchingConditions();
		newConditions.clear();
		if (windowsGroupSIDs == null || windowsGroupSIDs.isEmpty())
			return;
		for (String winGroupSID : windowsGroupSIDs) {
			newConditions.add(new MatchingPrincipalCondition(PRINCIPAL_GROUP, "Name", PropertyOperator.EQUALS, winGroupSID));
		}
	}
	
	private boolean changed = false;
	public boolean isChanged() {
		return changed;
	}
	public void setChanged(boolean changed) {
		this.changed = changed;
	}
	
	@Override
	public String toString() {
		List<MatchingPrincipalCondition> conditions = getMatchingConditions();
		List<String> conditionVals = new ArrayList<String>();
		for (MatchingPrincipalCondition cond : conditions) {
			// Domain values get a leading backslash, so a domain "CORP" shows as "\CORP", while
			// SID values appear as they are; entries are joined with "; ".
			conditionVals.add((cond.getPrincipalClass().equals(PRINCIPAL_DOMAIN) ? "\\" : "") + cond.getValue());
		}
		return StringUtils.listToString("; ", conditionVals);
	}
	
	/**
	 * Only the first condition is inspected, which works because the setters never mix domain and
	 * group conditions.
	 */
	public boolean isDomain() {
		if (getMatchingConditions().size() <= 0)
			return false;
		if (!getMatchingConditions().get(0).getPrincipalClass().equals(PRINCIPAL_DOMAIN))
			return false;
		return true;
	}
	
	public boolean isGroup() {
		if (getMatchingConditions().size() <= 0)
			return false;
		if (!getMatchingConditions().get(0).getPrincipalClass().equals(PRINCIPAL_GROUP))
			return false;
		return true;
	}
	
	@Override
	public WindowsAuthMatcher backup() {
		return (WindowsAuthMatcher) super.backup();
	}
	
	/**
	 * Delegates the shared fields to the superclass comparison, then compares the changed flag.
	 */
	public boolean equalsWithWindowsAuthMatcher(WindowsAuthMatcher other) {
		if (!this.equalsWithAuthenticatorMatcher(other)) return false;
		if (other == null) return false;
		if (this.changed != other.changed) return false;
		return true;
	}
}
