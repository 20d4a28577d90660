/*
 * Binds SDKListenerHelper's observer fan-out to the core manager, which is looked up from the
 * application on each getIManager call.
 */
package com.bralatix.apollo.utils;

import android.content.Context;

import com.bralatix.sdk.IManager;

public class SDKCoreManagerListenerHelper extends SDKListenerHelper {
	
	public SDKCoreManagerListenerHelper(Context context) {
		super(context);
	}

	@Override
	public IManager getIManager(Context context) {
		return getApp().getTelematicsCore().getCoreManager();
	}

}
