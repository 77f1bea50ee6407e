/*
 * Binder that gives callers in the same process the PBXService it was created with.
 */
package com.lanvazo.pbx;

import android.os.Binder;

public class PBXServiceBinder extends Binder {

	private PBXService mService;

	public PBXServiceBinder(PBXService service) {
		this.mService = service;
	}

	public PBXService getService() {
		return this.mService;
	}

}
