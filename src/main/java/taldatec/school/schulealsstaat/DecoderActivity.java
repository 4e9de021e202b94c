/*
 * Scans QR codes with the camera, to log in as an existing user or to get a permission. onCreate
 * loads every user document behind a progress dialog, and handleResult ignores scans until that
 * load has succeeded. Scanned text is checked first for a Permission id and then for a loaded
 * user's document id. A user id saves that id and ends with success. A permission code creates a
 * pending User. With no saved user id it asks for a name and uploads a new document (getName then
 * uploadUser). Otherwise decide offers a new user or a permission update of the saved one. All
 * paths end through BaseClass.end.
 */
package taldatec.school.schulealsstaat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.zxing.Result;

import taldatec.school.schulealsstaat.Objects.User;
import taldatec.school.schulealsstaat.helper.Permission;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import static android.content.ContentValues.TAG;

public class DecoderActivity extends Activity
        implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;
    /**
     * Filled once by getUsers; getScannedUserIndex searches it.
     */
    private ArrayList<User> users = new ArrayList<>(); // Users from firebase
    /**
     * The pending user from the last permission scan, or the one picked by a user-id scan;
     * getName, update and uploadUser all read it.
     */
    private User user;
    /**
     * The saved user id from preferences, "" when none is saved; this decides between asking for a
     * name and decide().
     */
    private String userId;
    /**
     * Becomes true only after getUsers succeeds; scans before that, or after a failed load, are
     * turned away.
     */
    private boolean userLoaded;
    /**
     * Holds the most recently started progress dialog; callbacks check it for null before
     * dismissing.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Not cancelable, so the screen is blocked until getUsers dismisses the dialog.
        startProgressDialog("Benutzer werden geladen.");

        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        mScannerView.setFlash(true);
        mScannerView.setAutoFocus(true);
        setContentView(mScannerView);                // Set the scanner view as the content view
        // load returns "" when no user id is stored.
        userId = BaseClass.load(BaseClass.userId, this);

        getUsers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is registered again on every resume, before the camera starts; onPause stops
        // the camera.
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.v(TAG, rawResult.getText()); // Prints scan results
        Log.v(TAG, rawResult.getBarcodeFormat().toString()); // Prints the scan format (qrcode, pdf417 etc.)
        if (userLoaded) {
            Date today = Calendar.getInstance().getTime();
            String text = rawResult.getText();
            // The permission check comes first, so text that contains both a permission id and a
            // user id counts as a permission code.
            if (getContainedPermission(text) != null) {
                // The new User gets the scanned permission and the current time.
                user = new User(getContainedPermission(text), today);
            } else if (getScannedUserIndex(text) != -1) {
                user = users.get(getScannedUserIndex(text));
                Toast.makeText(getApplicationContext(), "Willkommen " + user.getName() + "!", Toast.LENGTH_LONG).show();
                // Stored under the key onCreate reads, so the next start of this screen knows the
                // user.
                BaseClass.save(user.getId(), BaseClass.userId, getApplicationContext());
                BaseClass.end(true, this);
                return;
            } else {
                Toast.makeText(getApplicationContext(), "Dies ist kein Zugangscode", Toast.LENGTH_LONG).show();
                user = null;
                // Neither match: the screen closes with RESULT_CANCELED, and user is null so
                // nothing below runs.
                BaseClass.end(false, this);
            }

            if (user != null) {
                Toast.makeText(getApplicationContext(), user.getPermission().toString(), Toast.LENGTH_LONG).show();
                // "" means no user is saved here, so a name is asked for at once and a new user is
                // created.
                if (userId.equals("")) {
                    getName();
                } else {
                    decide();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "Konnte nicht geladen werden! Bitte öffne dieses Fenster wieder, wenn du mit dem Internet verbunden bist!", Toast.LENGTH_LONG).show();
            // Restarts the preview so the same screen can scan again once the users are loaded.
            mScannerView.resumeCameraPreview(this);
        }
    }

    /**
     * Returns the first constant, in declaration order, whose getId() occurs anywhere in the text,
     * or null if none does.
     */
    public Permission getContainedPermission(String contained) {
        for (Permission per : Permission.values()) {
            if (contained.contains(per.getId())) {
                return per;
            }
        }

        return null;

    }

    /**
     * Returns the index of the first loaded user whose id occurs in the text, or -1.
     */
    private int getScannedUserIndex(String scannedUserId) {
        for (int i = 0; i < users.size(); i++) {
            if (scannedUserId.contains(users.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Unordered fetch of all users; a document that cannot be mapped is kept as an ERROR
     * placeholder with its real id.
     */
    private void getUsers() {
        MainActivity.db.collection("user")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (DocumentSnapshot document : task.getResult()) {
                                User user;
                                try {
                                    user = document.toObject(User.class);
                                } catch (RuntimeException e) {
                                    user = new User();
                                    user.setName("ERROR");
                                }
                                user.setId(document.getId());
                                //noinspection ConstantConditions
                                users.add(user);
                            }
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // Set after the list is complete, so handleResult never searches a
                            // partly filled list.
                            userLoaded = true;
                        } else {
                            Log.d(TAG, "Error getting documents: ", task.getException());
                            // The scanner shows, and a scan then says that the users could not be loaded.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                });
    }

    private void decide() {
        // Not cancelable: the user must pick a new user (getName), a permission change on the
        // saved user (update), or cancel, which ends with RESULT_CANCELED.
        new MaterialDialog.Builder(this)
                .title("Schwierige Entscheidung")
                .content("Willst du einen neuen Nutzer anlegen (dann kann man auf den alten vorerst nicht mehr zurückgreifen) oder deine Permission ändern?")
                .positiveText("neuer Nutzer")
                .cancelable(false)
                .icon(getResources().getDrawable(R.drawable.ic_user_dark))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        getName();
                    }
                })
                .negativeText("neue Permission")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        update();
                    }
                })
                .neutralText("abbrechen")
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        BaseClass.end(false, DecoderActivity.this);
                    }
                })
                .show();
    }

    private void update() {
        // Writes the scanned permission's toString() into the saved user's document. On failure
        // only a toast shows and the screen stays open.
        MainActivity.db.collection("user").document(userId)
                .update("permission", user.getPermission().toString())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(getApplicationContext(), "Die Permission wurde geändert!", Toast.LENGTH_LONG).show();
                        BaseClass.end(true, DecoderActivity.this);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(getApplicationContext(), "Die Permission konnte nicht geändert werden!", Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void getName() {
        // The dialog keeps the input between 2 and 25 characters and marks the counter red outside
        // that range. A submitted name goes onto the pending user before the upload starts.
        new MaterialDialog.Builder(this)
                .title("Bitte gib den Namen an, unter welchem deine Texte veröffentlicht werden sollen!")
                .content("Ohne Name funktioniert es nicht!")
                .icon(getResources().getDrawable(R.drawable.ic_user_dark))
                .inputRangeRes(BaseClass.USER_NAME_MIN_LENGHT, BaseClass.USER_NAME_MAX_LENGHT, R.color.red)
                .cancelable(false)
                .neutralText("abbrechen")
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        BaseClass.end(false, DecoderActivity.this);
                    }
                })
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input("name", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        startProgressDialog("Profil wird erzeugt");
                        user.setName(input.toString());
                        uploadUser();
                    }
                })
                .show();
    }

    private void uploadUser() {
        // add() creates a document with a generated id. That id is saved as this device's user id
        // before the screen ends with success; on failure the screen stays open.
        MainActivity.db.collection("user")
                .add(user)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), "Der Kontakt wurde erstellt!", Toast.LENGTH_LONG).show();
                        BaseClass.save(documentReference.getId(), BaseClass.userId, getApplicationContext());
                        BaseClass.end(true, DecoderActivity.this);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), "Der Kontakt konnte nicht erstellt werden!", Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void startProgressDialog(String message) {
        // Replaces the field, so later dismiss calls reach only the newest dialog;
        // setCancelable(false) keeps it until code dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Bitte warten!");
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

}
