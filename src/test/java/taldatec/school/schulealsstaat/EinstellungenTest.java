/*
 * Drives the settings screen, reached through the drawer, and the QR scanner activity, checking
 * what each permission level sees and what each action stores. Tests log in through AppTest.login,
 * seed questions, start MainActivity, click views and press dialog buttons. They then read results
 * back from BaseClass storage, from user documents, and from the question buttons in Fragen, which
 * show what the current login may do. A scanned code is either a permission's id, which leads to a
 * new account or a permission change, or a user document's id, which logs that user in.
 */
package taldatec.school.schulealsstaat;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import taldatec.school.schulealsstaat.Fragments.Fragen;
import taldatec.school.schulealsstaat.Objects.User;
import taldatec.school.schulealsstaat.helper.DesignColor;
import taldatec.school.schulealsstaat.helper.Permission;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EinstellungenTest extends AppTest {

    private View view(int id) {
        // The activity finds views inside whichever fragment is in the container at that moment.
        return main.findViewById(id);
    }

    private void openSettings() {
        start();
        open(R.id.nav_einstellungen);
    }

    private static User user(String id) {
        // Reads the stored document anew at each call, so assertions see what the app wrote.
        return MainActivity.db.collection("user").document(id).get().getResult().toObject(User.class);
    }

    @Test
    public void showsLinksAndStoresDataSavingAndDesign() {
        openSettings();
        assertEquals("Version: 1.0", ((TextView) view(R.id.set_version)).getText().toString());
        view(R.id.set_toPlayStore).performClick();
        // Each link button starts an activity whose data is its link's string resource, and
        // nextStarted takes one intent per check.
        assertEquals(Uri.parse(main.getString(R.string.only_playstore)), nextStarted(main).getData());
        view(R.id.set_dataSecurity).performClick();
        assertEquals(Uri.parse(main.getString(R.string.data_Security)), nextStarted(main).getData());
        view(R.id.set_help).performClick();
        assertEquals("Information zur Benutzung des Benutzerkontos!", ((MaterialDialog) dialog()).getTitleView().getText().toString());

        ((Switch) view(R.id.set_switch)).setChecked(true);
        // Switching data saving on stores the text "true" at once, with no save step.
        assertEquals("true", BaseClass.load(BaseClass.SETTING_DATENSPARMODUS, main));

        ((Spinner) view(R.id.set_spinner_design)).setSelection(DesignColor.ROT.ordinal());
        // Spinner selection callbacks are posted, so idle lets the design be applied before the
        // colours are read.
        idle();
        assertEquals(DesignColor.ROT.getColorPrimary(), ((ColorDrawable) MainActivity.toolbar.getBackground()).getColor());
        ViewGroup window = (ViewGroup) main.getWindow().getDecorView();
        // The decor view's last child is read as the status bar background, which must take the
        // design's dark colour.
        View statusBar = window.getChildAt(window.getChildCount() - 1);
        assertEquals(DesignColor.ROT.getColorPrimaryDark(), ((ColorDrawable) statusBar.getBackground()).getColor());
        // Restarting checks that the design is stored and applied again on creation, not only in
        // the running screen.
        start();
        assertEquals(DesignColor.ROT.getColorPrimary(), ((ColorDrawable) MainActivity.toolbar.getBackground()).getColor());
    }

    /** A question in Fragen, seen as whoever is logged in now: its delete and edit buttons shown or not. */
    private void assertQuestionButtons(int delete, int edit) {
        // Reopening Fragen builds its rows for the current login. Row 0 is the one question each
        // caller adds.
        open(R.id.nav_fragen);
        View question = row((RecyclerView) view(R.id.fragen_rec), 0);
        assertEquals(delete, question.findViewById(R.id.fragen_rec_delete).getVisibility());
        assertEquals(edit, question.findViewById(R.id.fragen_rec_edit).getVisibility());
    }

    @Test
    public void accountCardChangesNameAndLogsOff() {
        String me = login(Permission.HIGHEST_ADMIN);
        addQuestion("Frage?", new Date(), false);
        start();
        // Both buttons are shown before logging off, so the later GONE check shows that logging
        // off took them away.
        assertQuestionButtons(View.VISIBLE, View.VISIBLE);
        open(R.id.nav_einstellungen);
        assertEquals(View.VISIBLE, view(R.id.set_cardview).getVisibility());
        assertEquals("Anna", ((TextView) view(R.id.set_name)).getText().toString());
        assertEquals("HIGHEST_ADMIN", ((TextView) view(R.id.set_permission)).getText().toString());

        view(R.id.set_change_name).performClick();
        MaterialDialog name = (MaterialDialog) dialog();
        name.getInputEditText().setText("B");
        // A one-letter name keeps the confirm button disabled, while "Berta" enables it.
        assertFalse(name.getActionButton(DialogAction.POSITIVE).isEnabled());
        name.getInputEditText().setText("Berta");
        name.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals("Berta", user(me).getName());

        view(R.id.set_log_off).performClick();
        ((MaterialDialog) dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // After logging off is confirmed, each of these account and admin controls is hidden.
        for (int control : new int[]{R.id.set_cardview, R.id.set_change_name, R.id.set_log_off, R.id.set_admin_line,
                R.id.set_admin_title, R.id.set_admin_user, R.id.set_show_qrcode, R.id.set_write_question_without_permission}) {
            assertEquals(View.GONE, view(control).getVisibility());
        }
        assertEquals("", BaseClass.load(BaseClass.userId, main));
        assertQuestionButtons(View.GONE, View.GONE);
        // Logged off, with writing_without_permission off as resetApp leaves it, the add-question
        // button is hidden too.
        assertEquals(View.GONE, view(R.id.fragen_fab).getVisibility());
    }

    @Test
    public void grantingTheCameraOpensTheScannerWhoseCodeMakesAUser() {
        login(Permission.ADMIN);
        addQuestion("Frage?", new Date(), false);
        start();
        assertQuestionButtons(View.VISIBLE, View.VISIBLE);
        open(R.id.nav_einstellungen);
        view(R.id.set_qr).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        // The permission is granted in the shadow before onRequestPermissionsResult is called, so
        // any later check by the app agrees with the result passed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The scanner is started for a result, which the test hands back to main further on.
        ShadowActivity.IntentForResult scanner = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DecoderActivity.class.getName(), scanner.intent.getComponent().getClassName());

        // Anna is logged in, so a permission code first offers a choice; the positive button goes
        // on to the name dialog for a new account.
        DecoderActivity decoder = scan(Permission.WRITER.getId());
        ((MaterialDialog) dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog name = (MaterialDialog) dialog();
        name.getInputEditText().setText("Carla");
        name.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // The device is now logged in as Carla, since her new id replaced Anna's.
        String carla = BaseClass.load(BaseClass.userId, decoder);
        assertEquals(Permission.WRITER, user(carla).getPermission());
        // Hands the scanner's result code back to MainActivity, as returning from the scanner
        // does, so settings show Carla.
        shadowOf(main).receiveResult(scanner.intent, shadowOf(decoder).getResultCode(), null);
        idle();
        assertEquals("Carla", ((TextView) view(R.id.set_name)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.set_change_name).getVisibility());
        assertEquals(View.GONE, view(R.id.set_show_qrcode).getVisibility());
        // A WRITER may edit questions but not delete them.
        assertQuestionButtons(View.GONE, View.VISIBLE);
    }

    private static DecoderActivity scan(String text) {
        DecoderActivity decoder = launch(DecoderActivity.class, new Intent());
        // Calls handleResult directly with a Result that carries only text and format, so no
        // camera is involved.
        decoder.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        idle();
        return decoder;
    }

    @Test
    public void scannedCodesChangeThePermissionOrLogIn() {
        String anna = login(Permission.WRITER);
        // The negative choice raises the logged-in user's own permission instead of making a user,
        // then finishes the scanner.
        DecoderActivity decoder = scan(Permission.ADMIN.getId());
        ((MaterialDialog) dialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        assertEquals(Permission.ADMIN, user(anna).getPermission());
        assertTrue(decoder.isFinishing());

        String dora = addUser("Dora", Permission.NONE, new Date());
        // A user document id logs that user in at once: no dialog, a welcome toast and RESULT_OK.
        decoder = scan(dora);
        assertFalse(dialog().isShowing());
        assertEquals(dora, BaseClass.load(BaseClass.userId, decoder));
        assertTrue(ShadowToast.showedToast("Willkommen Dora!"));
        assertEquals(Activity.RESULT_OK, shadowOf(decoder).getResultCode());

        // Text that is neither a permission id nor a user id gives a toast and RESULT_CANCELED,
        // and the login stays as it was.
        decoder = scan("irgendetwas");
        assertEquals("Dies ist kein Zugangscode", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(decoder).getResultCode());
        assertEquals(dora, BaseClass.load(BaseClass.userId, decoder));
    }

    /**
     * The shadows replace queries and collection references with ones governed by the names in
     * RefusingServer.refused.
     */
    @Test
    @Config(shadows = {RefusingServer.ShadowQuery.class, RefusingServer.ShadowCollectionReference.class})
    public void theScannerEndsItsDialogsWhenTheServerRefuses() {
        // With "user" refused from launch on, loading fails: the dialog closes and an error toast
        // shows.
        RefusingServer.refused.add("user");
        scan(Permission.WRITER.getId());
        assertFalse(dialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Konnte nicht geladen werden!"));

        // Here users load at launch and the refusal starts before handleResult. The name dialog
        // still opens, and only creating the user document fails.
        RefusingServer.refused.clear();
        DecoderActivity decoder = launch(DecoderActivity.class, new Intent());
        RefusingServer.refused.add("user");
        decoder.handleResult(new Result(Permission.WRITER.getId(), null, null, BarcodeFormat.QR_CODE));
        MaterialDialog name = (MaterialDialog) dialog();
        name.getInputEditText().setText("Carla");
        name.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertFalse(dialog().isShowing());
        assertEquals("Der Kontakt konnte nicht erstellt werden!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMissingQuestionSettingCountsAsOff() {
        // A null field plays the missing setting: the switch is shown unchecked, yet a
        // HIGHEST_ADMIN still gets the add button in Fragen.
        MainActivity.db.collection("settings").document("questions").update(Fragen.QUESTION_SAFE_CHECK, null);
        login(Permission.HIGHEST_ADMIN);
        openSettings();
        Switch questions = (Switch) view(R.id.set_write_question_without_permission);
        assertEquals(View.VISIBLE, questions.getVisibility());
        assertFalse(questions.isChecked());

        open(R.id.nav_fragen);
        assertEquals(View.VISIBLE, view(R.id.fragen_fab).getVisibility());
    }

    /** The text of the QR code that the latest dialog shows. */
    private static String qrCode(Dialog dialog) throws Exception {
        ViewGroup content = dialog.getWindow().getDecorView().findViewById(android.R.id.content);
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) content.getChildAt(0)).getDrawable()).getBitmap();
        // getPixels copies ARGB ints row by row with a stride of the width, the layout
        // RGBLuminanceSource reads.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns luminance into black and white for QRCodeReader. decode throws
        // when it finds no code, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void adminShowsTheWriterCode() throws Exception {
        login(Permission.ADMIN);
        openSettings();
        assertEquals(View.VISIBLE, view(R.id.set_admin_title).getVisibility());
        // An ADMIN gets the admin title and the QR button, but not user management or the question
        // switch.
        assertEquals(View.GONE, view(R.id.set_admin_user).getVisibility());
        assertEquals(View.GONE, view(R.id.set_write_question_without_permission).getVisibility());

        view(R.id.set_show_qrcode).performClick();
        // An ADMIN's code is the WRITER permission id, so scanning it makes writers.
        assertEquals(Permission.WRITER.getId(), qrCode(dialog()));
    }

    @Test
    public void highestAdminManagesUsersAndTheQuestionSetting() throws Exception {
        String boss = login(Permission.HIGHEST_ADMIN);
        // Ben is created one second after Anna; the list must show Anna in row 0 and Ben in row 1.
        String ben = addUser("Ben", Permission.NONE, new Date(System.currentTimeMillis() + 1000));
        openSettings();
        Switch questions = (Switch) view(R.id.set_write_question_without_permission);
        assertEquals(View.VISIBLE, questions.getVisibility());
        questions.setChecked(true);
        idle();
        assertTrue(MainActivity.db.collection("settings").document("questions").get().getResult().getBoolean("writing_without_permission"));

        view(R.id.set_admin_user).performClick();
        AdminUserActivity admin = launch(AdminUserActivity.class, nextStarted(main));
        RecyclerView users = admin.findViewById(R.id.admin_recyclerview);
        assertEquals("Anna", ((TextView) row(users, 0).findViewById(R.id.user_admin_rec_name)).getText().toString());
        assertEquals("Ben", ((TextView) row(users, 1).findViewById(R.id.user_admin_rec_name)).getText().toString());

        ((Spinner) row(users, 1).findViewById(R.id.user_admin_rec_spinner)).setSelection(Permission.WRITER.ordinal());
        idle();
        assertEquals(Permission.WRITER, user(ben).getPermission());
        assertEquals(Permission.HIGHEST_ADMIN, user(boss).getPermission());

        row(users, 1).performClick();
        // Tapping a user row shows that user's document id as a QR code, which logs that user in
        // when scanned.
        assertEquals(ben, qrCode(dialog()));
    }
}
