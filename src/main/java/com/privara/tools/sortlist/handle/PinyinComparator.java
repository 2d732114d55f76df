package com.privara.tools.sortlist.handle;

import com.privara.module.user.User;

import java.util.Comparator;

/**
 * Orders users by their index letter (kept in birthday): A to Z, then "#".
 */
public class PinyinComparator implements Comparator<User> {

	@Override
	public int compare(User left, User right) {
		String a = left.getBirthday();
		String b = right.getBirthday();
		boolean aOther = "#".equals(a);
		boolean bOther = "#".equals(b);
		if (aOther || bOther) {
			return aOther == bOther ? 0 : (aOther ? 1 : -1);
		}
		return a.compareTo(b);
	}
}
