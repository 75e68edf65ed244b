/*
 * Turns Firebase Cloud Messaging messages in the "title|text|type" format into system
 * notifications, with the same parsing and background image loading as the broadcast receiver but
 * a single fixed icon URL. onMessageReceived passes the "default" and "message" data fields and
 * the notification body each to sendNotification, which ignores null or short strings and strips
 * the first http link from the text for use as a picture. SendNotification fetches the bitmaps on
 * a worker thread and posts the notification on the main thread. postNotification separately posts
 * a plain notification that opens a caller-supplied intent.
 */
package com.fenvador.mmoproject.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenvador.mmoproject.AmazonActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            sendNotification(remoteMessage.getData().get("default"));
            sendNotification(remoteMessage.getData().get("message"));
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage.getNotification().getBody());
        }
    }


    private void sendNotification(String msg) {
        if (msg == null) {
            return;
        }
        // The regex-escaped pipe splits the fields; strings with fewer than three fields produce
        // nothing, e.g. "Hi|Welcome|2" gives title "Hi", text "Welcome", type "2".
        String[] vals = msg.split("\\|");
        if (vals != null && vals.length >= 3) {
            String title = vals[0];
            String txt = vals[1];
            String type = vals[2];
            if (txt.contains("http")) {
                try {
                    int startS = txt.indexOf("http");
                    int endS = txt.indexOf(" ", startS);
                    endS = endS < 0 ? txt.length() : endS;
                    String url = txt.substring(startS, endS);
                    String msgT = txt.replace(url, "");
                    new SendNotification(this, title, msgT, type).execute(url);
                } catch (Exception e) {
                    Log.e("edz", "sdfsdf", e);
                }
            } else {
                // A single null element makes the task skip the picture download.
                new SendNotification(this, title, txt, type).execute(new String[1]);
            }

        }
    }

    /**
     * doInBackground does the network work off the main thread; onPostExecute builds and posts the
     * notification on the main thread.
     */
    private static class SendNotification extends AsyncTask<String, Void, Bitmap[]> {

        Context context;
        String title;
        String txt;
        String type;

        public SendNotification(Context context, String title, String txt, String type) {
            this.context = context;
            this.title = title;
            this.txt = txt;
            this.type = type;
        }

        @Override
        protected Bitmap[] doInBackground(String... pictureUrls) {
            try {
                // The icon address is fixed and fetched over plain http for every message.
                String addressIcon = "http://cdn-two.example/icon.jpg";
                URL url = new URL(addressIcon);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap bIcon = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                Bitmap bImage = null;
                // The picture is fetched only when sendNotification found a link.
                if (pictureUrls[0] != null) {
                    HttpURLConnection conn = (HttpURLConnection) new URL(pictureUrls[0]).openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream input1 = conn.getInputStream();
                    bImage = BitmapFactory.decodeStream(input1);
                    input1.close();
                    conn.disconnect();
                }
                return new Bitmap[]{bIcon, bImage};
            } catch (Exception e) {
                Log.e("edz", "sdfsdf", e);
                // Without its pictures the notification is still shown.
                return new Bitmap[2];
            }
        }

        @Override
        protected void onPostExecute(Bitmap[] bitmaps) {
            super.onPostExecute(bitmaps);
            try {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Channels are created only from Android O, with the message type as the channel
                // id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager.createNotificationChannel(new NotificationChannel(type, "Type " + type, NotificationManager.IMPORTANCE_DEFAULT));
                }

                Notification n = null;
                // Tapping opens AmazonActivity, and setAutoCancel removes the notification on tap.
                PendingIntent pIntent = PendingIntent.getActivity(context, 0, new Intent(context, AmazonActivity.class), 0);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, type)
                        .setSmallIcon(context.getApplicationInfo().icon)
                        .setContentTitle(title).setContentText(txt)
                        .setContentIntent(pIntent)
                        .setAutoCancel(true).setLargeIcon(bitmaps[0]);
                // The big-picture style is used only when a picture was decoded.
                if (bitmaps[1] != null) {
                    NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle().bigPicture(bitmaps[1]).setBigContentTitle(title).setSummaryText(txt);
                    builder.setStyle(style);
                }
                n = builder.getNotification();
                n.defaults = Notification.DEFAULT_ALL;
                // The type must parse as an integer notification id; a non-numeric type throws, is
                // logged, and no notification appears.
                notificationManager.notify(Integer.valueOf(type), n);
            } catch (Exception e) {
                Log.e("edz", "sdfsdf", e);
            }
        }
    }

    /**
     * Runs on the caller's thread and downloads nothing; it shows title and body only, opens the
     * given intent on tap, and id must parse as an integer.
     */
    protected static void postNotification(Intent intent, Context context, String title, String body, String id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification n = null;
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
        n = new NotificationCompat.Builder(context).setSmallIcon(context.getApplicationInfo().icon).setContentTitle(title).setContentText(body).setContentIntent(pIntent).setAutoCancel(true).getNotification();
        n.defaults = Notification.DEFAULT_ALL;
        notificationManager.notify(Integer.valueOf(id), n);
    }
}
