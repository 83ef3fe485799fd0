/*
 * Runs one network request on a worker thread for a RegistrationChecker, then writes the outcome
 * into the checker's result field and sets done so the checker's polling loop can stop.
 */
package com.android.tmamcontrol.reg;

import com.android.tmamcontrol.core.DeviceInfo;
import com.android.tmamcontrol.core.NetworkClient;

final class CheckTask implements Runnable {
	private RegistrationChecker owner;

	CheckTask(RegistrationChecker checker) {
		owner = checker;
	}
	@Override
	public final void run() {
		String ret = NetworkClient.request(1, owner.context, null, null, null, null, null, 0);
		if (ret != null) {
			owner.result = DeviceInfo.getValue();
		} else {
			owner.result = "error";
		}
		owner.done = true;
	}
}
