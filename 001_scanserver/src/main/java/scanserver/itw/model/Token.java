/*
 * Holds a random session token bound to a WSession, plus an optional remember-me secret and its
 * hash. Equality, hashing and toString use only the generated value. The plain remember-me secret
 * is transient, so a serialized copy keeps only the hash.
 */
package scanserver.itw.model;

import scanclient.model.AbstractUniqueEntity;
import scanclient.model.UuidUtil;

import scanserver.functions.CryptoHelper;

public class Token extends AbstractUniqueEntity {
    private static final long serialVersionUID = -2811352659273919902L;
    private String value;
	/**
	 * Transient, so after deserialization this is null and only rememberMeTokenHash remains.
	 */
	private transient String rememberMeToken;
	private String rememberMeTokenHash;

	private WSession wSession;

	private Token() {
	}

	public Token(WSession wSession) {
		generateNewValue();
		this.wSession = wSession;
	}

	public String getValue() {
		return value;
	}

	public String getToken() {
		return value;
	}

    public String getRememberMeToken() {
        return rememberMeToken;
    }

    public Token setRememberMeToken(String rememberMeToken) {
        this.rememberMeToken = rememberMeToken;
        return this;
    }

    public String getRememberMeTokenHash() {
        return rememberMeTokenHash;
    }

    public Token setRememberMeTokenHash(String rememberMeTokenHash) {
        this.rememberMeTokenHash = rememberMeTokenHash;
        return this;
    }

    public WSession getwSession() {
		return wSession;
	}

	public Token setwSession(WSession wSession) {
		this.wSession = wSession;
		return this;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Token)) return false;

		Token token = (Token) o;

		// Compares only the random value; the session and remember-me fields play no part.
		return value.equals(token.value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * Each call draws a fresh 21-character random string, which changes equals and hashCode, so it
	 * should not be called while the token sits in a hash-based collection.
	 */
	public void generateNewValue() {
		value = CryptoHelper.randomString(21);
	}

    /**
     * The new UUID secret is kept in plain form only in the transient field, and its hashPassword
     * digest is stored beside it; returns this so calls can be chained.
     */
    public Token makeRememberMe() {
        String rememberMeToken = UuidUtil.generateUuid();
        this.setRememberMeToken(rememberMeToken);
        this.setRememberMeTokenHash(CryptoHelper.hashPassword(rememberMeToken));
        return this;
    }

}
