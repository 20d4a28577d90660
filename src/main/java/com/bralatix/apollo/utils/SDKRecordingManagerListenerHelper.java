/*
 * Binds SDKListenerHelper's observer fan-out to the recording manager, which is looked up from the
 * application on each getIManager call.
 */
package com.bralatix.apollo.utils;

import android.content.Context;

import com.bralatix.sdk.IManager;

public class SDKRecordingManagerListenerHelper extends SDKListenerHelper {

	public SDKRecordingManagerListenerHelper(Context context) {
		super(context);
	}

	@Override
	public IManager getIManager(Context context) {
		return getApp().getTelematicsCore().getRecordingManager();
	}

}
