/*
 * Turns incoming data messages into system notifications: onMessageReceived picks one of five
 * builders based on which of the "Action", "URL" and "image" keys are present. URL notifications
 * open the link through ACTION_VIEW, and action notifications reopen BobSplashActivity carrying
 * the action as an "ACTION" extra. The image variants first fetch the picture with Picasso on the
 * main thread and post only after it has loaded. All builders share one channel and the static
 * notificationId counter, and onNewToken keeps the latest push token in AppState.
 */
package com.ixrelor.mconnectuk.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.BobSplashActivity;
import com.ixrelor.mconnectuk.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

public final class MyFcmListenerService extends FirebaseMessagingService {

    /**
     * Shared counter for URL, action and image notifications, starting at 1. Each of those posts
     * with the current value and then increments it, so they stack instead of replacing one
     * another. The first URL notification gets 1, a later action notification gets 2, and so on.
     */
    private static int notificationId = 1;
    /** Picasso holds a target only weakly: each image's target stays here until it loads or fails. */
    private static final Set<Target> loadingTargets = new HashSet<>();
    /**
     * Every builder and channel in this service uses this single id and name, so all notifications
     * share one channel.
     */
    String channelId = "BOB_MCONNECT";
    String channelName = "BANKING";

    public MyFcmListenerService() {
    }

    /**
     * Text-only notification with no tap intent and no auto-cancel. It is the fallback when the
     * keys match none of the other routes.
     */
    private void showPlainNotification(String title, String msg) {
        try {

            final NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(this, channelId);
            // Priority only matters below API 26; from there on the channel's importance governs.
            notBuilder.setPriority(Notification.PRIORITY_MAX);
            notBuilder.setDefaults(Notification.DEFAULT_ALL);
            notBuilder.setSmallIcon(R.mipmap.ic_bob_notify);
            notBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_bob_notify_small));
            notBuilder.setContentTitle(title);
            notBuilder.setContentText(msg);
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(msg);
            notBuilder.setStyle(style);
            notBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            notBuilder.setPriority(Notification.PRIORITY_MAX);
            notBuilder.setAutoCancel(false);

            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

