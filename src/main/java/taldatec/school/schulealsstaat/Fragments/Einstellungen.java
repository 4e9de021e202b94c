/*
 * Settings screen that shows the app version, a data-saver switch, a design color picker and, for
 * the account whose id BaseClass has stored, a card with name and permission plus controls that
 * depend on that permission. onViewCreated first calls initialize, which binds views, tints them
 * with the static MainActivity.colorSetting and attaches listeners, then getData, which reads the
 * Firestore user document and decides which account and admin controls become visible. Gaining an
 * account goes through the camera permission, DecoderActivity and onActivityResult, which hides
 * the old controls and reloads with the newly stored id. Logging off clears the stored id and
 * hides the same controls again. Much of the state is static in MainActivity (db, context,
 * colorSetting, toolbar, navigationView), so changes here act app-wide.
 */
package taldatec.school.schulealsstaat.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;

import taldatec.school.schulealsstaat.AdminUserActivity;
import taldatec.school.schulealsstaat.BaseClass;
import taldatec.school.schulealsstaat.DecoderActivity;
import taldatec.school.schulealsstaat.MainActivity;
import taldatec.school.schulealsstaat.Objects.User;
import taldatec.school.schulealsstaat.R;
import taldatec.school.schulealsstaat.helper.DesignColor;
import taldatec.school.schulealsstaat.helper.Permission;

public class Einstellungen extends Fragment {
    /**
     * Request codes tell the camera permission request and the two started activities apart; only
     * REQUEST_CODE and REQUEST_DECODER are checked in the callbacks below.
     */
    private static final int REQUEST_CODE = 5342;
    private static final int REQUEST_ADMIN_USER= 3432;
    private static final int REQUEST_DECODER = 4345;



    /**
     * Set in onViewCreated; findViewById_ and therefore every binding in initialize depend on it.
     */
    View view;
    public final View findViewById_(@IdRes int id){
        return view.findViewById(id);
    }

    Button btn_log_off, btn_change_name, btn_toPlayStore, btn_qr, btn_dataSecurity;
    Button btn_admin_user;
    Button admin_show_qr_code;
    Switch admin_question_without_permission;
    CardView cardView;
    TextView tv_version, tv_name, tv_permision;
    Switch data;
    ImageButton btn_help;
    Spinner spinner_design;
    View admin_user_line;
    TextView tv_admin_user_title;

