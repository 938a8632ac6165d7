/*
 * Defines four cache timeouts in milliseconds that match the four ConfigCacheModel values by name;
 * getCache takes a category and a model and returns null for any input.
 */
package com.bp.sdkplatform.chat;

public class BPConfigCacheUtil
{
	private static final String					TAG											= BPConfigCacheUtil.class.getName();

	private static final int					CONFIG_CACHE_SHORT_TIMEOUT					= 1000 * 60 * 60 * 4;

	private static final int					CONFIG_CACHE_MEDIUM_TIMEOUT					= 1000 * 60 * 60 * 8;

	private static final int					CONFIG_CACHE_LONG_TIMEOUT					= 1000 * 60 * 60 * 24;

	/**
	 * 7 days is 604,800,000 ms, which is below Integer.MAX_VALUE, so the int product does not
	 * overflow.
	 */
	private static final int					CONFIG_CACHE_MAX_TIMEOUT					= 1000 * 60 * 60 * 24 * 7;

	public static enum ConfigCacheModel
	{
		CONFIG_CACHE_MODEL_SHORT,
		CONFIG_CACHE_MODEL_MEDIUM,
		CONFIG_CACHE_MODEL_LONG,
		CONFIG_CACHE_MODEL_MAX
	};

	private static String getCache(int cat,ConfigCacheModel model)
	{
		return null;
	}
}
