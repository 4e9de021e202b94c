/*
 * Hosts the app's main screen: a drawer of eight menu entries, each mapped by selectFragment to a
 * fragment class that selectDrawerItem creates and swaps into the main container. The news entry
 * is shown at start and is where the back key leads. Shared state lives in public static fields
 * that other screens read, such as the Firestore instance db, the colour setting and the
 * navigation view. Two Firestore snapshot listeners, on the news and questions collections, only
 * raise the newsDataChange and fragenDataChange flags; onCreate registers them and onDestroy
 * removes them. On the news entry, back exits only when pressed twice within
 * BaseClass.TIME_TO_CLICK_BACK_AGAIN milliseconds.
 */
package taldatec.school.schulealsstaat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;

import taldatec.school.schulealsstaat.Fragments.Credits;
import taldatec.school.schulealsstaat.Fragments.Einstellungen;
import taldatec.school.schulealsstaat.Fragments.Fragen;
import taldatec.school.schulealsstaat.Fragments.Gesetz;
import taldatec.school.schulealsstaat.Fragments.News;
import taldatec.school.schulealsstaat.Fragments.Parteien;
import taldatec.school.schulealsstaat.Fragments.Unternehmen;
import taldatec.school.schulealsstaat.Fragments.Unterstuetzer;
import taldatec.school.schulealsstaat.Objects.Fragen_Objekt;
import taldatec.school.schulealsstaat.Objects.News_Objekt;
import taldatec.school.schulealsstaat.Objects.User;
import taldatec.school.schulealsstaat.helper.DesignColor;
import taldatec.school.schulealsstaat.helper.Fragment;
import taldatec.school.schulealsstaat.helper.Permission;

import java.util.ArrayList;

