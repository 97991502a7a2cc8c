package scanclient.util;

import java.util.Arrays;
import java.util.List;

/**
 * Helper class to cache an Object, that uses other Objects as parameters.
 * Returns the cached instance of the Object if the given parameters match
 * the associated ones (ignoring their order), otherwise null.
 */
public class CacheForObject<T> {
	private final T cachedObj;
	private final List assocObjsLst;
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public CacheForObject(T cachedObj, Object... assocObjs) {
		this.cachedObj = cachedObj;
		this.assocObjsLst = Arrays.asList(assocObjs);
	}
	
	public T get(Object... objs) {
		// Returns null on a mismatch, so a cached null value looks the same as a cache miss.
		return (GUtil.listEqualsNoOrder(Arrays.asList(objs), assocObjsLst)) ? cachedObj : null;
	}
}
