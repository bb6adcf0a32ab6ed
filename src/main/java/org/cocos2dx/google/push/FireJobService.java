/*
 * A WorkManager worker that builds and posts the push notification described by its input data.
 * doWork calls doJob and reports success no matter what happens. doJob reads the fields and quits
 * unless is_push is set. It then prepares a PendingIntent that opens GameActivity with the push
 * code and type, the builder, and a custom collapsed layout with the title, message and time, and
 * shows a toast on the main thread. Without image URLs it posts the notification at once;
 * otherwise ImageDownloadTask downloads the bitmaps and showNotification posts it. Both paths
 * share mBuilder, contentView, mNotificationManager and the bitmap fields.
 */
package org.cocos2dx.google.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.sysavel.platform.GameActivity;
import com.sysavel.platform.Take5Application;
import com.sysavel.take5.R;

import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FireJobService extends Worker {
    /**
     * The context handed in by WorkManager, used for the foreground check before posting.
     */
    Context context;

    public FireJobService(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    NotificationManager mNotificationManager;
    NotificationCompat.Builder mBuilder;
    Notification noti;
    Handler mHandler = new Handler(Looper.getMainLooper());

    RemoteViews contentView;
    RemoteViews bigContentView;
    /**
     * Keeps its default of 0, so every post uses the same id and replaces the previous
     * notification.
     */
    int nNotiId;

    boolean is_push = false;
    Bitmap image = null;
    Bitmap banner = null;
    boolean isImageDownload = false;
    String strImageURL, strImageURL_short, pushcode, pushtype, title, message, text_visible;

    public void doJob() {
        strImageURL = getInputData().getString("image_url");
        strImageURL_short = getInputData().getString("image_url_short");
        pushcode = getInputData().getString("pushcode");
        pushtype = getInputData().getString("pushtype");
        title = getInputData().getString("title");
        message = getInputData().getString("message");
        text_visible = getInputData().getString("text_visible");
        is_push = getInputData().getBoolean("is_push", false);

        // A missing flag reads as false, so input without it produces nothing.
        if (is_push == false)
            return;

        // Either URL being non-empty sends the flow through the download task instead of posting
        // immediately.
        if (TextUtils.isEmpty(strImageURL) == false || TextUtils.isEmpty(strImageURL_short) == false)
            isImageDownload = true;

        try {
            mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            Intent notificationIntent = new Intent(getApplicationContext(), GameActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            notificationIntent.putExtra("pushcode", pushcode);
            notificationIntent.putExtra("pushtype", pushtype);

            PendingIntent pendingIntent;

            // On API 31 and above a PendingIntent must declare its mutability. Every push uses
            // request code 1 and the same target, so they share one PendingIntent slot, and
            // FLAG_UPDATE_CURRENT replaces its extras with the latest push's.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            {
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }
            else
            {
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // On API 26 and above a channel is required. Recreating an existing channel does not
            // change its importance. Title and text are left to the custom view there, whereas
            // older versions also set them and a large icon on the builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("TAKE5", "Take5Mobile", NotificationManager.IMPORTANCE_HIGH);

                mNotificationManager.createNotificationChannel(notificationChannel);

                mBuilder = new NotificationCompat.Builder(getApplicationContext(), "TAKE5")
                        .setSmallIcon(R.drawable.w_icon)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setContentIntent(pendingIntent);
            } else {
                mBuilder = new NotificationCompat.Builder(getApplicationContext())
                        .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.icon))
                        .setSmallIcon(R.drawable.w_icon)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setContentIntent(pendingIntent);
            }

            contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification_layout);
            contentView.setTextViewText(R.id.custom_noti_subject, title);
            contentView.setTextViewText(R.id.custom_noti_message, message);

            contentView.setTextColor(R.id.custom_noti_subject, Color.BLACK);
            contentView.setTextColor(R.id.custom_noti_message, Color.GRAY);
            contentView.setTextColor(R.id.custom_noti_time, Color.GRAY);

            long lStartTime = System.currentTimeMillis();
            Date currentDate = new Date(lStartTime);
            // The pattern puts the AM/PM marker before the 12-hour time, for example "PM 03:07";
            // two spaces are appended when it is set.
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("a hh:mm");

            contentView.setTextViewText(R.id.custom_noti_time, dateTimeFormat.format(currentDate).toString() + "  ");

            // The value "0" blanks both title and message in the collapsed layout, but the toast
            // below still shows the message.
            if (text_visible.equals("0")) // text hidden
            {
                contentView.setTextViewText(R.id.custom_noti_subject, "");
                contentView.setTextViewText(R.id.custom_noti_message, "");
            }

            // Toasts need a Looper thread and the worker runs on a background thread, so the toast
            // is posted to the main looper. It appears before the foreground check, whether or not
            // a notification is posted.
            new Handler(Looper.getMainLooper()).post(() -> {
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.toast_layout, null);

                TextView msg = layout.findViewById(R.id.notification_message);
                msg.setText(message);

                Toast toast = new Toast(getApplicationContext());
                toast.setGravity(Gravity.TOP, 0, 200);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.show();
            });

            if (isImageDownload == false)
            {
                noti = mBuilder.build();
                // Assigning contentView directly replaces the collapsed layout that the builder
                // produced.
                noti.contentView = contentView;

                // Nothing is posted if the context is not a Take5Application or the app is in the
                // foreground.
                if (context instanceof Take5Application)
                {
                    boolean isApp = ((Take5Application) context).isForeground();

                    if (isApp == false) // true if Application is active
                        mNotificationManager.notify(nNotiId, noti);
                }
            }
            else {
                ImageDownloadTask imageDownloadTask = new ImageDownloadTask();
                // The download runs asynchronously, so doJob and doWork return before the
                // notification is posted; onPostExecute later runs on the main thread.
                imageDownloadTask.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches both bitmaps on a background thread, writing into the outer fields image and banner,
     * and then posts the notification through showNotification.
     */
    class ImageDownloadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // image size
                if (TextUtils.isEmpty(strImageURL) == false) {
                    // If the content length is unknown (-1) or 0, the buffer takes the default
                    // size. A failure here is swallowed by the catch below, the bitmap stays null,
                    // and the banner download is skipped too.
                    URL url = new URL(strImageURL);

                    URLConnection urlConnection = url.openConnection();
                    urlConnection.connect();

                    // image Total length
                    int fileLength = urlConnection.getContentLength();

                    // image loaded
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream(), fileLength > 0 ? fileLength : 8192);

                    image = BitmapFactory.decodeStream(bufferedInputStream);

                    bufferedInputStream.close();
                }

                // image small size
                if (TextUtils.isEmpty(strImageURL_short) == false) {
                    URL url_small = new URL(strImageURL_short);

                    URLConnection urlConnection_small = url_small.openConnection();
                    urlConnection_small.connect();

                    // image Total length
                    int fileLength_small = urlConnection_small.getContentLength();

                    // image loaded
                    BufferedInputStream bufferedInputStream_small = new BufferedInputStream(urlConnection_small.getInputStream(), fileLength_small > 0 ? fileLength_small : 8192);

                    // success downlaod
                    banner = BitmapFactory.decodeStream(bufferedInputStream_small);

                    bufferedInputStream_small.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showNotification(aVoid);
        }

        protected void showNotification(Void aVoid) {

            // The short image goes into the collapsed layout; if its download failed, the layout
            // keeps its default image.
            if (banner != null)
                contentView.setImageViewBitmap(R.id.custom_noti_image, banner);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
            {
                if (image != null)
                {
                    bigContentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification_big_layout);
                    // The expanded layout is attached before its bitmap is set, which still works
                    // because build() below reads the RemoteViews afterwards.
                    mBuilder.setCustomBigContentView(bigContentView);

                    bigContentView.setImageViewBitmap(R.id.custom_noti_image, image);
                }
            }

            noti = mBuilder.build();
            noti.contentView = contentView;

            // The same foreground and type check as the immediate path, so late downloads are
            // dropped if the app has come to the foreground meanwhile.
            if (context instanceof Take5Application) {
                boolean isApp = ((Take5Application) context).isForeground();

                if (isApp == false) // true if Application is active
                    mNotificationManager.notify(nNotiId, noti);
            }
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        doJob();
        // Success is returned even when doJob failed or the download is still pending, so the work
        // is never retried.
        return Result.success();
    }
}
