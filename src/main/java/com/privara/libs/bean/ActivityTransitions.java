package com.privara.libs.bean;

/**
 * Remembers the enter and exit animations of the last screen change that overrode them.
 */
public class ActivityTransitions {
	private static int enterAnim = -1;
	private static int exitAnim = -1;

	public static void a(int enter, int exit) {
		enterAnim = enter;
		exitAnim = exit;
	}

	public static void overrideTransition(int enter, int exit) {
		a(enter, exit);
	}

	public static void record(int enter, int exit) {
		a(enter, exit);
	}

	public static void setAnimations(int enter, int exit) {
		a(enter, exit);
	}
}
