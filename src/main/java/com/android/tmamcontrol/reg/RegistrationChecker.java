/*
 * Turns the device's registration state into an int status code. check returns 204 at once when
 * NetworkStatus reports 200. Otherwise it starts a CheckTask thread, polls the shared done flag
 * every 100 ms for up to 100 rounds (about 10 s), then maps the result string to a code. getResult
 * exposes that string afterwards.
 */
package com.android.tmamcontrol.reg;

import android.content.Context;

import com.android.tmamcontrol.network.NetworkStatus;

public final class RegistrationChecker {
	boolean done = false;
	Context context = null;
	String result = "NetWork";
	
	public final int check(Context ctx) {
		context = ctx;

		if (NetworkStatus.getStatus(ctx) == 200) {
			return 204;
		}
		
		try {
			// Cleared before the worker starts so that a flag left true by an earlier call cannot
			// end this wait immediately.
			done = false;

			new Thread(new CheckTask(this)).start();
			int counter = 0;

			// wait for the worker thread, at most 100 rounds of 100 ms
			while (!done && !done) {
				if (counter == 100) {
					result = "NetWork";
					break;
				}
				Thread.sleep(100);
				counter++;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (result.length() == 67)
			return 0;
		
		if (result.compareTo("-201") == 0) {
			return 206;
		}
		
		if (result.compareTo("-203") == 0) {
			return 207;
		}
		
		// Any of these four strings, compared ignoring case, yields 214; a string that matches
		// none of the checks falls through to 203.
		if (result.compareToIgnoreCase("-100") == 0 || result.compareToIgnoreCase("-305") == 0 ||
				result.compareToIgnoreCase("-306") == 0 || result.compareToIgnoreCase("-103") == 0) {
			return 214;
		}
		if (result.compareToIgnoreCase("NetWork") == 0) {
			return 204;
		}
		return 203;
	}
	
	public final String getResult() {
		return result;
	}

}
