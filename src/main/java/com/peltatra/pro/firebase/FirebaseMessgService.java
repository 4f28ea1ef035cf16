/*
 * Turns each incoming Firebase data message into a stored record and a system notification. The
 * message's key-value data is converted to JSON, mapped by Gson onto a NotificationItem, upserted
 * through the application's database helper, and then passed to sendNotification. That method
 * builds the notification from the item's title, text, type and image URL, and attaches a tap
 * action that opens MainActivity.
 */
package com.peltatra.pro.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltatra.pro.ApplicationEx;
import com.peltatra.pro.MainActivity;
import com.peltatra.pro.R;
import com.peltatra.pro.models.NotificationItem;

import java.io.InputStream;
import java.net.URL;
import java.util.Random;

import org.json.JSONObject;

public class FirebaseMessgService extends FirebaseMessagingService {
	private NotificationManager mNotificationManager;
	private Random random = new Random();

	@Override
	public void onMessageReceived(RemoteMessage msg) {
		super.onMessageReceived(msg);
		Log.d("Msg", "Message received [" + msg + "]");

		// getData() is a string-to-string map, so every field reaches Gson as a JSON string value.
		JSONObject json = new JSONObject(msg.getData());

		Gson gson = new Gson();
		NotificationItem notification = gson.fromJson(json.toString(),
				new TypeToken<NotificationItem>() {
				}.getType());

		// The item is saved before the notification is shown, so it is stored even if building the
		// notification later throws.
		ApplicationEx.getInstance().getDatabaseHelper()
				.upsertNotificationDetails(notification);

		sendNotification(notification);
	}

	private void sendNotification(NotificationItem notification) {

		Context context = getApplicationContext();

		mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

		// Set pending intent to open the main activity
		Intent intentDetail = new Intent(this, MainActivity.class);
		intentDetail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
		// PendingIntent, updated in place rather than duplicated.
		PendingIntent contentIntentDetail = PendingIntent.getActivity(context, 0,
						intentDetail, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						context).setSmallIcon(R.mipmap.ic_launcher).setAutoCancel(true)
						.setColor(ContextCompat.getColor(context, R.color.colorPrimary));

		if(notification.getTitle() != null && !notification.getTitle().trim().equals("")) {
			mBuilder.setContentTitle(notification.getTitle());
		}

		if(notification.getText() != null && !notification.getText().trim().equals("")) {
			mBuilder.setContentText(notification.getText());
		}

		// Type matching trims whitespace but is case-sensitive: "text" gets an expandable
		// BigTextStyle, "image" gets a BigPictureStyle, and any other value keeps the plain
		// layout.
		if (notification.getType() != null && notification.getType().trim().equals("text")) {
			mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notification.getText()));
		}

		if (notification.getType()!= null && notification.getType().trim().equals("image")) {
			NotificationCompat.BigPictureStyle notificationStyle = new NotificationCompat.BigPictureStyle();
			notificationStyle.setBigContentTitle(notification.getTitle());
			notificationStyle.setSummaryText(notification.getText());

			Bitmap remote_picture = null;
			try {
				URL imageUrl = new URL(notification.getImageUrl());
				String protocol = imageUrl.getProtocol();
				// Only http and https URLs are fetched; any other scheme leaves the bitmap null,
				// and a null or malformed URL throws and is caught below.
				if ("https".equalsIgnoreCase(protocol) || "http".equalsIgnoreCase(protocol)) {
					remote_picture = BitmapFactory.decodeStream(
							(InputStream) imageUrl.getContent());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The picture style is applied even when loading failed, with the bitmap still null.
			notificationStyle.bigPicture(remote_picture);
			mBuilder.setStyle(notificationStyle);
		}

		mBuilder.setDefaults(Notification.DEFAULT_ALL);
		mBuilder.setAutoCancel(true);
		mBuilder.setContentIntent(contentIntentDetail);

		// A random id lets each message add its own notification instead of replacing the previous
		// one.
		mNotificationManager.notify(random.nextInt(), mBuilder.build());
	}
}
