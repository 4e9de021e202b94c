/*
 * Robolectric tests of the news feature across the News list fragment, the NewsAdd editor and the
 * NewsDetailed screen, run against the test database and storage. Articles are seeded through
 * helpers and read back with stored, which maps a news document to News_Objekt; pickPicture
 * answers the gallery request with a picture URI, and publish taps the send button and confirms
 * the dialog. Picture tests upload to storage and then turn the stored URL into a File via
 * Uri.getPath, so they rely on those URLs naming local files. ReadingMediaStore replaces
 * Robolectric's MediaStore bitmap reader in the one test that needs a read to fail.
 */
package taldatec.school.schulealsstaat;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import taldatec.school.schulealsstaat.Fragments.News;
import taldatec.school.schulealsstaat.Objects.News_Objekt;
import taldatec.school.schulealsstaat.helper.Permission;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends AppTest {
    /**
     * One day in milliseconds, 86 400 000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private RecyclerView list() {
        return main.findViewById(R.id.recycler_list);
    }

    @Test
    public void listsNewsNewestFirstWithAuthorAndTime() {
        // addUser returns the new user's id, which the articles name as their author.
        String anna = addUser("Anna", Permission.WRITER, new Date());
        Date now = new Date();
        // Alt is three days old and Heute is now, so newest first puts Heute in row 0.
        addNews("Alt", anna, new Date(now.getTime() - 3 * DAY), BaseClass.EMPTY);
        addNews("Heute", anna, now, BaseClass.EMPTY);
        start();

        View first = row(list(), 0);
        assertEquals("Heute", text(first, R.id.news_recyclerview_title));
        assertEquals("Von Anna", text(first, R.id.news_recyclerview_author));
        // An article from today shows Heute followed by the 24-hour time.
        assertEquals("Heute " + new SimpleDateFormat("HH:mm").format(now), text(first, R.id.news_recyclerview_date));
        assertEquals("Alt", text(row(list(), 1), R.id.news_recyclerview_title));

        // Neu is one second newer than Heute, so after the refresh it must take row 0 and the
        // count goes to 3.
        addNews("Neu", anna, new Date(now.getTime() + 1000), BaseClass.EMPTY);
        idle();
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container)).onRefresh();
        idle();
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals("Neu", text(row(list(), 0), R.id.news_recyclerview_title));
    }

    @Test
    @Config(shadows = {RefusingServer.ShadowQuery.class, RefusingServer.ShadowCollectionReference.class})
    public void aRefusedLoadEndsTheDialogAndAPullLoadsAgain() {
        addNews("Titel", addUser("Anna", Permission.WRITER, new Date()), new Date(), BaseClass.EMPTY);
        // Refusing user makes the author load fail; the loading dialog must still close.
        RefusingServer.refused.add("user");
        start();
        assertFalse(dialog().isShowing());

        SwipeRefreshLayout.OnRefreshListener news = (SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        // The next refresh fails on the news collection instead, and again must leave no dialog
        // open.
        RefusingServer.refused.add("news");
        RefusingServer.refused.remove("user");
        news.onRefresh();
        idle();
        assertFalse(dialog().isShowing());

        // With nothing refused, a pull loads the article after both failures.
        RefusingServer.refused.clear();
        news.onRefresh();
        idle();
        assertEquals("Titel", text(row(list(), 0), R.id.news_recyclerview_title));
    }

    @Test
    public void dataSavingModeHidesPictures() {
        addNews("Bild", addUser("Anna", Permission.WRITER, new Date()), new Date(), BaseClass.EMPTY);
        // The data-saving setting is stored as the string true; with it the row hides its picture
        // view.
        BaseClass.save("true", BaseClass.SETTING_DATENSPARMODUS, RuntimeEnvironment.getApplication());
        start();

        assertEquals(View.GONE, row(list(), 0).findViewById(R.id.news_recyclerview_image).getVisibility());
    }

    @Test
    public void anArticleHeldTwiceIsShownOnce() {
        News_Objekt article = new News_Objekt("Doppelt", "", "", "", new Date(), "a1", BaseClass.EMPTY, false);
        // The same object is put twice into the shared news list before start; the list must show
        // it once.
        MainActivity.news.add(article);
        MainActivity.news.add(article);
        start();

        assertEquals(1, list().getAdapter().getItemCount());
    }

    @Test
    public void datesReadTodayYesterdayOrTheDate() {
        Date now = new Date();
        String time = new SimpleDateFormat("HH:mm").format(now);
        // A date today reads Heute HH:mm, one day earlier Gestern HH:mm, and two days earlier the
        // full dd.MM.yyyy HH:mm form.
        assertEquals("Heute " + time, BaseClass.getFormattedDate(now));
        assertEquals("Gestern " + time, BaseClass.getFormattedDate(new Date(now.getTime() - DAY)));
        Date older = new Date(now.getTime() - 2 * DAY);
        assertEquals(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(older), BaseClass.getFormattedDate(older));
    }

    @Test
    public void opensAnArticleAndSharesIt() {
        String id = addNews("Titel", addUser("Anna", Permission.WRITER, new Date()), new Date(), BaseClass.EMPTY);
        // The text gets a web address so the detail screen can be checked for exactly one link.
        MainActivity.db.collection("news").document(id).update("text", "Mehr auf https://example.org/x");
        start();
        row(list(), 0).performClick();
        Intent opened = nextStarted(main);
        NewsDetailed detailed = launch(NewsDetailed.class, opened);

        assertEquals("Titel", ((TextView) detailed.findViewById(R.id.detail_title)).getText().toString());
        assertEquals("Vorwort", ((TextView) detailed.findViewById(R.id.detail_preText)).getText().toString());
        assertEquals(1, ((TextView) detailed.findViewById(R.id.detail_text)).getUrls().length);
        assertEquals("Von Anna", ((TextView) detailed.findViewById(R.id.detail_author)).getText().toString());
        assertTrue(((TextView) detailed.findViewById(R.id.detail_date)).getText().toString().startsWith("Heute "));

        shadowOf(detailed).clickMenuItem(R.id.share_article);
        Intent sent = nextStarted(detailed);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared text is title, line break, pre text, blank line, then the store link.
        assertEquals("Titel\nVorwort\n\n" + detailed.getString(R.string.link_to_playstore), sent.getStringExtra(Intent.EXTRA_TEXT));

        News_Objekt withoutPreText = (News_Objekt) opened.getSerializableExtra(News.NEWS_OBJECT_KEY);
        // An empty pre text must hide its view instead of showing a blank line.
        withoutPreText.setPreText("");
        detailed = launch(NewsDetailed.class, new Intent(detailed, NewsDetailed.class).putExtra(News.NEWS_OBJECT_KEY, withoutPreText));
        assertEquals(View.GONE, detailed.findViewById(R.id.detail_preText).getVisibility());
    }

    private static Uri galleryPicture(Activity activity) {
        // insertImage stores a 40x30 bitmap and returns its content URI as a string.
        return Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), "Foto", null));
    }

    /** Picks a picture from the gallery through the button, as the user does. */
    private static void pickPicture(Activity activity, int button) {
        pickPicture(activity, button, galleryPicture(activity));
    }

    private static void pickPicture(Activity activity, int button, Uri picture) {
        // The storage permission is granted first so the click leads to a picker request that can
        // be answered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(button).performClick();
        // The picker request is answered with RESULT_OK and the picture URI as data, as a gallery
        // app would.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picture));
        idle();
    }

    private static void publish(NewsAdd add) {
        // The send button asks for confirmation; the positive action confirms it.
        add.findViewById(R.id.add_fab).performClick();
        ((MaterialDialog) dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    private static News_Objekt stored(String id) {
        return MainActivity.db.collection("news").document(id).get().getResult().toObject(News_Objekt.class);
    }

    /** Native graphics, which decode the gallery's preview of the picture as a device does. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void writesAnArticleWithAPicture() throws Exception {
        String me = login(Permission.WRITER);
        start();
        View fab = main.findViewById(R.id.news_fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        NewsAdd add = launch(NewsAdd.class, nextStarted(main));

        ((EditText) add.findViewById(R.id.add_title)).setText("Neu");
        // With a title typed, back asks before leaving; the negative button keeps the editor open.
        add.onBackPressed();
        assertFalse(add.isFinishing());
        ((MaterialDialog) dialog()).getActionButton(DialogAction.NEGATIVE).performClick();

        pickPicture(add, R.id.add_image);
        ImageView preview = add.findViewById(R.id.add_showImage);
        // Picasso decodes on its own threads, then hands the picture to the main thread.
        for (int i = 0; i < 100 && preview.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotNull(preview.getDrawable());
        publish(add);

        // The news collection holds only this article, so its first document is it.
        String id = MainActivity.db.collection("news").get().getResult().iterator().next().getId();
        News_Objekt article = stored(id);
        assertEquals("Neu", article.getTitle());
        assertEquals(me, article.getAuthorsId());
        Bitmap uploaded = BitmapFactory.decodeFile(Uri.parse(article.getMain_pic()).getPath());
        // The 40x30 gallery picture is stored as a 1280x720 file.
        assertEquals(1280, uploaded.getWidth());
        assertEquals(720, uploaded.getHeight());
        assertTrue(add.isFinishing());
        // NewsAdd finishes with RESULT_OK for the screen that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Pausing and resuming the main activity makes the list show the new article.
        mainController.pause().resume();
        idle();
        assertEquals("Neu", text(row(list(), 0), R.id.news_recyclerview_title));
    }

    @Test
    @Config(shadows = {RefusingServer.ShadowQuery.class, RefusingServer.ShadowCollectionReference.class})
    public void publishingCanBeTriedAgainAfterAFailure() throws Exception {
        login(Permission.WRITER);
        // The storage refuses the upload: a file stands where its folder would be.
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "storage/news");
        // The parent folder is created and storage/news is made a plain file; both calls must
        // succeed or the test stops here.
        assertTrue(folder.getParentFile().mkdirs() && folder.createNewFile());
        NewsAdd add = launch(NewsAdd.class, new Intent());
        ((EditText) add.findViewById(R.id.add_title)).setText("Ohne Bild");
        pickPicture(add, R.id.add_image);
        publish(add);
        // The failed upload shows a toast; after the blocking file is removed, publishing again
        // finishes the editor.
        assertTrue(ShadowToast.showedToast("Das Bild konnte nicht hochgeladen werden!"));
        assertTrue(folder.delete());
        publish(add);
        assertTrue(add.isFinishing());

        add = launch(NewsAdd.class, new Intent());
        ((EditText) add.findViewById(R.id.add_title)).setText("Mit Bild");
        pickPicture(add, R.id.add_image);
        // Refusing the news collection makes the write fail; the editor must stay open so the same
        // picture can be sent again.
        RefusingServer.refused.add("news");
        publish(add);
        assertFalse(add.isFinishing());
        RefusingServer.refused.clear();
        publish(add);
        assertTrue(add.isFinishing());
        // Only Mit Bild must keep a picture file on disk; Ohne Bild, whose upload failed, must not
        // point at one.
        for (QueryDocumentSnapshot article : MainActivity.db.collection("news").get().getResult()) {
            News_Objekt stored = article.toObject(News_Objekt.class);
            assertEquals(stored.getTitle().equals("Mit Bild"), new File(Uri.parse(stored.getMain_pic()).getPath()).isFile());
        }
    }

    /** The device's MediaStore, which reads the picture asked for (Robolectric's hands out a blank one). */
    @Implements(MediaStore.Images.Media.class)
    public static class ReadingMediaStore {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri picture) throws IOException {
            // With nothing behind the URI no bitmap comes back from here, which is the case the
            // next test needs.
            try (InputStream in = resolver.openInputStream(picture)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Test
    @Config(shadows = ReadingMediaStore.class)
    public void anUnreadablePictureIsNotTaken() {
        login(Permission.ADMIN);
        Uri unreadable = Uri.parse("content://media/external/images/media/999");
        NewsAdd add = launch(NewsAdd.class, new Intent());
        pickPicture(add, R.id.add_image, unreadable);
        // An unreadable pick shows a toast and changes nothing, so back then leaves the editor at
        // once.
        assertTrue(ShadowToast.showedToast("Das Bild konnte nicht gelesen werden!"));
        add.onBackPressed();
        assertTrue(add.isFinishing());

        NewsDetailed detailed = openStoredArticle(articleWithPicture());
        shadowOf(detailed).clickMenuItem(R.id.edit);
        // In the detail editor a failed pick changes nothing either, so back closes the edit
        // without a discard dialog.
        pickPicture(detailed, R.id.detail_change_pic, unreadable);
        detailed.onBackPressed();
        assertEquals(View.GONE, detailed.findViewById(R.id.et_scrollview).getVisibility());
    }

    /** An article by another user whose picture lies in storage, opened in NewsDetailed. */
    private NewsDetailed openStoredArticle(String id) {
        News_Objekt article = stored(id);
        // The document id is set on the object so the detail screen's edits and deletes address
        // this document.
        article.setId(id);
        return launch(NewsDetailed.class, new Intent(RuntimeEnvironment.getApplication(), NewsDetailed.class)
                .putExtra(News.NEWS_OBJECT_KEY, article));
    }

    private String articleWithPicture() {
        // NewsAdd is launched only to supply an activity for the gallery insert.
        NewsAdd activity = launch(NewsAdd.class, new Intent());
        UploadTask upload = FirebaseStorage.getInstance().getReference().child("news/alt").putFile(galleryPicture(activity), null);
        idle();
        // The upload's download URL becomes the picture of an article by Ben, so the logged-in
        // user is not its writer.
        String url = upload.getResult().getMetadata().getDownloadUrl().toString();
        return addNews("Alt", addUser("Ben", Permission.WRITER, new Date()), new Date(), url);
    }

    @Test
    public void adminEditsTextsAndReplacesThePicture() {
        login(Permission.ADMIN);
        String id = articleWithPicture();
        String oldPicture = stored(id).getMain_pic();
        NewsDetailed detailed = openStoredArticle(id);

        // Edit mode shows the edit fields; the title and picture are changed and saved with the
        // fab.
        shadowOf(detailed).clickMenuItem(R.id.edit);
        assertEquals(View.VISIBLE, detailed.findViewById(R.id.et_scrollview).getVisibility());
        ((EditText) detailed.findViewById(R.id.detail_title_et)).setText("Neuer Titel");
        pickPicture(detailed, R.id.detail_change_pic);
        detailed.findViewById(R.id.details_fab).performClick();
        idle();

        News_Objekt article = stored(id);
        assertEquals("Neuer Titel", article.getTitle());
        // The new picture has its own file and the old file is deleted from storage.
        assertNotEquals(oldPicture, article.getMain_pic());
        assertTrue(new File(Uri.parse(article.getMain_pic()).getPath()).isFile());
        assertFalse(new File(Uri.parse(oldPicture).getPath()).exists());
        assertTrue(detailed.isFinishing());

        // Another device, whose gallery holds as many pictures, gives its copy the same id.
        Robolectric.setupContentProvider(Gallery.class, "media");
        String other = addNews("Ohne Bild", addUser("Ben", Permission.WRITER, new Date()), new Date(), BaseClass.EMPTY);
        detailed = openStoredArticle(other);
        galleryPicture(detailed);
        shadowOf(detailed).clickMenuItem(R.id.edit);
        pickPicture(detailed, R.id.detail_change_pic);
        detailed.findViewById(R.id.details_fab).performClick();
        idle();
        // Two uploads from pictures with the same gallery id must still land under different
        // storage URLs.
        assertNotEquals(stored(id).getMain_pic(), stored(other).getMain_pic());
    }

    /** Leaves the edit through the back key, discarding it in the dialog that asks. */
    private static void discard(NewsDetailed detailed) {
        detailed.onBackPressed();
        // Back during an edit must bring up the discard dialog; the positive button discards.
        assertTrue(dialog().isShowing());
        ((MaterialDialog) dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    @Test
    public void editingCanRemoveThePicture() {
        login(Permission.HIGHEST_ADMIN);
        String id = articleWithPicture();
        File picture = new File(Uri.parse(stored(id).getMain_pic()).getPath());
        NewsDetailed detailed = openStoredArticle(id);

        // A removal or a new picture that the edit discards leaves the stored picture.
        shadowOf(detailed).clickMenuItem(R.id.edit);
        detailed.findViewById(R.id.detail_delete_pic).performClick();
        discard(detailed);
        // The discarded removal left the picture in storage.
        assertTrue(picture.exists());
        shadowOf(detailed).clickMenuItem(R.id.edit);
        pickPicture(detailed, R.id.detail_change_pic);
        discard(detailed);

        // This time the removal is saved: the picture entry becomes EMPTY and the stored file is
        // deleted.
        shadowOf(detailed).clickMenuItem(R.id.edit);
        detailed.findViewById(R.id.detail_delete_pic).performClick();
        detailed.findViewById(R.id.details_fab).performClick();
        idle();

        assertEquals(BaseClass.EMPTY, stored(id).getMain_pic());
        assertFalse(picture.exists());
    }

    private boolean mayEdit(String id) {
        // The edit item only exists in the toolbar menu when the current user may edit the
        // article.
        return ((Toolbar) openStoredArticle(id).findViewById(R.id.detail_toolbar)).getMenu().findItem(R.id.edit) != null;
    }

    @Test
    public void onlyAdminsAndTheWriterOfTheArticleMayEdit() {
        String other = addNews("Fremd", addUser("Ben", Permission.WRITER, new Date()), new Date(), BaseClass.EMPTY);
        // Not logged in, the edit item is absent even for another user's article.
        assertFalse(mayEdit(other));

        String me = login(Permission.WRITER);
        String own = addNews("Eigen", me, new Date(), BaseClass.EMPTY);
        assertTrue(mayEdit(own));
        assertFalse(mayEdit(other));

        // The permission is read from the user's document, so downgrading it to NONE takes the
        // edit away even from the writer, and ADMIN grants it for another user's article.
        MainActivity.db.collection("user").document(me).update("permission", Permission.NONE.name());
        assertFalse(mayEdit(own));
        MainActivity.db.collection("user").document(me).update("permission", Permission.ADMIN.name());
        assertTrue(mayEdit(other));
    }

    @Test
    public void deletesAnArticleWithItsPicture() {
        login(Permission.ADMIN);
        String id = articleWithPicture();
        File picture = new File(Uri.parse(stored(id).getMain_pic()).getPath());
        NewsDetailed detailed = openStoredArticle(id);

        // Deleting from the menu needs confirmation; afterward the document and its picture file
        // are gone and the screen finishes.
        shadowOf(detailed).clickMenuItem(R.id.delete);
        ((MaterialDialog) dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        assertFalse(MainActivity.db.collection("news").document(id).get().getResult().exists());
        assertFalse(picture.exists());
        assertTrue(detailed.isFinishing());
    }
}