            // From API 26 a notification is only shown if its channel exists. Creating a channel
            // whose id already exists does not change its importance, so only the first creation
            // fixes IMPORTANCE_LOW. Later calls may refresh the description to the latest message.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
                notificationChannel.setDescription(msg);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }

            // The id is always 0 here, so each plain notification replaces the previous plain one.
            // It never touches the counter.
            notificationManager.notify(0, notBuilder.build());
        } catch (Exception ignored){
        }
    }

    /**
     * Posts a notification whose tap opens _url with ACTION_VIEW and then dismisses itself.
     */
    private void showUrlNotification(String title, String msg, String _url) {
        final Intent intentToFire = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(_url));
        // FLAG_IMMUTABLE keeps the system from altering the intent, and newer Android versions
        // require a mutability flag.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentToFire, PendingIntent.FLAG_IMMUTABLE);

        final NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(this, channelId);
        notBuilder.setPriority(Notification.PRIORITY_MAX);
        notBuilder.setDefaults(Notification.DEFAULT_ALL);
        notBuilder.setSmallIcon(R.mipmap.ic_bob_notify);
        notBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_bob_notify_small));
        notBuilder.setContentTitle(title);
        notBuilder.setContentText(msg);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(msg);
        notBuilder.setStyle(style);
        notBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        notBuilder.setPriority(Notification.PRIORITY_MAX);
        notBuilder.setContentIntent(pendingIntent);
        notBuilder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setDescription(msg);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        // Post first, then advance, so this notification keeps its own id.
        notificationManager.notify(notificationId, notBuilder.build());
        notificationId++;
    }

    /**
     * Like showUrlNotification, but it waits for _image to load and shows it as a big picture.
     * Unlike the other builders, no large icon is set here. If the image fails to load, nothing is
     * posted.
     */
    private void showImageUrlNotification(String title, String msg, String _url, String _image) {
        final Intent intentToFire = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(_url));

        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentToFire, PendingIntent.FLAG_IMMUTABLE);

        final NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(this, channelId);
        notBuilder.setPriority(Notification.PRIORITY_MAX);

        notBuilder.setDefaults(Notification.DEFAULT_ALL);
        notBuilder.setSmallIcon(R.mipmap.ic_bob_notify);
        notBuilder.setContentTitle(title);
        notBuilder.setContentText(msg);
        notBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        notBuilder.setPriority(Notification.PRIORITY_MAX);
        notBuilder.setContentIntent(pendingIntent);

        notBuilder.setAutoCancel(true);

        // The image is loaded on the main thread; the notification is posted once it arrives
        final Handler handler = new Handler(Looper.getMainLooper());
        // Picasso's into must run on the main thread, so the load is posted there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The target is registered in loadingTargets from its initializer, so it is
                // strongly held before Picasso starts the request.
                Picasso.get().load(_image).into(new Target() {
                    {
                        loadingTargets.add(this);
                    }
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Released first on both outcomes so the set does not keep growing.
                        loadingTargets.remove(this);
                        try {
                            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                            style.bigPicture(bitmap);
                            style.setSummaryText(msg);
                            // The builder captured from the outer method gets its style only now,
                            // once the bitmap exists.
                            notBuilder.setStyle(style);
                            NotificationManager notificationManager = (NotificationManager) MyFcmListenerService.this.getApplicationContext().getSystemService(MyFcmListenerService.this.getApplicationContext().NOTIFICATION_SERVICE);
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                                int importance = NotificationManager.IMPORTANCE_LOW;
                                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
                                notificationChannel.setDescription(msg);
                                notificationChannel.enableLights(true);
                                notificationChannel.setLightColor(Color.RED);
                                notificationChannel.enableVibration(true);
                                if (notificationManager != null) {
                                    notificationManager.createNotificationChannel(notificationChannel);
                                }
                            }
                            // The id is read when the image arrives rather than when the message
                            // was received. A notification posted in the meantime can therefore
                            // take the lower number.
                            notificationManager.notify(notificationId, notBuilder.build());
                            notificationId++;
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable drawable)
                    {
                        // On failure the target is dropped and no notification is shown at all.
                        loadingTargets.remove(this);
                    }

                    @Override
                    public void onPrepareLoad(Drawable drawable) {

                    }
                });
            }
        });
    }

    /**
     * Posts a notification that reopens the app's splash screen with the action string as the
     * "ACTION" extra. FLAG_ACTIVITY_CLEAR_TOP brings an existing instance forward instead of
     * stacking a new one.
     */
    private void showActionNotification(String title, String msg, String action) {
        final Intent intentToFire = new Intent(getApplicationContext(), BobSplashActivity.class);
        intentToFire.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentToFire.putExtra("ACTION", action);
        // Each action notification uses its notification id as request code, so every
        // PendingIntent keeps its own "ACTION" extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intentToFire, PendingIntent.FLAG_IMMUTABLE);
        final NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(this, channelId);
        notBuilder.setPriority(Notification.PRIORITY_MAX);
        notBuilder.setDefaults(Notification.DEFAULT_ALL);
        notBuilder.setSmallIcon(R.mipmap.ic_bob_notify);
        notBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_bob_notify_small));
        notBuilder.setContentTitle(title);
        notBuilder.setContentText(msg);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(msg);
        notBuilder.setStyle(style);
        notBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        notBuilder.setPriority(Notification.PRIORITY_MAX);
        notBuilder.setContentIntent(pendingIntent);
        notBuilder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setDescription(msg);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // The same value was used above as the request code, so the PendingIntent and the
        // notification share a number before the counter advances.
        notificationManager.notify(notificationId, notBuilder.build());
        notificationId++;

    }

    /**
     * Image version of showActionNotification: the same intent and extra, with the bitmap shown as
     * a big picture once loaded.
     */
    private void showImageActionNotification(String title, String msg, String action, String _image) {

        final Intent intentToFire = new Intent(getApplicationContext(), BobSplashActivity.class);
        intentToFire.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentToFire.putExtra("ACTION", action);

        // The request code here is the fixed value 0 rather than the notification id.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentToFire, PendingIntent.FLAG_IMMUTABLE);

        final NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(this, channelId);
        notBuilder.setPriority(Notification.PRIORITY_MAX);
        notBuilder.setDefaults(Notification.DEFAULT_ALL);
        notBuilder.setSmallIcon(R.mipmap.ic_bob_notify);
        notBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_bob_notify_small));
        notBuilder.setContentTitle(title);
        notBuilder.setContentText(msg);
        notBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        notBuilder.setPriority(Notification.PRIORITY_MAX);
        notBuilder.setContentIntent(pendingIntent);
        notBuilder.setAutoCancel(true);

        // Picasso's into must be called on the main thread, so the load is posted to the main
        // looper even when this runs on the messaging thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Picasso.get().load(_image).into(new Target() {
                    {
                        loadingTargets.add(this);
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        loadingTargets.remove(this);
                        try {
                            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                            style.bigPicture(bitmap);
                            style.setSummaryText(msg);
                            notBuilder.setStyle(style);

                            // The application context is used because the callback may run after
                            // the service call has returned.
                            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(getApplicationContext().NOTIFICATION_SERVICE);

                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                                int importance = NotificationManager.IMPORTANCE_LOW;
                                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
                                notificationChannel.setDescription(msg);
                                notificationChannel.enableLights(true);
                                notificationChannel.setLightColor(Color.RED);
                                notificationChannel.enableVibration(true);
                                if (notificationManager != null) {
                                    notificationManager.createNotificationChannel(notificationChannel);
                                }
                            }

                            // As in the URL variant, the id is taken when the bitmap arrives, not
                            // when the message came in.
                            notificationManager.notify(notificationId, notBuilder.build());
                            notificationId++;

                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable drawable) {
                        // Without the bitmap, no notification is shown for this message.
                        loadingTargets.remove(this);
                    }

                    @Override
                    public void onPrepareLoad(Drawable drawable) {

                    }
                });
            }

        });
    }


    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Missing "title" or "body" keys leave these as empty strings, which are still posted.
        String title = "";
        String msg = "";
        if (message.getData().containsKey("title")) {
            title = message.getData().get("title");
        }
        if (message.getData().containsKey("body")) {
            msg = message.getData().get("body");
        }

        // Routing depends on key presence alone, not on the values. If both "Action" and "URL" are
        // present, or only "image" is, no branch matches and the plain notification is used.
        if (message.getData().containsKey("Action") && !message.getData().containsKey("URL") && !message.getData().containsKey("image")) {

            showActionNotification(title, msg, message.getData().get("Action"));

        } else if (message.getData().containsKey("Action") && !message.getData().containsKey("URL") && message.getData().containsKey("image")) {

            showImageActionNotification(title, msg, message.getData().get("Action"), message.getData().get("image"));

        } else if (!message.getData().containsKey("Action") && message.getData().containsKey("URL") && !message.getData().containsKey("image")) {

            showUrlNotification(title, msg, message.getData().get("URL"));

        } else if (!message.getData().containsKey("Action") && message.getData().containsKey("URL") && message.getData().containsKey("image")) {

            showImageUrlNotification(title, msg, message.getData().get("URL"), message.getData().get("image"));

        } else {

            // Reached for messages with neither "Action" nor "URL", or with both.
            showPlainNotification(title, msg);

        }

    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        try {
            // The newest token replaces any earlier one held in AppState.
            AppState.pushToken = s;
        } catch (Exception ignored) {
        }
    }

}
