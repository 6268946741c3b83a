/*
 * Handles Google Cloud Messaging callbacks. A registration id is passed to the Subscription
 * singleton, which then starts its request. A message carrying prd_id goes to sendNotif. That
 * method sets a new-notification flag, broadcasts Constants.notifyGetNewNotification, posts a
 * notification that opens MainActivity with the publication id, and plays the default notification
 * sound. The remaining callbacks only log.
 */
package com.ericsson;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.ericsson.debug.Debug;
import com.ericsson.model.Constants;
import com.ericsson.model.all.NewPublicationSharedPreferences;
import com.ericsson.subscription.Subscription;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onError(Context context, String errorId) {
		Debug.log(TAG, "Received error: " + errorId);
	}

	@Override
	protected void onMessage(Context context, final Intent intent) {
		Debug.log(TAG, "onMessage, extras = " + intent.getExtras());
		Debug.log(TAG, "onMessage, prd_id = " + intent.getStringExtra("prd_id"));
		
		if(intent.getStringExtra("prd_id") != null) {
			// prd_id must be an integer string; a non-numeric value throws NumberFormatException
			// out of onMessage. For prd_id "42", the notification id and PendingIntent request
			// code are both 42.
			sendNotif(context, intent.getStringExtra("message"), Integer.parseInt(intent.getStringExtra("prd_id")));
		}
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Debug.log(TAG, "Device registered " + registrationId);

		Debug.log(">>>>>>>>>>>","Device registered " +  registrationId);
		Subscription subscription = Subscription.getInstance();
		// The temporary device id is stored before startRequest so the request can use the new
		// registration id.
		subscription.set_temp_dev_id(registrationId);
		subscription.startRequest();
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Debug.log(TAG, "Device unregistered");
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Debug.log(TAG, "Received deleted messages notification");
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Debug.log(TAG, "Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}

	@SuppressWarnings("deprecation")
	void sendNotif (Context context, String message, Integer pubId) {
		Debug.log(TAG, "sendNotif message : " + message + ", pubId : " + pubId);
		// Always non-null when called from onMessage, because a parsed int is boxed here.
		if(pubId != null) {
			NewPublicationSharedPreferences.getInstance(context).setHaveNewNotification(true);
			
			Intent updateIntent = new Intent();
	        updateIntent.setAction(Constants.notifyGetNewNotification);
	        context.sendBroadcast(updateIntent);
			
			Notification notif = new Notification(R.drawable.ic_launcher, getApplicationContext().getString(R.string.app_name), System.currentTimeMillis());

			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("pub_id", pubId);
			// Using pubId as the request code gives each publication its own PendingIntent; with
			// FLAG_UPDATE_CURRENT, a repeat for the same id replaces that intent's extras.
			PendingIntent pIntent = PendingIntent.getActivity(this, pubId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			notif.setLatestEventInfo(this, getApplicationContext().getString(R.string.app_name), message, pIntent);
			// Auto-cancel removes the notification from the status bar once the user taps it.
			notif.flags |= Notification.FLAG_AUTO_CANCEL;

			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Notifying with pubId replaces any earlier notification for the same publication
			// rather than stacking a second one.
			nm.notify(pubId, notif);
			
			// The notification is already posted, so a failure to play the sound is swallowed
			// without effect on it.
			try {
		        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
		        r.play();
			} catch (Exception e) {
			}
			
		}
	}

	

}
