/*
 * Binds SDKListenerHelper's observer fan-out to the score manager, which is looked up from the
 * application on each getIManager call.
 */
package com.bralatix.apollo.utils;

import android.content.Context;

import com.bralatix.sdk.IManager;

public class SDKScoreManagerListenerHelper extends SDKListenerHelper {
	
	public SDKScoreManagerListenerHelper(Context context) {
		super(context);
	}

	@Override
	public IManager getIManager(Context context) {
		return getApp().getTelematicsCore().getScoreManager();
	}

}
