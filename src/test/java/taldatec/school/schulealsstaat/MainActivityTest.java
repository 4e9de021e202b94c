/*
 * Robolectric tests of the main activity: its start screen and green default design, drawer
 * navigation with title and checked item, the double back press that leaves, the share menu,
 * listeners detached on close, and screens Android may start while MainActivity has not run.
 * Several checks read MainActivity's static fields such as toolbar, navigationView, the
 * data-change flags, the context and the design setting, which these screens share.
 */
package taldatec.school.schulealsstaat;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import taldatec.school.schulealsstaat.Fragments.Credits;
import taldatec.school.schulealsstaat.Fragments.Einstellungen;
import taldatec.school.schulealsstaat.Fragments.Fragen;
import taldatec.school.schulealsstaat.Fragments.Gesetz;
import taldatec.school.schulealsstaat.Fragments.News;
import taldatec.school.schulealsstaat.Fragments.Parteien;
import taldatec.school.schulealsstaat.Fragments.Unternehmen;
import taldatec.school.schulealsstaat.Fragments.Unterstuetzer;
import taldatec.school.schulealsstaat.Objects.News_Objekt;
import taldatec.school.schulealsstaat.helper.DesignColor;
import taldatec.school.schulealsstaat.helper.Document;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void startsOnNewsInTheGreenDesign() {
        start();

        assertNotNull(main.findViewById(R.id.drawer_layout));
        // The design defaults to green when nothing is stored, and that choice is saved under
        // SETTING_INDIVIDUELL as the enum name.
        assertEquals(DesignColor.GRUEN.getColorPrimary(), ((ColorDrawable) MainActivity.toolbar.getBackground()).getColor());
        assertEquals("GRUEN", BaseClass.load(BaseClass.SETTING_INDIVIDUELL, main));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof News);
        assertTrue(MainActivity.navigationView.getMenu().findItem(R.id.nav_news).isChecked());
    }

    @Test
    public void aClosedAppNoLongerWatchesTheServer() {
        start();
        // Both flags are cleared first, so a true after closing could only come from a listener
        // still attached.
        MainActivity.newsDataChange = false;
        MainActivity.fragenDataChange = false;
        closeApp();
        addNews("Neu", "", new Date(), BaseClass.EMPTY);
        addQuestion("Neu?", new Date(), false);
        idle();

        assertFalse(MainActivity.newsDataChange);
        assertFalse(MainActivity.fragenDataChange);
    }

    @Test
    public void screensThatAndroidStartsWithoutTheMainScreenTakeTheStoredDesign() {
        BaseClass.save(DesignColor.ROT.name(), BaseClass.SETTING_INDIVIDUELL, RuntimeEnvironment.getApplication());
        start();
        open(R.id.nav_parteien);
        // The intent that the first party row starts is kept and relaunched later as a cold start.
        row((RecyclerView) main.findViewById(R.id.parteien_recyclerview), 0).performClick();
        Intent party = nextStarted(main);
        // Android starts the app again on one of these screens: MainActivity has not run.
        MainActivity.colorSetting = null;
        MainActivity.context = null;

        // With the statics gone, the toolbar color can only come from the design saved as ROT.
        NewsAdd add = launch(NewsAdd.class, new Intent());
        assertEquals(DesignColor.ROT.getColorPrimary(), ((ColorDrawable) add.findViewById(R.id.add_toolbar).getBackground()).getColor());
        // These launches pass if each screen gets through creation without MainActivity's statics.
        launch(AdminUserActivity.class, new Intent());
        launch(AllgemeineVerfassung.class, new Intent().putExtra(Gesetz.VERFASSUNGSTYP, Document.Allgemeine_Verfassung));
        launch(NewsDetailed.class, new Intent().putExtra(News.NEWS_OBJECT_KEY,
                new News_Objekt("Titel", "", "Text", "", new Date(), "", BaseClass.EMPTY, false)));
        ParteienDetailed details = launch(ParteienDetailed.class, party);
        details.findViewById(R.id.parteien_detailed_expand_sitze).performClick();
        // Expanding the seats must still fill the list, here with two entries for the first party.
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.parteien_detailed_sitze_rec)).getAdapter().getItemCount());
    }

    @Test
    public void drawerOpensEachScreenAndBackReturnsToNews() {
        start();
        // items and screens are parallel arrays where items[i] must open screens[i]; with News
        // last, the loop ends back on the start screen.
        int[] items = {R.id.nav_parteien, R.id.nav_gesetz, R.id.nav_unternehmen, R.id.nav_fragen,
                R.id.nav_einstellungen, R.id.nav_unterstützer, R.id.nav_credits, R.id.nav_news};
        Class[] screens = {Parteien.class, Gesetz.class, Unternehmen.class, Fragen.class,
                Einstellungen.class, Unterstuetzer.class, Credits.class, News.class};
        for (int i = 0; i < items.length; i++) {
            assertEquals(screens[i], open(items[i]).getClass());
            assertTrue(MainActivity.navigationView.getMenu().findItem(items[i]).isChecked());
            // The activity title follows the title of the chosen drawer item.
            assertEquals(MainActivity.navigationView.getMenu().findItem(items[i]).getTitle(), main.getTitle());
        }

        open(R.id.nav_credits);
        // Back on any screen other than News returns to News instead of leaving.
        main.onBackPressed();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof News);
        assertEquals("News", main.getTitle());
    }

    @Test
    public void secondBackOnNewsWithinThreeSecondsLeaves() {
        start();
        main.onBackPressed();
        idle();
        assertFalse(main.isFinishing());
        assertEquals("Tippe erneut auf \"Zurück\" um die App zu beenden.", ShadowToast.getTextOfLatestToast());
        // 3001 ms passes the three-second window, so the next back only shows the hint again and
        // the one right after it leaves.
        ShadowLooper.idleMainLooper(3001, TimeUnit.MILLISECONDS);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void sharesTheStoreLink() {
        start();
        shadowOf(main).clickMenuItem(R.id.share);

        Intent sent = nextStarted(main);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals(main.getString(R.string.link_to_playstore), sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