import static android.content.ContentValues.TAG;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener{

    /**
     * One Firestore instance shared across the app; NewsAdd writes its articles through
     * MainActivity.db as well.
     */
    public static FirebaseFirestore db                  = FirebaseFirestore.getInstance();
    public static ArrayList<News_Objekt> news           = new ArrayList<News_Objekt>();
    public static ArrayList<Fragen_Objekt> fragen       = new ArrayList<Fragen_Objekt>();
    public static ArrayList<User> users                 = new ArrayList<User>();
    /**
     * Read by onBackPressed, where equality with Fragment.NEWS decides between exiting and
     * returning to the news fragment.
     */
    public static Fragment FRAGMENT;
    /**
     * Filled in onCreate from BaseClass.getColor; NewsAdd reads its own colour when this is still
     * null.
     */
    public static DesignColor colorSetting;
    public static Context context;

    public static NavigationView navigationView;
    /**
     * Set by the first back press on the news screen and cleared again by a delayed Runnable, so
     * only a second press inside that window exits.
     */
    private boolean doubleBackToExitPressedOnce;

    /**
     * Raised by the snapshot listeners on each event they receive without error; this class only
     * ever sets them to true.
     */
    public static boolean newsDataChange,fragenDataChange;

    public static Permission fragen_permission;
    public static Toolbar toolbar;

    /**
     * The snapshot listeners of this activity, removed when it is destroyed.
     */
    private ListenerRegistration newsListener, fragenListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = this;

        // Listeners start before the UI is built, and each registration is kept in a field so
        // onDestroy can remove it.
        startNewsListener();
        startFragenListener();
        colorSetting = BaseClass.getColor(this);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(colorSetting.getColorPrimary());
        setSupportActionBar(toolbar);

        BaseClass.setNotificationColor(this,colorSetting.getColorPrimaryDark());

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // navigationView must be assigned before the selectDrawerItem call below, which reads its
        // menu to uncheck and check entries.
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Opens the news fragment on every creation, which also checks its menu entry and sets the
        // title.
        selectDrawerItem(navigationView.getMenu().findItem(R.id.nav_news));

        // Turns on Firestore's local persistence for the shared db instance.
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .build();
        db.setFirestoreSettings(settings);


        BaseClass.setNavMenuItemThemeColors(navigationView, colorSetting.getColorPrimary());
    }

    private void startNewsListener() {
        newsListener = db.collection("news")
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException e) {
                        // On an error the flag is left as it was; every successful snapshot,
                        // including the first one Firestore delivers when listening starts, sets
                        // it.
                        if (e != null) {
                            Log.w(TAG, "listen:error", e);
                            return;
                        }
                        newsDataChange = true;
                    }
                });
    }

    /**
     * Same pattern as startNewsListener, for the "questions" collection and fragenDataChange.
     */
    private void startFragenListener() {
        fragenListener = db.collection("questions")
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException e) {
                        if (e != null) {
                            Log.w(TAG, "listen:error", e);
                            return;
                        }
                        fragenDataChange = true;
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing both registrations stops Firestore from calling these listeners once the
        // activity is gone.
        newsListener.remove();
        fragenListener.remove();
    }

    @Override
    public void onBackPressed() {
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer takes the back press and is only closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // From any other fragment, back returns to news instead of leaving. From news, the
            // first press shows a hint and arms the flag, and a second press within the delay
            // calls super, which closes the activity.
            if(FRAGMENT == Fragment.NEWS){
                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed();
                    return;
                }
                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "Tippe erneut auf \"Zurück\" um die App zu beenden.", Toast.LENGTH_SHORT).show();
                // postDelayed counts milliseconds; once BaseClass.TIME_TO_CLICK_BACK_AGAIN has
                // passed, the flag is cleared and the next press only shows the hint again.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce=false;
                    }
                }, BaseClass.TIME_TO_CLICK_BACK_AGAIN);
            }else{
                selectDrawerItem(navigationView.getMenu().findItem(R.id.nav_news));
            }


        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The share action sends the store link from the string resources as plain text; the call
        // still falls through to super, whose result is returned.
        if (id == R.id.share) {
            share(getResources().getString(R.string.link_to_playstore));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning true marks the tapped entry as selected; the drawer is closed here even though
        // selectDrawerItem also closes all drawers.
        selectDrawerItem(item);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Maps a drawer menu id to the fragment class to show; for example, R.id.nav_credits gives
     * Credits.class. Any id not listed falls back to News.class, so the result is never null.
     */
    public static Class selectFragment(int id) {
        Class fragmentClass;
        switch (id) {
            case R.id.nav_news:
                fragmentClass = News.class;
                break;
            case R.id.nav_parteien:
                fragmentClass = Parteien.class;
                break;
            case R.id.nav_gesetz:
                fragmentClass = Gesetz.class;
                break;
            case R.id.nav_unternehmen:
                fragmentClass = Unternehmen.class;
                break;
            case R.id.nav_fragen:
                fragmentClass = Fragen.class;
                break;
            case R.id.nav_einstellungen:
                fragmentClass = Einstellungen.class;
                break;
            case R.id.nav_unterstützer:
                fragmentClass = Unterstuetzer.class;
                break;
            case R.id.nav_credits:
                fragmentClass = Credits.class;
                break;
            default:
                fragmentClass = News.class;
                break;
        }



        return fragmentClass;
    }

    public void selectDrawerItem(MenuItem menuItem) {
        ViewGroup vg = findViewById(R.id.main_fragment_container);
        // Views left in the container are removed before the fragment transaction replaces its
        // content.
        vg.removeAllViews();
        Class frag = selectFragment(menuItem.getItemId());
        android.support.v4.app.Fragment fragment = null;
        try {
            // newInstance needs a public no-argument constructor. If it or any later step throws,
            // the catch prints the trace and the remaining steps, such as checking the entry and
            // setting the title, do not run.
            fragment = (android.support.v4.app.Fragment) frag.newInstance();
            final android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // commit schedules the replace to run later on the main thread instead of running it
            // at once.
            fragmentTransaction.replace(R.id.main_fragment_container, fragment).commit();
            // All eight entries are unchecked before the chosen one is checked, so only the chosen
            // one stays checked, even when the item is passed in from code rather than tapped.
            if (navigationView.getMenu().findItem(R.id.nav_news).isChecked())
                navigationView.getMenu().findItem(R.id.nav_news).setChecked(false);
            if (navigationView.getMenu().findItem(R.id.nav_parteien).isChecked())
                navigationView.getMenu().findItem(R.id.nav_parteien).setChecked(false);
            if (navigationView.getMenu().findItem(R.id.nav_gesetz).isChecked())
                navigationView.getMenu().findItem(R.id.nav_gesetz).setChecked(false);
            if (navigationView.getMenu().findItem(R.id.nav_unternehmen).isChecked())
                navigationView.getMenu().findItem(R.id.nav_unternehmen).setChecked(false);
            if (navigationView.getMenu().findItem(R.id.nav_fragen).isChecked())
                navigationView.getMenu().findItem(R.id.nav_fragen).setChecked(false);
            if (navigationView.getMenu().findItem(R.id.nav_einstellungen).isChecked())
                navigationView.getMenu().findItem(R.id.nav_einstellungen).setChecked(false);
            if (navigationView.getMenu().findItem(R.id.nav_unterstützer).isChecked())
                navigationView.getMenu().findItem(R.id.nav_unterstützer).setChecked(false);
            if (navigationView.getMenu().findItem(R.id.nav_credits).isChecked())
                navigationView.getMenu().findItem(R.id.nav_credits).setChecked(false);

            menuItem.setChecked(true);

            // The activity title follows the chosen menu entry's title.
            setTitle(menuItem.getTitle());

            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawers();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an implicit ACTION_SEND intent with the link as its text/plain body, leaving the
     * system to find an app that handles it.
     */
    private void share(String link) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, link);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

}
