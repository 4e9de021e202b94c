/*
 * Opens the app's screens from the navigation drawer and checks what their lists show against the
 * app's resources and stored data. Each test calls start(), then opens a screen by its navigation
 * id, reads rows and clicks them. When a click starts an activity, the test checks the intent that
 * nextStarted returns and passes it to launch, then checks the started screen.
 */
package taldatec.school.schulealsstaat;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import taldatec.school.schulealsstaat.Fragments.Gesetz;
import taldatec.school.schulealsstaat.helper.Document;

import static org.junit.Assert.assertEquals;

public class ScreensTest extends AppTest {

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if no view has that id.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void partyOpensItsDetailsAndBothLists() {
        start();
        Fragment screen = open(R.id.nav_parteien);
        // Its view made again, as when the screen comes back, lists each party once.
        main.getSupportFragmentManager().beginTransaction().detach(screen).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(screen).commitNow();
        RecyclerView parties = main.findViewById(R.id.parteien_recyclerview);
        assertEquals(main.getResources().getStringArray(R.array.names).length, parties.getAdapter().getItemCount());
        assertEquals("Gruen", text(row(parties, 0), R.id.parteien_rec_name));
        row(parties, 0).performClick();
        ParteienDetailed party = launch(ParteienDetailed.class, nextStarted(main));

        // The expected values are those of the first party in the store's data.
        assertEquals("45 %", text(party.getWindow().getDecorView(), R.id.parteien_detailed_zweitstimme));
        assertEquals("2", text(party.getWindow().getDecorView(), R.id.parteien_detailed_sitze));
        assertEquals("Programm der Partei Gruen", text(party.getWindow().getDecorView(), R.id.parteien_detailed_programm));
        // Each pair is {expand button, the list it toggles}. The first click must show the list
        // with two rows, and the second click must hide it again.
        for (int[] list : new int[][]{{R.id.parteien_detailed_expand_zweitstimmen, R.id.parteien_detailed_zweitstimmen_rec},
                {R.id.parteien_detailed_expand_sitze, R.id.parteien_detailed_sitze_rec}}) {
            RecyclerView rows = party.findViewById(list[1]);
            party.findViewById(list[0]).performClick();
            assertEquals(View.VISIBLE, rows.getVisibility());
            assertEquals(2, rows.getAdapter().getItemCount());
            party.findViewById(list[0]).performClick();
            assertEquals(View.GONE, rows.getVisibility());
        }
    }

    @Test
    public void eachLawOpensItsArticlesWithAFastScroller() {
        start();
        open(R.id.nav_gesetz);
        RecyclerView laws = main.findViewById(R.id.gesetze_rec);
        assertEquals(Document.values().length, laws.getAdapter().getItemCount());
        // Kept in the order of Document.values(), so texts[i] belongs to the i-th row. A new
        // Document value without an entry here makes texts[i] go out of bounds.
        int[] texts = {R.array.projektrahmenbedingungen, R.array.verfassung, R.array.verfassung_einfach,
                R.array.strafgesetzbuch, R.array.gesetzbuch, R.array.polizeirecht};
        for (int i = 0; i < Document.values().length; i++) {
            row(laws, i).performClick();
            Intent opened = nextStarted(main);
            assertEquals(Document.values()[i], opened.getSerializableExtra(Gesetz.VERFASSUNGSTYP));
            AllgemeineVerfassung law = launch(AllgemeineVerfassung.class, opened);
            RecyclerView articles = law.findViewById(R.id.verfassung_recyclerview);
            String[] article = main.getResources().getStringArray(texts[i]);
            assertEquals(article.length, articles.getAdapter().getItemCount());
            // Each article string is split at "_", and its row shows the second part; for "a_b"
            // the row shows "b".
            assertEquals(article[0].split("_")[1], text(row(articles, 0), R.id.liste_rec_text));
            assertEquals(View.VISIBLE, law.findViewById(R.id.verfassung_fastscroll).getVisibility());
        }
    }

    @Test
    public void companiesShowTheirFourFields() {
        start();
        open(R.id.nav_unternehmen);
        // The first company entry is split at "@" into four parts: name, owner, a third part shown
        // in brackets after the owner, and the description.
        String[] first = main.getResources().getStringArray(R.array.unternehmen_alles)[0].split("@");
        View company = row((RecyclerView) main.findViewById(R.id.unternehmen_recyclerview), 0);

        assertEquals(first[0], text(company, R.id.unternehmen_rec_name));
        assertEquals(first[1] + " (" + first[2] + ")", text(company, R.id.unternehmen_rec_inhaber));
        assertEquals(first[3], text(company, R.id.unternehmen_rec_beschreibung));
    }

    @Test
    public void supportersAndCreditsLink() {
        start();
        open(R.id.nav_unterstützer);
        // The supporter count is fixed at 9, so adding or removing a supporter changes this check.
        assertEquals(9, ((RecyclerView) main.findViewById(R.id.unterstuetzer_rec)).getAdapter().getItemCount());

        open(R.id.nav_credits);
        main.findViewById(R.id.credits_website).performClick();
        Intent website = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        // Clicking the website entry must hand the browser the URL from the website string
        // resource as the intent's data.
        assertEquals(main.getString(R.string.website), website.getDataString());
    }
}
