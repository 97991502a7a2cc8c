package scanserver.storage;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public interface ObjectStorage {

	public boolean beginTransaction(String tx);
	public void endTransaction(String tx);
	
	public void store(String key, String value, String metadata, Optional<Timestamp> expiration) throws StorageException;
	public void storeAll(Collection<StorageVO> objects) throws StorageException;
	
	public List<StorageVO> readAll() throws StorageException;
	public List<StorageVO> read(String... key) throws StorageException;
	public List<StorageVO> readPrefixed(String keyPrefix) throws StorageException;
	
	/**
	 * Like readPrefixed(), but returns only the keys.
	 */
	public List<String> prefixedKeys(String keyPrefix) throws StorageException;

	/**
	 * Like read(), but the result is a key-to-metadata map for the objects.
	 */
	public Map<String, String> readMetadata(String... keys) throws StorageException;

	/**
	 * Like readPrefixed(), but the result is a key-to-metadata map for the objects.
	 */
	public Map<String, String> readPrefixedMetadata(String prefix) throws StorageException;

	public void clear() throws StorageException;
	
	public void delete(String... key) throws StorageException;
	public void deletePrefixed(String keyPrefix) throws StorageException;
	
}
