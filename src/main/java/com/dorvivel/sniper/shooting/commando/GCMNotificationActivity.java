/*
 * A Unity player activity that, on creation, loads the sender id and game name from its own
 * manifest meta-data into CMConstants. It then asks GCMRegistrar to register the device unless a
 * registration id is already stored. The outcome arrives in GCMIntentService.onRegistered.
 */
package com.dorvivel.sniper.shooting.commando;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayerActivity;

public class GCMNotificationActivity extends UnityPlayerActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			ActivityInfo info = getPackageManager().getActivityInfo(
					getIntent().getComponent(), PackageManager.GET_META_DATA);

			Bundle b = info.metaData;
			// Unlike the service, this reads the value with getString, so a non-string value
			// yields null. The exception that follows is caught below and skips registration. The
			// first character is dropped here as well.
			CMConstants.SENDER_ID = b.getString("sender_id").substring(1);
			CMConstants.gameName = b.getString("game_name");
		} catch (Exception e) {
			CMLogger.e(e);
			return;
		}
		GCMRegistration();
	}

	public void GCMRegistration() {
		try {
				GCMRegistrar.checkDevice(this);

				GCMRegistrar.checkManifest(this);

				String regId = GCMRegistrar.getRegistrationId(this);

				// An empty id means the device is not registered yet. Otherwise the stored id is
				// kept and no request is sent.
				if (regId.equals("")) {
					CMLogger.i("===> Going to register :: Sender ID :: "
							+ CMConstants.SENDER_ID);
					GCMRegistrar.register(this, CMConstants.SENDER_ID);
					CMLogger.i("===> Request sent");
				} else {
					CMLogger.i("Device already regsitered. Registration id: "
							+ regId);
				}
		} catch (Exception e) {
			Log.i("CRAZY", "CRAZY EXCEPTION");
			e.printStackTrace();
		}
	}
}
