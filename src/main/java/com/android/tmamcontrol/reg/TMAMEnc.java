/*
 * Wraps two native routines, a keyed hash and a settings decryption, and loads the native library
 * from the app's lib directory the first time either is used, tracking this with the static loaded
 * flag. Both public methods call loadLibrary before the native call, because a native method
 * called before System.load has bound it throws UnsatisfiedLinkError.
 */
package com.android.tmamcontrol.reg;

import android.content.Context;

import java.io.File;

public class TMAMEnc {
	private static boolean loaded = false;
	
	private static native byte[] MakeHashData(byte[] data, byte[] key, int keylen);
	private static native byte[] SettingDecrypt(byte[] data, int offset);
	
	public static byte[] makeHash(Context ctx, byte[] data, byte[] key) {
		if (!loaded) loadLibrary(ctx);
				
		// key.length is read here, so a null key throws NullPointerException before any native
		// code runs.
		return MakeHashData(data, key, key.length);
	}
	
	private static void loadLibrary(Context ctx) {
		if (!loaded) {
			// the native library sits in "lib" next to the app's "app_lib" directory
			File dirLib = ctx.getDir("lib", Context.MODE_PRIVATE);
			String path = dirLib.getAbsolutePath().replace("app_lib", "lib/libTMAMEnc.so");
			System.load(path);
			loaded = true;
		}
	}

	public static byte[] decrypt(Context ctx, byte[] data) {
		if (!loaded) loadLibrary(ctx);
		
		return SettingDecrypt(data, 51);
	}
}
