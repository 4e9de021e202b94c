/*
 * Base for Robolectric tests that drive the app's activities on the JVM. Before each test,
 * resetApp clears MainActivity's static lists and flags, deletes every document in the news, user
 * and questions collections, and turns the question setting off. It also registers a picture
 * gallery provider and sends the sticky connectivity broadcast. Tests then seed data with addUser,
 * login, addNews and addQuestion and call start to build MainActivity. Helpers open drawer
 * screens, lay out list rows and fetch the latest dialog or started intent, and closeApp runs
 * after each test.
 */
package taldatec.school.schulealsstaat;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.firestore.QueryDocumentSnapshot;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import taldatec.school.schulealsstaat.Fragments.Fragen;
import taldatec.school.schulealsstaat.Objects.Fragen_Objekt;
import taldatec.school.schulealsstaat.Objects.News_Objekt;
import taldatec.school.schulealsstaat.Objects.User;
import taldatec.school.schulealsstaat.helper.Permission;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android joins it: the system's sticky network broadcast, MainActivity started by
 * the launcher, and the school's server (the Firestore stand-in) emptied before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    ActivityController<MainActivity> mainController;
    MainActivity main;

    @Before
    public void resetApp() {
        // refused is reached through the class, so it is static, and names one test adds would
        // otherwise carry into the next.
        RefusingServer.refused.clear();
        // The device's clock shows the time of day, as the JVM's does.
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        // The app keeps its state in static fields, which live on from test to test.
        MainActivity.news = new ArrayList<>();
        MainActivity.fragen = new ArrayList<>();
        MainActivity.users = new ArrayList<>();
        MainActivity.fragen_permission = null;
        MainActivity.newsDataChange = false;
        MainActivity.fragenDataChange = false;
        for (String collection : new String[]{"news", "user", "questions"}) {
            // Documents are deleted one by one. The settings collection is kept, so its questions
            // document stays and is only reset below.
            for (QueryDocumentSnapshot document : MainActivity.db.collection(collection).get().getResult()) {
                MainActivity.db.collection(collection).document(document.getId()).delete();
            }
        }
        // highestAdminManagesUsersAndTheQuestionSetting turns this field on, so each test starts
        // with it off.
        MainActivity.db.collection("settings").document("questions").update("writing_without_permission", false);
        // Registers Gallery under the authority "media", the one MediaStore uses, so the app's
        // gallery inserts, reads and deletes reach it.
        Robolectric.setupContentProvider(Gallery.class, "media");
        // A sticky broadcast is also handed to CONNECTIVITY_ACTION receivers registered after it
        // was sent, so receivers that start up later still get it.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the queued delivery so the broadcast has been handled before the test body starts.
        idle();
    }

    static void idle() {
        // Runs every task that is due on the main looper. Helpers call it after each action so
        // posted callbacks have run before a test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    MainActivity start() {
        // Destroys any earlier MainActivity first, so a test that calls start twice keeps only one
        // live activity.
        closeApp();
        // setup takes the activity through create, start, post-create, resume and visible.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        idle();
        return main;
    }

    /** Closes the main screen, as leaving the app does, so that no test's screen outlives it. */
    @After
    public void closeApp() {
        // Skipped when no activity was built or it is already destroyed, so this may run both from
        // start and after the test.
        if (mainController != null && !main.isDestroyed()) mainController.pause().stop().destroy();
    }

    /** Opens a drawer screen as a tap on its item does. */
    Fragment open(int navId) {
        // Gets the menu item the drawer would pass, through MainActivity's static navigationView.
        main.onNavigationItemSelected(MainActivity.navigationView.getMenu().findItem(navId));
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    static String addUser(String name, Permission permission, Date created) {
        User user = new User(permission, created);
        user.setName(name);
        return MainActivity.db.collection("user").add(user).getResult().getId();
    }

    /** A stored user with this permission, logged in on this device. */
    static String login(Permission permission) {
        String id = addUser("Anna", permission, new Date());
        // Saving the id under BaseClass.userId is what marks the device as logged in.
        // EinstellungenTest later reads this key as "" after logging off.
        BaseClass.save(id, BaseClass.userId, RuntimeEnvironment.getApplication());
        return id;
    }

    static String addNews(String title, String authorId, Date date, String pic) {
        // The object's own id field is "" and its notification flag is true; the returned id is
        // the one add generated.
        return MainActivity.db.collection("news")
                .add(new News_Objekt(title, "Vorwort", "Text", authorId, date, "", pic, true))
                .getResult().getId();
    }

    static String addQuestion(String question, Date date, boolean pinned) {
        return MainActivity.db.collection("questions")
                .add(new Fragen_Objekt(question, Fragen.STANDARD_ANSWER, date, "", pinned)).getResult().getId();
    }

    static View row(RecyclerView list, int position) {
        // A RecyclerView makes view holders only for rows it has laid out, so without a measure
        // and layout at 480 by 4000 pixels, findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Throws NullPointerException for a position past the item count or below the 4000-pixel
        // height.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static Intent nextStarted(Activity activity) {
        // Each call takes the intent out of the shadow's queue, so two calls return two successive
        // starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        // Unlike start, it keeps no controller, so closeApp does not destroy activities built
        // here.
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    /** The device's picture gallery (MediaStore), which the system gives the app: one file a picture. */
    public static class Gallery extends ContentProvider {
        /**
         * Gives each inserted picture its own id: the first insert on a uri U returns U/1, the
         * second U/2.
         */
        private int count;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, ++count);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // parseMode turns the caller's mode, such as "r" or "w", into open flags and rejects
            // unknown modes.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Counts one row deleted only when the file existed and was removed.
            return file(uri).delete() ? 1 : 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Returns no cursor, so a query for picture rows finds nothing.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        static File file(Uri uri) {
            // A uri ending in 3 maps to the cache file "gallery3", so insert, openFile and delete
            // on one uri share one file.
            return new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery" + uri.getLastPathSegment());
        }
    }
}
