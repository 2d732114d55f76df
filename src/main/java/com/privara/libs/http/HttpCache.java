package com.privara.libs.http;

/**
 * Stores response text keyed by URL; loadCache uses expireTime to limit acceptable age.
 */
public interface HttpCache {

	/**
	 * 保存缓存
	 * 
	 * @param url
	 *            url地址
	 * @param cache
	 *            缓存数据
	 */
	void saveCache(String url, String cache);

	/**
	 * 加载缓存
	 * 
	 * @param url
	 *            url
	 * @param expireTime
	 *            超时区间
	 * @return 缓存结果
	 */
	String loadCache(String url, long expireTime);
}
