/*
 * Keeps one domain's set of named license entries, plus the names that were ever added and the
 * names that are banned, along with a validity flag and the reason it was cleared. The class turns
 * its state into bytes with Java object streams in getDataIntern and rebuilds it in setDataIntern;
 * the inherited getData and setData encrypt and Base64-encode those bytes. A set built by the copy
 * constructor takes a new id and records the old id as its resetId. Once a set is invalid, it
 * refuses both serialization and addEntry.
 */
package scanserver.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import scanclient.model.VersionedEntity;

import daltetec.licensing.NamedLicenseEntry;

public class NamedLicenseEntrySet extends EncryptedEntity implements VersionedEntity {
	private int version;
	private String domain;
	private String entrySetId;
	private String resetId;
	/**
	 * Keyed by entry name. These are the active entries, and their count is what addEntry checks
	 * against maxLicenseCount.
	 */
	private Map<String,NamedLicenseEntry> entriesMap;
	private Map<String,NamedLicenseEntry> bannedEntries;	
	/**
	 * Names are added to this set by addEntry, and no method here removes them, so a name stays
	 * known after it is removed or banned.
	 */
	private Set<String> knownNames;
	private long createdAt;
	private boolean valid;
	private String invalidationReason;
	/**
	 * Filled once in the static block: index 0 is the invalidation reason stored on a domain
	 * mismatch, and index 1 is the prefix of the invalid-state exception messages.
	 */
	private static final String[] messages;

	static {
		// decode the obfuscated message strings
		final String[] strings = new String[2];
		int index = 0;
		final String encoded = "";
		final int length = "".length();
		char chunkLength = '\u0012';
		int start = -1;
		// Each pass turns chunkLength characters after start into one string, and the character
		// just after that chunk gives the next chunk's length; the loop stops once start reaches
		// length.
		while (true) {
			start++;
			strings[index++] = decode(75, toChars(encoded.substring(start, start + chunkLength)));
			if ((start += chunkLength) >= length) {
				break;
			}
			chunkLength = encoded.charAt(start);
		}
		messages = strings;
	}
	
	/**
	 * Leaves every field null or zero; setDataIntern does not assign domain, so loading into this
	 * instance compares the stored domain with null.
	 */
	public NamedLicenseEntrySet() {
		super();
	}
	
	public NamedLicenseEntrySet(final String domain, final String entrySetId) {
		this.domain = domain;
		this.entrySetId = entrySetId;
		this.resetId = null;
		this.entriesMap = new HashMap<String,NamedLicenseEntry>();
		this.bannedEntries = new HashMap<String,NamedLicenseEntry>();
		this.knownNames = new HashSet<String>();
		this.valid = true;
		this.invalidationReason = null;
		this.createdAt = System.currentTimeMillis();
	}
	
	public NamedLicenseEntrySet(final NamedLicenseEntrySet es, final String entrySetId) {
		this.domain = es.domain;
		this.entrySetId = entrySetId;
		this.resetId = es.entrySetId;
		// The capacity is sized so that copying does not rehash, for example 6 entries give
		// (int)(6 / 0.75) + 1 = 9.
		this.entriesMap = new HashMap<String,NamedLicenseEntry>((int)(es.entriesMap.size() / 0.75) + 1);
		for (final Map.Entry<String,NamedLicenseEntry> e : es.entriesMap.entrySet()) {
			final NamedLicenseEntry oldEntry = e.getValue();
			// Each entry is rebuilt with the new entrySetId but keeps its name, description and
			// createdAt; banned entries below are copied as they are and keep their old set id.
			final NamedLicenseEntry newEntry = new NamedLicenseEntry(oldEntry.getName(), oldEntry.getDescription(), entrySetId, oldEntry.getCreatedAt());
			this.entriesMap.put(e.getKey(), newEntry);
		}
		this.bannedEntries = new HashMap<String,NamedLicenseEntry>(es.bannedEntries);
		this.knownNames = new HashSet<String>(es.knownNames);
		this.valid = true;
		this.invalidationReason = null;
		this.createdAt = System.currentTimeMillis();
	}
	
//getter setter
	public String getDomain() {
		return this.domain;
	}
	private void setDomain(final String domain) {
		this.domain = domain;
	}
	
