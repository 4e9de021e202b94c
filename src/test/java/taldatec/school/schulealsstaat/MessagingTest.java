/*
 * Robolectric tests of the push messaging service and the token service. receive turns alternating
 * key and value strings into a RemoteMessage, hands it to MessagingService on a separate thread
 * and returns the one notification that must result; the tests then check title, text and picture
 * extras for news and new-user messages. The last test checks the stored token and which topics
 * remain subscribed once a logged-in user starts the app.
 */
package taldatec.school.schulealsstaat;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import taldatec.school.schulealsstaat.helper.Instance_ID_Service;
import taldatec.school.schulealsstaat.helper.MessagingService;
import taldatec.school.schulealsstaat.helper.Permission;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagingTest extends AppTest {

    /** Hands the message to the service as the messaging host does: off the main thread. */
    private static Notification receive(String... keysAndValues) throws Exception {
        final MessagingService service = Robolectric.setupService(MessagingService.class);
        final Map<String, String> data = new HashMap<>();
        // Pairs are read two at a time, so name, Carla, permission, WRITER becomes {name=Carla,
        // permission=WRITER}; an odd count throws on the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        Thread host = new Thread(() -> service.onMessageReceived(new RemoteMessage(data)));
        host.start();
        // join blocks until the service returns, so the notification list below is complete when
        // read.
        host.join();
        List<Notification> shown = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification is expected; a duplicate or a missing one fails here.
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    @Test
    public void newsMessageShowsTitleTextAndPicture() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bild.png");
        // A real 64x36 PNG is written so the image entry points at a file the service can decode.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Notification news = receive("type", "addNews", "title", "Wahl", "message", "Heute wird gewählt", "image", Uri.fromFile(picture).toString());

        assertEquals("Wahl", news.extras.getString(Notification.EXTRA_TITLE));
        // With a picture the message ends up as the summary text and the picture extra is set.
        assertEquals("Heute wird gewählt", news.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        assertNotNull(news.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void newsWithoutPictureShowsItsText() throws Exception {
        // No type entry and an empty image: the message still becomes a news notification with
        // plain text.
        Notification news = receive("title", "Wahl", "message", "Heute wird gewählt", "image", BaseClass.EMPTY);

        assertEquals("Heute wird gewählt", news.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(news.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void newsWithoutAnImageEntryShowsItsText() throws Exception {
        Notification news = receive("title", "Wahl", "message", "Heute wird gewählt");

        assertEquals("Heute wird gewählt", news.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void newUserMessage() throws Exception {
        Notification user = receive("type", "addUser", "name", "Carla", "permission", "WRITER");

        assertEquals("Ein neuer Nutzer wurde erstellt!", user.extras.getString(Notification.EXTRA_TITLE));
        // The text joins name and permission as Name: …; Permission: ….
        assertEquals("Name: Carla; Permission: WRITER", user.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void tokenIsStoredAndTopicsFollowTheUser() {
        Robolectric.setupService(Instance_ID_Service.class).onTokenRefresh();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), BaseClass.load("fcm_token", RuntimeEnvironment.getApplication()));

        // ADMIN is subscribed beforehand so the test can see it dropped for a writer.
        FirebaseMessaging.getInstance().subscribeToTopic(Permission.ADMIN.name());
        String me = login(Permission.WRITER);
        start();
        Set<String> topics = FirebaseMessaging.getInstance().getSubscribedTopics();
        assertTrue(topics.contains(Permission.NONE.name()));
        assertTrue(topics.contains(Permission.WRITER.name()));
        assertTrue(topics.contains(me));
        assertFalse(topics.contains(Permission.ADMIN.name()));
    }
}
