package com.privara.libs.utils;

import java.util.List;

/**
 * List helpers.
 */
public class ListUtils {

	/**
	 * Empties the list in place: adapters built around the same instance see the change.
	 */
	public static void clear(List list) {
		list.clear();
	}
}
