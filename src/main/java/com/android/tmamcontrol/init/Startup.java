/*
 * Provides a static init entry point that takes a Context and returns immediately.
 */
package com.android.tmamcontrol.init;

import android.content.Context;

import java.util.ArrayList;

public final class Startup {
	private static final ArrayList<Object> callList = new ArrayList<Object>();

	public static void init(Context ctx) {
	}
}