	public int getVersion() {
		return this.version;
	}
	private void setVersion(final int version) {
		this.version = version;
	}
	
// encrypted data handling
	@Override
	protected byte[] getDataIntern() {
		// An invalid set cannot be written, so invalid state never passes through getData.
		if (!this.valid) {
			throw new RuntimeException(messages[1] + this.invalidationReason);
		} else {
			try {
				final ByteArrayOutputStream bytesOut = new ByteArrayOutputStream(1024);
				final ObjectOutputStream objectOut = new ObjectOutputStream(bytesOut);
				try {
					// The order of these writes is the format that setDataIntern reads back, and
					// changing one side without the other breaks loading.
					objectOut.writeObject(this.domain);
					objectOut.writeObject(this.entrySetId);
					objectOut.writeObject(resetId);
					objectOut.writeObject(this.entriesMap);
					objectOut.writeObject(this.knownNames);
					objectOut.writeObject(this.bannedEntries);
					objectOut.writeBoolean(this.valid);
					objectOut.writeObject(this.invalidationReason);
					objectOut.writeLong(this.createdAt);

				} finally {
					objectOut.close();
				}
				return bytesOut.toByteArray();
			} catch (final Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void setDataIntern(final byte[] data) {
		// Values are read into locals first, so a failed read throws before any field is changed.
		final String domain;
		final String entrySetId;
		final String resetId;
		final Map<String,NamedLicenseEntry> entriesMap;
		final Map<String,NamedLicenseEntry> bannedEntries;
		final Set<String> knownNames;
		final long createdAt;
		final boolean valid;
		final String invalidationReason;
		try {
			final ByteArrayInputStream bytesIn = new ByteArrayInputStream(data);
			final ObjectInputStream objectIn = new ObjectInputStream(bytesIn);
			try {
				domain = (String) objectIn.readObject();
				entrySetId = (String) objectIn.readObject();
				resetId = (String) objectIn.readObject();
				entriesMap = (Map<String,NamedLicenseEntry>) objectIn.readObject();
				knownNames = (Set<String>) objectIn.readObject();
				final Object banned = objectIn.readObject();
				// older data stores banned names only as a set
				if (banned instanceof Set) {
					final Set<String> bannedNames = (Set<String>) banned;
					final long now = System.currentTimeMillis();
					// Each bare banned name becomes an entry with an empty description, the stored
					// entrySetId and the current time as its creation time.
					bannedEntries = new HashMap<String, NamedLicenseEntry>((int)(bannedNames.size()/0.75) + 1);
					for (final String name : bannedNames) {
						bannedEntries.put(name, new NamedLicenseEntry(name, "", entrySetId, now));
					}
				} else {
					bannedEntries = (Map<String,NamedLicenseEntry>)banned;
				}
				valid = objectIn.readBoolean();
				invalidationReason = (String) objectIn.readObject();
				createdAt = objectIn.readLong();
			} finally {
				objectIn.close();
			}
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
		
		// A stored set whose domain differs from this.domain is marked invalid even if it was
		// valid when written. A null stored domain throws NullPointerException here, outside the
		// try.
		this.valid = domain.equals(this.domain) && valid;
		if (!this.valid) {
			// A stored invalid flag keeps its own reason; only a domain mismatch uses messages[0].
			// When the set stays valid, invalidationReason is left as it was.
			if (!valid) {
				this.invalidationReason = invalidationReason;
			} else {
				this.invalidationReason = messages[0];
			}
		}
		this.entrySetId = entrySetId;
		this.resetId = resetId;
		this.entriesMap = entriesMap;
		this.knownNames = knownNames;
		this.bannedEntries = bannedEntries;
		this.createdAt = createdAt;
	}
	
// valid
	public boolean isValid() {
		return this.valid;
	}
	
	public void invalidate(final String reason) {
		this.valid = false;
		this.invalidationReason = reason;
	}
	
	public String getInvalidationReason() {
		return this.invalidationReason;
	}
		
// getter
	public String getEntrySetId() {
		return this.entrySetId;
	}
	
	public String getResetId() {
		return this.resetId;
	}
	
	public long getCreatedAt() {
		return this.createdAt;
	}
	
	/**
	 * Both views are backed by the live map, so later adds and removes show through them.
	 */
	public Set<String> getNames() {
		return Collections.unmodifiableSet(this.entriesMap.keySet());
	}
	
	public Collection<NamedLicenseEntry> getEntries() {
		return Collections.unmodifiableCollection(this.entriesMap.values());
	}
	
	public NamedLicenseEntry getEntry(final String name) {
		return this.entriesMap.get(name);
	}
	
	public boolean isNameKnown(final String name) {
		return this.knownNames.contains(name);
	}
	
	public boolean isBanned(final String name) {
		return this.bannedEntries.containsKey(name);
	}
	
	public void removeFromBanned(final String name) {
		this.bannedEntries.remove(name);
	}
	
	public void removeAllFromBanned() {
		this.bannedEntries.clear();
	}

	public Collection<NamedLicenseEntry> getBannedEntries() {
		return Collections.unmodifiableCollection(this.bannedEntries.values());
	}
	
	public NamedLicenseEntry getBannedEntry(final String name) {
		return this.bannedEntries.get(name);
	}
	
// add entry
	public NamedLicenseEntry addEntry(final String name, final String description, final Date creationDate, final int maxLicenseCount) throws EntrySetException {
		// The checks run in order, so an existing name is returned before the limit or ban is
		// tested. A maxLicenseCount of zero or less means no limit, and a max of 5 with 5 entries
		// throws. A null creationDate throws NullPointerException.
		if (!this.valid) {
			throw new IllegalStateException(messages[1] + this.invalidationReason);
		} else if (this.entriesMap.containsKey(name)) {
			return this.entriesMap.get(name);
		} else if (maxLicenseCount > 0 && this.entriesMap.size() >= maxLicenseCount) {
			throw new MaxEntriesLimitReachedException();
		} else if (this.bannedEntries.containsKey(name)) {
			throw new NameBannedException();
		} else {
			final NamedLicenseEntry entry = new NamedLicenseEntry(name, description, this.entrySetId, creationDate.getTime());
			this.entriesMap.put(entry.getName(), entry);
			this.knownNames.add(name);
			return entry;
		}
	}
	
// remove
	public void removeEntry(final String name, final boolean ban) {
		// A name is moved to the banned map only if it was an active entry; unknown names are
		// ignored even when ban is true.
		final NamedLicenseEntry entry = this.entriesMap.remove(name);
		if (ban && entry != null) {
			this.bannedEntries.put(name, entry);
		}
	}

	public void removeAllEntries(final boolean ban) {
		if (ban) {
			// Entries already banned under the same name are replaced by the active ones.
			this.bannedEntries.putAll(this.entriesMap);
		}
		this.entriesMap.clear();
	}

	private static char[] toChars(final String s) {
		final char[] chars = s.toCharArray();
		if (chars.length < 2) {
			// A one-character chunk gets an extra XOR before decode.
			chars[0] ^= 0xcb;
		}
		return chars;
	}

	private static String decode(final int key, final char[] chars) {
		// Each character is XORed with key XOR a mask picked by its position modulo 7, and the
		// result is interned.
		for (int j = 0; j < chars.length; j++) {
			final int mask;
			switch (j % 7) {
			case 0:
				mask = 159;
				break;
			case 1:
				mask = 236;
				break;
			case 2:
				mask = 240;
				break;
			case 3:
				mask = 24;
				break;
			case 4:
				mask = 159;
				break;
			case 5:
				mask = 144;
				break;
			default:
				mask = 203;
				break;
			}
			chars[j] = (char) (chars[j] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
	
	
//exceptions
	public static class EntrySetException extends Exception {
		private static final long serialVersionUID = 8880063814862956202L;
		
		/**
		 * The private constructors mean only this class can create these exceptions; callers catch
		 * them from addEntry.
		 */
		private EntrySetException() {
			super();
		}
	}
	public static class MaxEntriesLimitReachedException extends EntrySetException {
		private static final long serialVersionUID = 7612883924778208951L;
		
		private MaxEntriesLimitReachedException() {
			super();
		}
	}
	public static class NameBannedException extends EntrySetException {
		private static final long serialVersionUID = 6754842312742776574L;
		
		private NameBannedException() {
			super();
		}
	}
}