    /**
     * Read from BaseClass storage in initialize and again after a successful scan; null or empty
     * means no account, and getData then loads nothing.
     */
    private String userId;
    /**
     * Filled by getData's success callback; outputUserData and the permission checks read it.
     */
    private User user;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_einstellungen, container, false);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        MainActivity.FRAGMENT = taldatec.school.schulealsstaat.helper.Fragment.EINSTELLUNGEN;

        // initialize must run first, since getData's callback writes to views that initialize
        // binds.
        initialize();
        getData();

    }

    private void initialize() {
        // After a log off this is the empty string saved there, which getData treats as no
        // account.
        userId = BaseClass.load(BaseClass.userId,getContext());

        tv_version = (TextView) findViewById_(R.id.set_version);
        btn_toPlayStore = (Button) findViewById_(R.id.set_toPlayStore);
        btn_qr = (Button) findViewById_(R.id.set_qr);
        btn_help = (ImageButton) findViewById_(R.id.set_help);
        btn_change_name = (Button) findViewById_(R.id.set_change_name);
        btn_log_off = (Button) findViewById_(R.id.set_log_off);
        tv_name = (TextView) findViewById_(R.id.set_name);
        tv_permision = (TextView) findViewById_(R.id.set_permission);

        cardView = (CardView) findViewById_(R.id.set_cardview);

        data = (Switch) findViewById_(R.id.set_switch);
        btn_dataSecurity = (Button) findViewById_(R.id.set_dataSecurity);
        btn_admin_user = (Button) findViewById_(R.id.set_admin_user);
        tv_admin_user_title = (TextView) findViewById_(R.id.set_admin_title);
        admin_user_line = findViewById_(R.id.set_admin_line);
        admin_question_without_permission = (Switch) findViewById_(R.id.set_write_question_without_permission);
        admin_show_qr_code = (Button) findViewById_(R.id.set_show_qrcode);
        spinner_design = (Spinner) findViewById_(R.id.set_spinner_design);

        // Each tinted control takes the accent color current when the view is created; choosing
        // another color in the spinner later does not recolor these controls.
        btn_toPlayStore.setTextColor(MainActivity.colorSetting.getColorAccent());
        btn_qr.setTextColor(MainActivity.colorSetting.getColorAccent());
        btn_change_name.setTextColor(MainActivity.colorSetting.getColorAccent());
        btn_log_off.setTextColor(MainActivity.colorSetting.getColorAccent());
        // MULTIPLY blends the accent color into the existing thumb drawable instead of replacing
        // it.
        data.getThumbDrawable().setColorFilter(MainActivity.colorSetting.getColorAccent(), PorterDuff.Mode.MULTIPLY);
        btn_dataSecurity.setTextColor(MainActivity.colorSetting.getColorAccent());
        btn_admin_user.setTextColor(MainActivity.colorSetting.getColorAccent());
        admin_show_qr_code.setTextColor(MainActivity.colorSetting.getColorAccent());
        admin_question_without_permission.getThumbDrawable().setColorFilter(MainActivity.colorSetting.getColorAccent(), PorterDuff.Mode.MULTIPLY);

        try {
            // Flag 0 asks only for basic package info; any failure here shows "-" as the version.
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            tv_version.setText("Version: " + packageInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
            tv_version.setText("-");
        }
        //google play
        btn_toPlayStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStore();
            }
        });
        btn_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission, the request is made and this click ends; the scan
                // starts in onRequestPermissionsResult, which gets the answer because the
                // fragment itself asks.
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {

                    requestPermissions(
                            new String[]{Manifest.permission.CAMERA},
                            REQUEST_CODE);

                } else {
                    // With the permission already granted the scan starts at once, without the
                    // network check that onRequestPermissionsResult performs.
                    startQRScan();
                }
            }
        });
        btn_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Information dialog whose only button dismisses it.
                new MaterialDialog.Builder(getContext())
                        .title("Information zur Benutzung des Benutzerkontos!")
                        .content("Hier kann man, durch den Scan eines QR-Codes, den das Organisationskommitee verwaltet, Rechte erlangen, um in der App Inhalte zu veröffentlichen! " +
                                "Wenn du selbst z.B. News schreiben willst, so wende dich an das Kommitee (am Besten an: Anna, Jonas oder Lena). " +
                                "Wir freuen uns immer über Leute, die das Projekt aus ihrer Perspektive (positiv oder auch negativ) darstellen können. ")
                        .icon(getResources().getDrawable(R.drawable.ic_info_dark))
                        .neutralText("ok")
                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
        btn_change_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(getContext())
                        .title("Namen ändern!")
                        .content("Bitte gib deinen neuen Namen an!")
                        .icon(getResources().getDrawable(R.drawable.ic_user_dark))
                        .inputRangeRes(BaseClass.USER_NAME_MIN_LENGHT, BaseClass.USER_NAME_MAX_LENGHT, R.color.red)
                        .cancelable(true)
                        .neutralText("abbrechen")
                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .input("Name", "", new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                // updateName writes asynchronously; getData then issues a fresh
                                // read of the user document to refresh the card.
                                updateName(input.toString());
                                getData();
                            }
                        }).show();
            }
        });
        btn_log_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(getContext())
                        .title("Bist du dir sicher, dass du dich abmelden willst?")
                        .content("Dadurch verlierst du deine Rechte, welche du durch den Scan erworben hast!")

                        .icon(getResources().getDrawable(R.drawable.ic_warning_dark))
                        .cancelable(true)
                        .neutralText("abbrechen")
                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .positiveText("ja, abmelden")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The empty string makes getData skip loading on every later
                                // visit, so the account stays logged out.
                                BaseClass.save("",BaseClass.userId, getContext());
                                Toast.makeText(getContext(), "abgemeldet", Toast.LENGTH_LONG).show();
                                // Hides the account's controls and drops its rights; the stored id
                                // was already cleared above.
                                logOff();
                            }
                        }).show();
            }
        });
        // The setting is stored as text; parseBoolean turns anything other than "true", null
        // included, into false. It is applied before the listener is attached, so restoring it
        // does not save it again.
        data.setChecked(Boolean.parseBoolean(BaseClass.load(BaseClass.SETTING_DATENSPARMODUS, MainActivity.context)));

        data.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean onSwitch) {
                // Saves the same text form that parseBoolean reads back above.
                if (b.isChecked()) {
                    BaseClass.save("true",BaseClass.SETTING_DATENSPARMODUS,MainActivity.context);
                } else {
                    BaseClass.save("false",BaseClass.SETTING_DATENSPARMODUS,MainActivity.context);
                }
            }
        });
        btn_dataSecurity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDataSecurity();
            }
        });
        btn_admin_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAdminUserActivity();
            }
        });
        admin_show_qr_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a QR code built by BaseClass from the id of Permission.WRITER.
                BaseClass.showImage(getContext(),BaseClass.getQRCode(Permission.WRITER.getId()));
            }
        });

        //Spinner

        DesignColor[] colors = DesignColor.values();
        // Labels are the enum constant names in declaration order, so a spinner position maps
        // straight back to colors[position]. i_chosen is the index of the active color, or 0 if
        // none matches.
        String[] items = new String[colors.length];
        int i_chosen = 0;
        int i = 0;
        for (i=0; i<items.length; i++){
            items[i] = colors[i].name();
            if (MainActivity.colorSetting==colors[i]) {
                i_chosen = i;
            }
            // The rename happens after the comparison and changes only the displayed label; the
            // listener still saves colors[position].name().
            if (items[i].equals("GRUEN")){
                items[i] = "GRÜN";
            }
        }

        spinner_design.setAdapter(new ArrayAdapter<>(MainActivity.context, android.R.layout.simple_spinner_dropdown_item, items));
        // Preselects the active color so the spinner opens on the current design.
        spinner_design.setSelection(i_chosen);
        spinner_design.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A selection updates the static color, saves it by enum name under
                // SETTING_INDIVIDUELL, and recolors the navigation menu, the notification color
                // and the toolbar at once.
                MainActivity.colorSetting = colors[position];
                BaseClass.save(colors[position].name(),BaseClass.SETTING_INDIVIDUELL,getContext());
                BaseClass.setNavMenuItemThemeColors(MainActivity.navigationView,MainActivity.colorSetting.getColorPrimary());
                BaseClass.setNotificationColor(getActivity(),MainActivity.colorSetting.getColorPrimaryDark());
                MainActivity.toolbar.setBackgroundColor(MainActivity.colorSetting.getColorPrimary());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Writes the boolean under the field named by Fragen.QUESTION_SAFE_CHECK in settings/questions
     * and shows a toast for success or failure. Firestore's update fails if that document does not
     * exist.
     */
    private void updateSetting(boolean b){
        MainActivity.db.collection("settings").document("questions").update(Fragen.QUESTION_SAFE_CHECK,b).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Toast.makeText(MainActivity.context, task.isSuccessful() ? "Die Einstellung wurde geändert!"
                        : "Die Einstellung konnte nicht geändert werden!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Highest admins get the admin-user button as well; both admin levels get the title, the
     * divider line and the QR code button.
     */
    private void makeHighestAdminElementsVisible(){
        btn_admin_user.setVisibility(View.VISIBLE);
        tv_admin_user_title.setVisibility(View.VISIBLE);
        admin_user_line.setVisibility(View.VISIBLE);
        admin_show_qr_code.setVisibility(View.VISIBLE);
    }
    private void makeAdminElementsVisible(){
        tv_admin_user_title.setVisibility(View.VISIBLE);
        admin_user_line.setVisibility(View.VISIBLE);
        admin_show_qr_code.setVisibility(View.VISIBLE);
    }
    private void loadAdminSettings(){
        // Called only for HIGHEST_ADMIN from getData, so only they see and change this switch.
        MainActivity.db.collection("settings").document("questions").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                // Without the stored value the switch stays hidden.
                if (!task.isSuccessful()) return;
                admin_question_without_permission.setVisibility(View.VISIBLE);
                // The stored value is applied before the listener is attached, so loading it does
                // not write it back. A missing value counts as off.
                if (Boolean.TRUE.equals(task.getResult().getBoolean(Fragen.QUESTION_SAFE_CHECK)))
                    admin_question_without_permission.setChecked(true);
                else admin_question_without_permission.setChecked(false);
                admin_question_without_permission.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton b, boolean onSwitch) {
                        updateSetting(b.isChecked());
                    }
                });
            }
        });
    }
    /**
     * Opens the admin user screen only when BaseClass reports a working network; otherwise the
     * no-connection dialog appears.
     */
    private void openAdminUserActivity(){
        if (BaseClass.isNetworkOk(getContext())) {
            Intent intent = new Intent(getContext(), AdminUserActivity.class);
            startActivityForResult(intent, REQUEST_ADMIN_USER);
        } else showNoInternetConnectionDialog();
    }
    /**
     * Opens the data protection address from the string resources in an external viewer.
     */
    private void openDataSecurity() {
        Uri uri = Uri.parse(getString(R.string.data_Security));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
    /**
     * Opens the store address from the string resources in an external viewer.
     */
    private void openPlayStore() {
        Uri uri = Uri.parse(getString(R.string.only_playstore));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Built on the static MainActivity.context rather than this fragment's context; the dialog has
     * only a neutral button.
     */
    private void showNoInternetConnectionDialog() {
        new MaterialDialog
                .Builder(MainActivity.context)
                .title("Du hast keine Internetverbindung")
                .content("Bitte ändere das, um fortfahren zu können!")
                .neutralText("ok")
                .icon(getResources().getDrawable(R.drawable.ic_info_dark)).show();
    }
    private void getData() {
        // With no stored id nothing is loaded and the account and admin controls keep their layout
        // visibility. Only success is handled, so a failed read shows nothing.
        if (userId != null && !userId.isEmpty()) {
            MainActivity.db.collection("user").document(userId).get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            try {
                                // toObject maps the document's fields onto User. A missing
                                // document yields null, and the resulting NullPointerException in
                                // outputUserData is caught below and shown as the error toast.
                                user = documentSnapshot.toObject(User.class);
                                outputUserData();
                                // Permissions are compared by enum identity; any level other than
                                // HIGHEST_ADMIN or ADMIN shows only the account card.
                                if (user.getPermission() == Permission.HIGHEST_ADMIN) {
                                    makeHighestAdminElementsVisible();
                                    loadAdminSettings();
                                }
                                else if (user.getPermission() == Permission.ADMIN)
                                    makeAdminElementsVisible();

                            } catch (RuntimeException e) {
                                Toast.makeText(getContext(), "Fehler beim Freischalten der Permission", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }

    }
    /**
     * Hides the account card and every control that a permission shows, and drops the permission
     * that Fragen keeps, so that Fragen loads the one of whoever is logged in next.
     */
    private void logOff(){
        cardView.setVisibility(View.GONE);
        btn_change_name.setVisibility(View.GONE);
        btn_log_off.setVisibility(View.GONE);
        btn_admin_user.setVisibility(View.GONE);
        tv_admin_user_title.setVisibility(View.GONE);
        admin_user_line.setVisibility(View.GONE);
        admin_show_qr_code.setVisibility(View.GONE);
        admin_question_without_permission.setVisibility(View.GONE);
        MainActivity.fragen_permission = null;
    }
    private void outputUserData(){
        cardView.setVisibility(View.VISIBLE);
        // Renaming is offered only to users with a permission other than NONE, while logging off
        // is always offered once a user has loaded.
        if (user.getPermission()!= Permission.NONE) btn_change_name.setVisibility(View.VISIBLE);
        btn_log_off.setVisibility(View.VISIBLE);
        tv_name.setText(user.getName());
        // The permission label is the enum's toString.
        tv_permision.setText(user.getPermission().toString());
    }
    private void updateName(String name) {
        // Changes only the name field of the current user's document; both outcomes end in a
        // toast.
        MainActivity.db.collection("user").document(userId).update("name", name).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Toast.makeText(getContext(), "Der Name wurde geändert", Toast.LENGTH_LONG).show();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(getContext(), "Der Name konnte nicht geändert!", Toast.LENGTH_LONG).show();
            }
        });

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, an empty result from an interrupted request or any other request code ends in
        // the camera toast. A grant still needs a working network before the scan starts.
        if (requestCode == REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (BaseClass.isNetworkOk(getContext())) startQRScan();
            else showNoInternetConnectionDialog();

        } else {
            Toast.makeText(getActivity(), "Ohne Zugriff auf die Kamera kann keine neue Zugangsberechtigung ermöglicht werden!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The scanner's result comes back to onActivityResult under REQUEST_DECODER.
     */
    private void startQRScan(){
        Intent i = new Intent(getContext(), DecoderActivity.class);
        startActivityForResult(i, REQUEST_DECODER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan or any other request code, REQUEST_ADMIN_USER included, changes nothing
        // here.
        super.onActivityResult(requestCode, resultCode, data);

        // The returned intent is not read; a successful scan is reflected by hiding the previous
        // user's controls and reloading the user document of the id the scan stored.
        if (requestCode == REQUEST_DECODER && resultCode == Activity.RESULT_OK){
            logOff();
            userId = BaseClass.load(BaseClass.userId,getContext());
            getData();
        }
    }
}
