/*
 * Robolectric tests of the questions screen that seed the questions collection, open the screen
 * through the drawer and then drive rows, the ask button and the material dialogs as a user would,
 * checking the database and rendered rows afterwards. ask only fills and confirms a dialog that is
 * already showing, so it must follow a tap on the ask button. The settings document, the stored
 * login and MainActivity.fragen_permission are set before the screen opens or the button is
 * tapped, because they decide what the screen offers.
 */
package taldatec.school.schulealsstaat;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import taldatec.school.schulealsstaat.Fragments.Fragen;
import taldatec.school.schulealsstaat.Objects.Fragen_Objekt;
import taldatec.school.schulealsstaat.helper.Permission;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FragenTest extends AppTest {
    /**
     * One day in milliseconds, 86 400 000; the long literal makes the product a long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * mayAsk compares the open dialog's title with this text character for character, so it must
     * match the app's limit message exactly.
     */
    private static final String LIMIT_TITLE = "Die Anzahl der Fragen, die du in einer gewissen Zeitspanne stellen kannst, ist aus Sicherheitsgründen limitiert!";

    private static void allowQuestionsWithoutPermission(boolean allowed) {
        // With true, a user without a permission also gets the ask button.
        MainActivity.db.collection("settings").document("questions").update(Fragen.QUESTION_SAFE_CHECK, allowed);
    }

    private RecyclerView list() {
        return main.findViewById(R.id.fragen_rec);
    }

    private String question(int position) {
        return ((TextView) row(list(), position).findViewById(R.id.fragen_rec_question)).getText().toString();
    }

    private static int count(String collection) {
        int count = 0;
        // getResult is read without waiting, so the query task must already be complete here;
        // otherwise the Tasks API throws.
        for (QueryDocumentSnapshot ignored : MainActivity.db.collection(collection).get().getResult()) count++;
        return count;
    }

    private void openFragen() {
        start();
        open(R.id.nav_fragen);
    }

    /** Asks a question in the open dialog. */
    private static void ask(String question) {
        // Whatever dialog is current is cast, and idle lets the write and the refreshed list
        // settle before the caller checks them.
        MaterialDialog ask = (MaterialDialog) dialog();
        ask.getInputEditText().setText(question);
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    @Test
    public void listsQuestionsPinnedFirstThenNewestAndAsksOne() {
        // The dates are chosen so plain newest-first would give Neu, Angepinnt, Alt; the expected
        // order shows that the pin outranks the date.
        Date now = new Date();
        addQuestion("Alt?", new Date(now.getTime() - 2 * DAY), false);
        addQuestion("Angepinnt?", new Date(now.getTime() - DAY), true);
        addQuestion("Neu?", now, false);
        allowQuestionsWithoutPermission(true);
        openFragen();

        assertEquals("Angepinnt?", question(0));
        assertEquals("Neu?", question(1));
        assertEquals("Alt?", question(2));
        View answer = row(list(), 1).findViewById(R.id.fragen_rec_answer);
        row(list(), 1).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());

        View fab = main.findViewById(R.id.fragen_fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        MaterialDialog ask = (MaterialDialog) dialog();
        ask.getInputEditText().setText("Wie?");
        // The four-character Wie? leaves the send button disabled, while the longer question below
        // goes through.
        assertFalse(ask.getActionButton(DialogAction.POSITIVE).isEnabled());
        ask("Wann ist Wahl?");

        // Three seeded questions plus the one just asked; it sits below the pinned one and above
        // the older ones.
        assertEquals(4, count("questions"));
        assertEquals("Wann ist Wahl?", question(1));
    }

    @Test
    @Config(shadows = {RefusingServer.ShadowQuery.class, RefusingServer.ShadowCollectionReference.class})
    public void aRefusedLoadEndsTheDialogAndAPullLoadsAgain() {
        addQuestion("Frage?", new Date(), false);
        // Under these shadows, loads of the collections named in refused fail; the loading dialog
        // must still close.
        RefusingServer.refused.add("questions");
        start();
        SwipeRefreshLayout.OnRefreshListener fragen = (SwipeRefreshLayout.OnRefreshListener) open(R.id.nav_fragen);
        assertFalse(dialog().isShowing());

        RefusingServer.refused.clear();
        fragen.onRefresh();
        idle();
        assertEquals("Frage?", question(0));
    }

    @Test
    public void aStoredUserWhoIsGoneStillSeesTheQuestions() {
        addQuestion("Frage?", new Date(), false);
        // login returns the stored user's id; deleting that document leaves a login whose user no
        // longer exists.
        MainActivity.db.collection("user").document(login(Permission.WRITER)).delete();
        openFragen();

        assertFalse(dialog().isShowing());
        assertEquals("Frage?", question(0));
    }

    @Test
    public void askingNeedsAPermissionOrTheSetting() {
        openFragen();
        assertEquals(View.GONE, main.findViewById(R.id.fragen_fab).getVisibility());

        login(Permission.WRITER);
        openFragen();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragen_fab).getVisibility());
    }

    /** Taps the ask button with the counter of a day; true when the question may be asked. */
    private boolean mayAsk(String counter, Date firstDay) {
        // Counter and first date are stored as strings before the tap; the answer is read from the
        // title of whichever dialog opens.
        BaseClass.save(counter, "QUESTION_COUNTER", RuntimeEnvironment.getApplication());
        BaseClass.save(firstDay.toString(), "QUESTION_FIRST_DATE", RuntimeEnvironment.getApplication());
        main.findViewById(R.id.fragen_fab).performClick();
        return !((MaterialDialog) dialog()).getTitleView().getText().toString().equals(LIMIT_TITLE);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void questionsAreLimitedPerDay() {
        allowQuestionsWithoutPermission(true);
        openFragen();
        Date today = new Date();
        Date twoDaysAgo = new Date(today.getTime() - 2 * DAY);

        // Without a permission, a counter of 3 still asks and 4 is refused; a first date two days
        // back starts a new window and resets the counter to 0.
        assertTrue(mayAsk("3", today));
        assertFalse(mayAsk("4", today));
        assertTrue(mayAsk("4", twoDaysAgo));
        assertEquals("0", BaseClass.load("QUESTION_COUNTER", RuntimeEnvironment.getApplication()));

        // A writer is stopped at 12, while the highest admin still asks at 100.
        MainActivity.fragen_permission = Permission.WRITER;
        assertTrue(mayAsk("11", today));
        assertFalse(mayAsk("12", today));
        MainActivity.fragen_permission = Permission.HIGHEST_ADMIN;
        assertTrue(mayAsk("100", today));
        // With an old first date the counter resets to 0, and asking once leaves it at 1.
        assertTrue(mayAsk("100", twoDaysAgo));
        ask("Wann ist Wahl?");
        assertEquals("1", BaseClass.load("QUESTION_COUNTER", RuntimeEnvironment.getApplication()));
    }

    private View button(int position, int id) {
        return row(list(), position).findViewById(id);
    }

    @Test
    public void adminAnswersPinsAndDeletesQuestions() {
        Date now = new Date();
        String first = addQuestion("Erste?", new Date(now.getTime() - DAY), false);
        addQuestion("Zweite?", now, false);
        login(Permission.ADMIN);
        openFragen();

        // Erste? is a day older, so it is row 1 before pinning; its answer is checked in the
        // document by its id.
        button(1, R.id.fragen_rec_edit).performClick();
        MaterialDialog answer = (MaterialDialog) dialog();
        answer.getInputEditText().setText("Am Montag.");
        answer.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals("Am Montag.", MainActivity.db.collection("questions").document(first).get().getResult()
                .toObject(Fragen_Objekt.class).getAnswer());

        button(1, R.id.fragen_rec_pin).performClick();
        idle();
        assertEquals("Erste?", question(0));

        // After the pin Erste? is row 0, so this deletes it once the dialog is confirmed.
        button(0, R.id.fragen_rec_delete).performClick();
        ((MaterialDialog) dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertFalse(MainActivity.db.collection("questions").document(first).get().getResult().exists());
        assertEquals(1, list().getAdapter().getItemCount());
    }

    @Test
    public void writersMayOnlyAnswer() {
        addQuestion("Frage?", new Date(), false);
        login(Permission.WRITER);
        openFragen();

        assertEquals(View.VISIBLE, button(0, R.id.fragen_rec_edit).getVisibility());
        assertEquals(View.GONE, button(0, R.id.fragen_rec_delete).getVisibility());
        assertEquals(View.GONE, button(0, R.id.fragen_rec_pin).getVisibility());
    }
}
