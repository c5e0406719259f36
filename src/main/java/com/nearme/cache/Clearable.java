package com.nearme.cache;

/**
 * For stores that can drop all their entries on request.
 */
public interface Clearable {

	/**
	 * Clear cache.
	 */
	public void clear();

}
