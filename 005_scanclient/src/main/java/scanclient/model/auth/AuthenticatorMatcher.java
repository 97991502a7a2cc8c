/*
 * Adds a list of principal-matching conditions to the settings kept by AuthenticatorBase;
 * getMatchingConditions creates the list on first read and returns it for direct editing.
 */
package scanclient.model.auth;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AuthenticatorMatcher extends AuthenticatorBase {

	private List<MatchingPrincipalCondition> mpConditions;

	AuthenticatorMatcher(){
	}

	public AuthenticatorMatcher( String transactionId, int order, List<MatchingPrincipalCondition> mpConditions, String description, Set<Group> groups ){
		super( transactionId, order, description, groups );
		// The caller's list is copied, so later changes to it do not reach this matcher; a null
		// argument leaves the field null until first read.
		if( mpConditions != null )
			this.mpConditions = new ArrayList<>( mpConditions );
	}

	public List<MatchingPrincipalCondition> getMatchingConditions(){
		if( mpConditions == null )
			mpConditions = new ArrayList<>();
		return mpConditions;
	}

	private void setMatchingConditions( List<MatchingPrincipalCondition> mpConditions ){
		this.mpConditions = mpConditions;
	}

	@Override
	public AuthenticatorMatcher clone(){
		return (AuthenticatorMatcher) super.clone();
	}

	@Override
	public AuthenticatorMatcher backup(){
		AuthenticatorMatcher backup = (AuthenticatorMatcher) super.backup();
		// The backup gets its own list holding the same condition objects, so adding or removing
		// conditions on either side leaves the other unchanged.
		backup.mpConditions = new ArrayList<>( this.getMatchingConditions() );
		return backup;
	}

	/**
	 * Compares two AuthenticatorMatchers
	 */
	public boolean equalsWithAuthenticatorMatcher( AuthenticatorMatcher obj ){
		if( !equalsWithAuthenticatorBase( obj ) ){
			return false;
		}

		final AuthenticatorMatcher other = obj;

		// The raw field is compared here, so a null list and an empty list count as different.
		if( this.mpConditions == other.mpConditions ){
			return true;
		}
		if( this.mpConditions == null ){
			return false;
		}
		if( !this.mpConditions.equals( other.mpConditions ) ){
			return false;
		}

		return true;
	}
}
