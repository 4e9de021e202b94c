/*
 * Turns incoming Firebase data messages into system notifications that open MainActivity when
 * tapped. onMessageReceived reads the "type" entry of the message data and builds a news
 * notification from title, message and an optional image URL, or a new-user notification from name
 * and permission. A type matching neither case leaves the builder null, so nothing is posted.
 */
package taldatec.school.schulealsstaat.helper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;

import taldatec.school.schulealsstaat.BaseClass;
import taldatec.school.schulealsstaat.MainActivity;
import taldatec.school.schulealsstaat.R;

import java.io.IOException;

/**
 * Service for managing the reception of notifications and build fitting notifications
 */
public class MessagingService extends FirebaseMessagingService {

    /**
     * Keys for service-type
     */
    private static final String ADD_NEWS = "addNews";
    private static final String ADD_USER = "addUser";

    /**
     * Overriding onMessageReceived-method for building any kind of notification
     *
     * @param remoteMessage received remoteMessage
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent intent = new Intent(this, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, which is updated rather than duplicated on each message.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = null;

        /**
         * get type of service and build fitting notification
         */
        String type = remoteMessage.getData().get("type");
        // Messages that carry no type entry are handled as news.
        if (type == null) {
            type = ADD_NEWS;
        }
        switch (type) {
            case ADD_NEWS:
                String message = remoteMessage.getData().get("message");
                String title = remoteMessage.getData().get("title");
                Bitmap bitmap = null;
                String image = remoteMessage.getData().get("image");
                // "empty", or no image entry at all, marks a news item without a picture.
                if (image != null && !image.equals(BaseClass.EMPTY)) {
                    try {
                        // Picasso's get() downloads the image synchronously and blocks this thread
                        // until it finishes; on IOException the bitmap stays null and the
                        // text-only style below is used.
                        bitmap = Picasso.with(getApplicationContext()).load(image).get();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The bitmap can only be non-null when image was non-null and not "empty", so
                // image.equals cannot throw here.
                if (bitmap != null && !image.equals(BaseClass.EMPTY)) {
                    // Every notification in this method is built for the same channel id, "gfg".
                    builder = new NotificationCompat.Builder(this, "gfg")
                            .setContentIntent(contentIntent)
                            .setContentTitle(title)
                            .setSmallIcon(R.mipmap.ic_logo_new)
                            .setContentTitle(title)
                            .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap)
                                    .setSummaryText(message))
                            .setAutoCancel(true)
                            .setSound(defaultSound);
                } else {
                    // With no picture, BigTextStyle lets a long message expand, while
                    // setContentText supplies the collapsed one-line text.
                    builder = new NotificationCompat.Builder(this, "gfg")
                            .setContentIntent(contentIntent)
                            .setSmallIcon(R.mipmap.ic_logo_new)
                            .setContentTitle(title)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setSound(defaultSound);
                }
                break;
            case ADD_USER:
                String name = remoteMessage.getData().get("name");
                String permission = remoteMessage.getData().get("permission");
                // A missing name or permission entry appears as the text "null", because string
                // concatenation converts null references that way.
                builder = new NotificationCompat.Builder(this, "gfg")
                        .setContentIntent(contentIntent)
                        .setSmallIcon(R.mipmap.ic_logo_new)
                        .setContentTitle("Ein neuer Nutzer wurde erstellt!")
                        .setContentText("Name: " + name + "; " + "Permission: " + permission)
                        .setAutoCancel(true)
                        .setSound(defaultSound);
                break;
        }
        /**
         * build and send notification
         */
        if (builder != null) {
            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // The id is a random int from 0 to 9999, so successive notifications normally stay
            // separate; an id that repeats by chance replaces the earlier notification with that
            // id.
            mNotifyMgr.notify((int) (Math.random() * 10000), builder.build());
        }

    }

}
