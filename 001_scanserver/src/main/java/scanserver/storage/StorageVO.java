/*
 * Plain holder for one stored object: its key, value, metadata text and an optional expiration
 * time, all kept in public fields that callers read and set directly.
 */
package scanserver.storage;

import java.sql.Timestamp;

public class StorageVO {
	public String key;
	public String value;
	public String metadata;
	public Timestamp expiration;
	
	public StorageVO(String key, String value, String metadata) {
		this.key = key;
		this.value = value;
		this.metadata = metadata;
	}
	public StorageVO(String key, String value, String metadata, Timestamp expiration) {
		this.key = key;
		this.value = value;
		this.metadata = metadata;
		this.expiration = expiration;
	}
}
