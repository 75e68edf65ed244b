/*
 * Receives push broadcasts, turns "title|text|type" strings into system notifications, and keeps a
 * private preferences file holding a flag and a registration id. onReceive shows the "payload"
 * extra, or else passes the extras to saveToLog, which either stores a "registration_id" or shows
 * the "default" extra. sendNotif parses the string, lifts the first http link out of the text as a
 * picture URL, and hands the rest to SendNotification. That task downloads an icon and the
 * optional picture off the main thread, then posts the notification on it. A message of type "9"
 * sets the flag that isGCM reports and clearGCM removes.
 */
package com.fenvador.mmoproject.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.fenvador.mmoproject.AmazonActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GCMReceiver extends BroadcastReceiver {
    /**
     * Name of the private preferences file shared by every static helper here; it holds the "gcm"
     * flag and the "regId" value.
     */
    static String PREFERENCES = "gcmPref";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("edz", "onReceive: " + context + intent);
        if (intent != null) {
            // The extras bundle is read as soon as the intent is non-null, with no separate null
            // check on it.
            String msg = (String) intent.getExtras().get("payload");
            if (msg != null) {
                sendNotif(context, msg);
            } else {
                saveToLog(intent.getExtras(), context);
            }

        }
    }

    public static SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Only the presence of the "gcm" key counts; its stored value is never read.
     */
    public static boolean isGCM(Context context) {
        SharedPreferences prefs = getGCMPreferences(context);
        Log.i("edz", "isGCM: " + prefs.contains("gcm"));
        return prefs.contains("gcm");
    }

    public static void markGCM(Context context) {
        SharedPreferences prefs = getGCMPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("gcm", "gcm");
        // commit writes before returning, so a later isGCM call sees the flag.
        editor.commit();
        Log.i("edz", "markGCM: " + prefs.contains("gcm"));
    }

    public static void clearGCM(Context context) {
        SharedPreferences prefs = getGCMPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("gcm");
        editor.commit();
        Log.i("edz", "clearGCM: " + prefs.contains("gcm"));
    }

    protected static void saveToLog(Bundle inBundle, Context context) {
        // A "registration_id" extra marks a registration result rather than a message to display.
        String messageInfo = (String) inBundle.get("registration_id");
        if (messageInfo != null) {
            Log.i("edz", "deviceId: " + messageInfo);
            SharedPreferences prefs = getGCMPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("regId", messageInfo);
            editor.commit();
        } else { // Normal message
            String msg = (String) inBundle.get("default");
            sendNotif(context, msg);
        }
    }

    private static void sendNotif(Context context, String msg) {
        if (msg == null) {
            return;
        }
        // split takes a regex, so the pipe is escaped. Fewer than three fields drops the message
        // silently and fields past the third are ignored, e.g. "Sale|New gems|3" gives title
        // "Sale", text "New gems", type "3".
        String[] vals = msg.split("\\|");
        if (vals != null && vals.length >= 3) {
            String title = vals[0];
            String txt = vals[1];
            String type = vals[2];
            if ("9".equals(type)) {
                markGCM(context);
            }
            if (txt.contains("http")) {
                try {
                    int startS = txt.indexOf("http");
                    int endS = txt.indexOf(" ", startS);
                    endS = endS < 0 ? txt.length() : endS;
                    String url = txt.substring(startS, endS);
                    String msgT = txt.replace(url, "");
                    new SendNotification(context, title, msgT, type).execute(url);
                } catch (Exception e) {
                    Log.e("edz", "sdfsdf", e);
                }
            } else {
                // A one-element array holding null tells doInBackground to skip the picture
                // download.
                new SendNotification(context, title, txt, type).execute(new String[1]);
            }

        }
    }


    /**
     * doInBackground runs on a worker thread for the network fetches, and onPostExecute runs on
     * the main thread to build and post the notification.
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
                String addressIcon;
                String packageName = context.getPackageName();
                // The icon host depends on whether the package name contains "coc".
                if (packageName.contains("coc")) {
                    addressIcon = "https://cdn-one.example/icon.jpg";
                } else {
                    addressIcon = "https://cdn-two.example/icon.jpg";
                }
                URL url = new URL(addressIcon);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap bIcon = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                Bitmap bImage = null;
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
                // type serves as both the channel id and, below, the integer notification id, so a
                // later message of the same type replaces the earlier notification; a non-numeric
                // type throws at Integer.valueOf, which the catch logs, and nothing is shown.
                String channelId = type;
                // Channels exist only from Android O; the channel is re-created with the same id
                // on each message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager.createNotificationChannel(new NotificationChannel(channelId, "Type " + channelId, NotificationManager.IMPORTANCE_DEFAULT));
                }

                Notification n = null;
                // Tapping the notification opens AmazonActivity, and setAutoCancel removes the
                // notification on tap.
                PendingIntent pIntent = PendingIntent.getActivity(context, 0, new Intent(context, AmazonActivity.class), 0);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(context.getApplicationInfo().icon)
                        .setContentTitle(title).setContentText(txt)
                        .setContentIntent(pIntent)
                        .setAutoCancel(true).setLargeIcon(bitmaps[0]);
                // The expanded big-picture style is added only when a picture was decoded.
                if (bitmaps[1] != null) {
                    NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle().bigPicture(bitmaps[1]).setBigContentTitle(title).setSummaryText(txt);
                    builder.setStyle(style);
                }
                n = builder.getNotification();
                // DEFAULT_ALL applies the default sound, vibration and lights.
                n.defaults = Notification.DEFAULT_ALL;
                notificationManager.notify(Integer.valueOf(type), n);
            } catch (Exception e) {
                Log.e("edz", "sdfsdf", e);
            }

        }
    }
}
