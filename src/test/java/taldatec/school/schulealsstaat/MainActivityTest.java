package taldatec.school.schulealsstaat;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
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
import taldatec.school.schulealsstaat.helper.DesignColor;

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
        assertEquals(DesignColor.GRUEN.getColorPrimary(), ((ColorDrawable) MainActivity.toolbar.getBackground()).getColor());
        assertEquals("GRUEN", BaseClass.load(BaseClass.SETTING_INDIVIDUELL, main));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof News);
        assertTrue(MainActivity.navigationView.getMenu().findItem(R.id.nav_news).isChecked());
    }

    @Test
    public void drawerOpensEachScreenAndBackReturnsToNews() {
        start();
        int[] items = {R.id.nav_parteien, R.id.nav_gesetz, R.id.nav_unternehmen, R.id.nav_fragen,
                R.id.nav_einstellungen, R.id.nav_unterstützer, R.id.nav_credits, R.id.nav_news};
        Class[] screens = {Parteien.class, Gesetz.class, Unternehmen.class, Fragen.class,
                Einstellungen.class, Unterstuetzer.class, Credits.class, News.class};
        for (int i = 0; i < items.length; i++) {
            assertEquals(screens[i], open(items[i]).getClass());
            assertTrue(MainActivity.navigationView.getMenu().findItem(items[i]).isChecked());
            assertEquals(MainActivity.navigationView.getMenu().findItem(items[i]).getTitle(), main.getTitle());
        }

        open(R.id.nav_credits);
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
