package com.eltara.golemon;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
