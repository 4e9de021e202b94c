/*
 * Shows one news article and lets a user with the right to edit change it, replace or remove its
 * picture, delete it, or share it. The article comes from the starting Intent as a News_Objekt,
 * and both the read-only views and the edit fields are filled from that one object. The Firestore
 * "news" document and the Firebase Storage picture are changed in the background while the object
 * is updated locally at once. Saving takes one of two paths: a plain field update, or an upload of
 * a scaled copy of a picked image followed by the same update with the new download URL. editMode,
 * selectedPic and previousMainPic are the shared state that the menu, the back key, the save
 * button and the upload callbacks read and reset.
 */
package taldatec.school.schulealsstaat;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;

import taldatec.school.schulealsstaat.Fragments.News;
import taldatec.school.schulealsstaat.Objects.News_Objekt;
import taldatec.school.schulealsstaat.Objects.User;
import taldatec.school.schulealsstaat.helper.DesignColor;
import taldatec.school.schulealsstaat.helper.Permission;

import java.io.IOException;
import java.util.UUID;

public class NewsDetailed extends AppCompatActivity {
    private News_Objekt news_objekt;
    /**
     * Request codes that route the result of the image picker to onActivityResult and the storage
     * permission answer to onRequestPermissionsResult.
     */
    private static final int PICK_IMAGE_REQUEST = 4;
    private static final int REQUEST_PERMISSION = 5;
    /**
     * Set to true only by the edit menu item and back to false only in backToNormal. onBackPressed
     * and the edit and delete menu items branch on it.
     */
    private boolean editMode;
    /**
     * The options menu is kept here because the admin items are inflated into it later, from the
     * asynchronous user lookup in openAdminIfAllowed.
     */
    private Menu menu;
    private Context context;
    /**
     * previousMainPic is the picture URL as it was when the screen opened, or as the upload of a
     * new picture set it. Back-out restores it, isSomethingChanged compares against it, and
     * deletePic only ever removes this URL from storage. The text "empty" means the article has no
     * picture.
     */
    private String previousMainPic;

    DesignColor color;
    /**
     * pic is the small preview in the edit area: it shows a newly picked picture or the delete
     * marker. imageView is the header image, and only loadImage fills it.
     */
    ImageView pic;
    /**
     * After resizePic, this points to the scaled copy written to MediaStore, not to the picture
     * the user picked. That is why the upload, failure and back-out paths delete it through the
     * content resolver and then set it to null.
     */
    Uri selectedPic;
    ImageView imageView;
    TextView tv_title;
    TextView tv_preText;
    TextView tv_text;
    TextView tv_author;
    TextView tv_date;
    NestedScrollView et_scrollView;
    NestedScrollView tv_scrollView;
    EditText et_title;
    EditText et_preText;
    EditText et_text;
    FloatingActionButton fab;
    /**
     * Download URL of the last finished upload. It is passed to update as the new main_pic.
     */
    Uri url = null;
    ProgressDialog progressPic;
    ProgressDialog progressUpdate;
    Button change_pic;
    Button delete_pic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detailed);

        // Null when Android starts the app again on this screen, before MainActivity has run.
        color = MainActivity.colorSetting;
        if (color == null) color = BaseClass.getColor(this);

        // The title is blanked, and the collapsing toolbar's scrim takes the primary colour of the
        // colour setting, so the header matches the rest of the app.
        Toolbar toolbar = findViewById(R.id.detail_toolbar);
        toolbar.setTitle("");
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setContentScrimColor(color.getColorPrimary());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // initialize reads the article and binds every view, so it must run before setTexts, which
        // reads both.
        initialize();
        setTexts();
    }

    private void initialize() {
        context = this;
        // The article must arrive as a Serializable extra under "News_KEY". previousMainPic is
        // captured here.
        news_objekt = (News_Objekt) getIntent().getSerializableExtra(News.NEWS_OBJECT_KEY);
        previousMainPic = news_objekt.getMain_pic();

        // Read-only views, shown while not editing.
        imageView = findViewById(R.id.detail_image);
        tv_title = findViewById(R.id.detail_title);
        tv_preText = findViewById(R.id.detail_preText);
        tv_text = findViewById(R.id.detail_text);
        tv_author = findViewById(R.id.detail_author);
        tv_date = findViewById(R.id.detail_date);
        tv_scrollView = findViewById(R.id.tv_scrollview);
        tv_author.setTextColor(color.getColorAccent());

        // Edit views, shown only in edit mode inside et_scrollView.
        et_scrollView = findViewById(R.id.et_scrollview);
        et_title = findViewById(R.id.detail_title_et);
        et_preText = findViewById(R.id.detail_preText_et);
        et_text = findViewById(R.id.detail_text_et);
        fab = findViewById(R.id.details_fab);
        fab.setBackgroundTintList(ColorStateList.valueOf(color.getColorAccent()));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the dialog is shown and nothing is saved, so the screen stays in
                // edit mode with its fields intact.
                if (BaseClass.isNetworkOk(getBaseContext())) {
                    if (selectedPic == null) {
                        // No new picture: the four fields are saved with whatever main_pic the
                        // object holds now, which is "empty" if the delete button was pressed
                        // during this edit.
                        update("" + et_title.getText(), "" + et_preText.getText(), "" + et_text.getText(), news_objekt.getMain_pic());
                        // previousMainPic still holds the old URL at this point, so deletePic
                        // removes the file that was just taken off the article. The delete is
                        // started right after the update is issued and does not wait for it.
                        if (news_objekt.getMain_pic().equals(BaseClass.EMPTY) && !previousMainPic.equals(BaseClass.EMPTY)) {
                            deletePic();
                        }
                        // The read views, header image and mode switch use the local object at
                        // once and do not wait for Firestore to confirm.
                        setTexts();
                        loadImage();
                        backToNormal();
                    } else {
                        // The button stays disabled while the upload runs. The failure and success
                        // listeners in uploadPic enable it again.
                        fab.setEnabled(false);
                        startProgressPic();
                        uploadPic(selectedPic);
                    }
                } else {
                    showNoInternetConnectionDialog();
                }
            }
        });

        change_pic = findViewById(R.id.detail_change_pic);
        change_pic.setTextColor(color.getColorAccent());
        change_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the storage permission it is requested first. pickPicture then runs from
                // onRequestPermissionsResult, and only if the permission is granted.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(NewsDetailed.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
                } else {
                    pickPicture();
                }
            }
        });

        delete_pic = findViewById(R.id.detail_delete_pic);
        delete_pic.setTextColor(color.getColorAccent());
        delete_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the local object is set to "empty" here. The storage file and the news
                // document's main_pic go when the save button is pressed, so a discarded edit
                // keeps the picture.
                news_objekt.setMain_pic(BaseClass.EMPTY);
                // The delete marker is set as the background of the preview. backToNormal clears
                // it again with resource 0.
                pic.setBackgroundResource(R.drawable.ic_delete_dark);
            }
        });
        pic = findViewById(R.id.detail_pic);
        loadImage();
    }

    /**
     * Shared by the save button and both delete confirmations whenever BaseClass.isNetworkOk
     * reports no connection.
     */
    private void showNoInternetConnectionDialog() {
        new MaterialDialog.Builder(context)
                .title("Du hast keine Internetverbindung")
                .content("Bitte ändere das, um den Artikel ändern zu können!")
                .neutralText("ok")
                .icon(getResources().getDrawable(R.drawable.ic_info_dark))
                .show();
    }

    private void loadImage() {
        // In data saver mode only the placeholder is shown; the article keeps its picture
        String mainPic = news_objekt.getMain_pic();
        if (Boolean.parseBoolean(BaseClass.load(BaseClass.SETTING_DATENSPARMODUS, context))) {
            mainPic = BaseClass.EMPTY;
        }
        // Placeholder and error use the same drawable, so a missing picture, one being loaded and
        // one that fails all look the same in the header.
        Picasso.with(this)
                .load(mainPic)
                .placeholder(R.drawable.wappen_splash)
                .error(R.drawable.wappen_splash)
                .fit()
                .into(imageView);
    }

    /**
     * Copies the object into the read views. It runs at start and again after each save, so the
     * read views show the edited text before the server has answered.
     */
    private void setTexts() {
        tv_title.setText(news_objekt.getTitle());
        // A null or empty preText hides the view; a preText added by an edit shows it again.
        if (news_objekt.getPreText() != null && !news_objekt.getPreText().isEmpty()) {
            tv_preText.setText(news_objekt.getPreText());
            tv_preText.setVisibility(View.VISIBLE);
        } else {
            tv_preText.setVisibility(View.GONE);
        }
        tv_text.setText(news_objekt.getText());
        // Web URLs in the body text become tappable links after the text is set.
        Linkify.addLinks(tv_text, Linkify.WEB_URLS);
        tv_author.setText(news_objekt.getAuthorName());
        tv_date.setText(news_objekt.getFormattedDate());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.news_content, menu);
        this.menu = menu;
        // The Firestore lookup only runs when the stored user id is not the empty string.
        // Otherwise only the basic menu is shown.
        if (!BaseClass.load(BaseClass.userId, this).equals("")) {
            // The three permissions listed here are the only ones that can unlock the admin menu.
            // rightOfEditing then narrows WRITER down to the article's own author.
            openAdminIfAllowed(Permission.WRITER, Permission.ADMIN, Permission.HIGHEST_ADMIN);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (editMode) {
            // A back press that changed nothing leaves edit mode at once. Changes need a
            // confirmation first.
            if (isSomethingChanged()) {
                new MaterialDialog.Builder(this)
                        .title("Wills du die Bearbeitung wirklich abbrechen?")
                        .content("Damit wird sie gelöscht! Wenn du die Bearbeitung speichern willst, dann betätige den runden Button unten links")
                        .positiveText("ja")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The picture URL goes back to its value from the start of the
                                // edit, which undoes a press of the delete button. The read views
                                // were never changed while editing, so they still show the saved
                                // text.
                                news_objekt.setMain_pic(previousMainPic);
                                backToNormal();
                                if (selectedPic != null) {
                                    // Removes the scaled MediaStore copy made by resizePic. The
                                    // picture the user picked is left alone.
                                    getContentResolver().delete(selectedPic, null, null);
                                    selectedPic = null;
                                    pic.setImageDrawable(null);
                                }
                            }
                        })
                        .negativeText("nein")
                        .icon(getResources().getDrawable(R.drawable.ic_warning_dark))
                        .show();
            } else {
                backToNormal();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.edit) {
            // edit() fills the edit fields from the read views. A second press while editing only
            // shows an info dialog.
            if (!editMode) {
                editMode = true;
                edit();
            } else {
                new MaterialDialog.Builder(this)
                        .title("Du befindest dich bereits im Bearbeitungsmodus!")
                        .content("Somit passiert hier auch nix, wenn du diesen Button betätigst!")
                        .icon(getResources().getDrawable(R.drawable.ic_info_dark))
                        .show();
            }
        } else if (id == R.id.home) {
            Toast.makeText(getApplicationContext(), "Home", Toast.LENGTH_LONG).show();
            NavUtils.navigateUpFromSameTask(this);
        } else if (id == R.id.delete) {
            // Both branches ask for confirmation and check the network before delete(). They
            // differ only in the wording of the dialog.
            if (!editMode) {
                new MaterialDialog.Builder(this)
                        .title("Wills du diesen Artikel wirklich endgültig löschen?")
                        .content("Dann isch er fort!")
                        .positiveText("ja")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if (BaseClass.isNetworkOk(context)) {
                                    delete();
                                } else {
                                    showNoInternetConnectionDialog();
                                }
                            }
                        })
                        .negativeText("nein")
                        .icon(getResources().getDrawable(R.drawable.ic_delete_dark))
                        .show();
            } else {
                new MaterialDialog.Builder(this)
                        .title("Du bearbeitest gerade den Artikel!")
                        .content("Willst du diesen trotzdem löschen?")
                        .positiveText("ja")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if (BaseClass.isNetworkOk(context)) {
                                    delete();
                                } else {
                                    showNoInternetConnectionDialog();
                                }
                            }
                        })
                        .negativeText("nein")
                        .icon(getResources().getDrawable(R.drawable.ic_delete_dark))
                        .show();
            }
        } else if (id == R.id.share_article) {
            // Text of the shared post: title, pre-text and the store link string, joined by line
            // breaks. A null pre-text is added by string concatenation as the text "null".
            share(news_objekt.getTitle() + "\n"
                    + news_objekt.getPreText() + "\n\n"
                    + getResources().getString(R.string.link_to_playstore));
        }
        // Every item, handled or not, is also passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends plain text through ACTION_SEND. startActivity is called without a chooser.
     */
    private void share(String shareBody) {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.setType("text/plain");
        startActivity(sharingIntent);
    }


    /**
     * Leaves edit mode in both the view and the state. It resets the picture controls that edit()
     * and the delete button changed, but it does not clear an image already drawn into pic.
     */
    private void backToNormal() {
        et_scrollView.setVisibility(View.GONE);
        tv_scrollView.setVisibility(View.VISIBLE);
        fab.setVisibility(View.GONE);
        editMode = false;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pic.setBackgroundResource(0);
        change_pic.setText("Bild ändern");
        delete_pic.setEnabled(true);

    }

    /**
     * The fields are filled from the read views rather than from the object, so each edit starts
     * from the text last shown. The home arrow is hidden until backToNormal shows it again.
     */
    private void edit() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        et_title.setText("" + tv_title.getText());
        et_preText.setText("" + tv_preText.getText());
        et_text.setText("" + tv_text.getText());
        tv_scrollView.setVisibility(View.GONE);
        et_scrollView.setVisibility(View.VISIBLE);
        fab.setVisibility(View.VISIBLE);
        // An article without a picture gets an "add picture" label, and its delete button is
        // disabled because there is nothing to remove.
        if (news_objekt.getMain_pic().equals(BaseClass.EMPTY)) {
            delete_pic.setEnabled(false);
            change_pic.setText("Bild hinzufügen");
        }
    }

    /**
     * The local object takes the new values before the write, and it keeps them even if the
     * Firestore update fails. Only those four fields of the document news/<id> are written.
     * progressUpdate is created first because both listeners dismiss it.
     */
    private void update(String title, String preText, String text, String mainPic) {
        startProgressUpdate();
        news_objekt.setTitle(title);
        news_objekt.setPreText(preText);
        news_objekt.setText(text);
        news_objekt.setMain_pic(mainPic);
        MainActivity.db.collection("news")
                .document(news_objekt.getId())
                .update(
                        "title", title,
                        "preText", preText,
                        "text", text,
                        "main_pic", mainPic
                )
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        progressUpdate.dismiss();
                        BaseClass.end(true, NewsDetailed.this);
                        Toast.makeText(getApplicationContext(), "Der Artikel wurde geändert! Falls er noch nicht geändert ist, dann aktualisiere manuell!", Toast.LENGTH_LONG).show();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        progressUpdate.dismiss();
                        Toast.makeText(getApplicationContext(), "Der Artikel konnte nicht geändert werden!", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * The stored picture is removed from storage before the document delete starts, and it is
     * removed whatever the outcome of that delete, also when an edit has just taken it out.
     */
    private void delete() {
        startProgressUpdate();
        // deletePic reads previousMainPic, so this removes the picture as of opening or as of the
        // last upload, even if the object's main_pic was set to "empty" during an edit.
        if (!previousMainPic.equals(BaseClass.EMPTY)) {
            deletePic();
        }
        MainActivity.db.collection("news")
                .document(news_objekt.getId())
                .delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        progressUpdate.dismiss();
                        BaseClass.end(true, NewsDetailed.this);
                        Toast.makeText(getApplicationContext(), "Der Artikel wurde gelöscht! Falls er dir noch angezeigt wird, dann aktualisiere manuell!", Toast.LENGTH_LONG).show();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        progressUpdate.dismiss();
                        Toast.makeText(getApplicationContext(), "Der Artikel konnte nicht gelöscht werden!", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * The user's document in the "user" collection is read, and each permission passed in is
     * compared with the user's. Since WRITER, ADMIN and HIGHEST_ADMIN are distinct, at most one
     * matches. A missing user document gives a null User, so getPermission throws. The outer catch
     * turns that into a toast. Only a success listener is attached, so a failed read leaves the
     * menu unchanged.
     */
    private void openAdminIfAllowed(final Permission... permission) {
        final String userId = BaseClass.load(BaseClass.userId, this);
        MainActivity.db.collection("user")
                .document(userId)
                .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                try {
                    User u = documentSnapshot.toObject(User.class);
                    for (int i = 0; i < permission.length; i++) {
                        if (u.getPermission() == permission[i]) {
                            if (rightOfEditing(u.getPermission(), userId)) {
                                try {
                                    // menu is the one stored in onCreateOptionsMenu. The admin
                                    // items are added to it after the menu has been shown.
                                    getMenuInflater().inflate(R.menu.news_content_admin, menu);
                                } catch (NullPointerException e) {
                                    Toast.makeText(getApplicationContext(), "Menu Null", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                } catch (RuntimeException e) {
                    Toast.makeText(getApplicationContext(), "Fehler beim Freischalten der Permission", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * ADMIN and HIGHEST_ADMIN may edit any article. WRITER may edit only an article whose
     * authorsId equals the user's id. Every other permission gets false.
     */
    private boolean rightOfEditing(Permission permission, String userId) {
        boolean right = false;
        if (permission == Permission.ADMIN || permission == Permission.HIGHEST_ADMIN) {
            right = true;
        } else if (permission == Permission.WRITER) {
            if (userId.equals(news_objekt.getAuthorsId())) {
                right = true;
            }
        }
        return right;
    }

    /**
     * If preText on the object is null, equals returns false, so the article always counts as
     * changed. A newly picked picture is a change too.
     */
    private boolean isSomethingChanged() {
        // Each field is compared with the object as it was when the edit started, since the object
        // only changes on save. Example: title "A" edited to "AB" gives true. A pressed delete
        // button also gives true, because main_pic then differs from previousMainPic.
        return !et_text.getText().toString().equals(news_objekt.getText())
                || !et_preText.getText().toString().equals(news_objekt.getPreText())
                || !et_title.getText().toString().equals(news_objekt.getTitle())
                || !previousMainPic.equals(news_objekt.getMain_pic())
                || selectedPic != null;
    }

    /**
     * getReferenceFromUrl needs a Firebase Storage URL, so callers only reach this when
     * previousMainPic is not "empty". The delete runs asynchronously, and its result is only shown
     * as a toast or written to the log.
     */
    private void deletePic() {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        // Create a storage reference from the picture's URL
        StorageReference storageRef = storage.getReferenceFromUrl(previousMainPic);
        // Delete the file
        storageRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // File deleted successfully
                Toast.makeText(getApplicationContext(), "Das Bild wurde gelöscht", Toast.LENGTH_SHORT).show();
                Log.e("firebasestorage", "onSuccess: deleted file");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Uh-oh, an error occurred!
                Log.e("firebasestorage", "onFailure: did not delete file");
            }
        });
    }

    /**
     * Opens the system content chooser for any image type. The result comes back to
     * onActivityResult under PICK_IMAGE_REQUEST.
     */
    private void pickPicture() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or any other request code, leaves the current selection as it is.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
            selectedPic = data.getData();
            // resizePic replaces selectedPic with the URI of the scaled copy, or with null if the
            // image cannot be read, so the preview loads whatever it leaves behind.
            resizePic();
            Picasso.with(context).load(selectedPic).fit().centerCrop().into(pic);
            // After a picture is picked, the article will have one, so the "add" label and the
            // disabled delete button set by edit() are reversed.
            change_pic.setText("Bild ändern");
            delete_pic.setEnabled(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, for example after a cancelled permission dialog, counts as
        // a denial and shows the toast.
        if (requestCode == REQUEST_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickPicture();
        } else {
            Toast.makeText(getApplicationContext(), "Ohne Zugriff auf den Speicher kann kein Bild benutzt werden!", Toast.LENGTH_LONG).show();
        }
    }

    private void resizePic() {
        Bitmap bitmap = null;
        try {
            // getBitmap decodes the whole picked image into memory before it is scaled.
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedPic);
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing is selected then, so no picture of the user's is ever uploaded or deleted.
            Toast.makeText(getApplicationContext(), "Das Bild konnte nicht gelesen werden!", Toast.LENGTH_LONG).show();
            selectedPic = null;
            return;
        }
        // Both target dimensions are fixed, so the aspect ratio of the original is not kept.
        bitmap = Bitmap.createScaledBitmap(bitmap, BaseClass.COMPRESS_WIDTH, BaseClass.COMPRESS_HEIGHT, true);
        selectedPic = getUri(bitmap);
    }

    private Uri getUri(Bitmap bitmap) {
        // The scaled bitmap is written as a new MediaStore image with the title "Title". The
        // returned content URL string is parsed back into a Uri, which the later uploadPic call
        // reads from.
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Not cancelable, so the user cannot interact with the screen until the upload listeners
     * dismiss it. The horizontal style shows the percentage set in onProgress.
     */
    private void startProgressPic() {
        progressPic = new ProgressDialog(this);
        progressPic.setTitle("Bitte warten!");
        progressPic.setMessage("Dein Bild wird hochgeladen");
        progressPic.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressPic.setCancelable(false);
        progressPic.show();
    }

    /**
     * Shared by update and delete, and dismissed by their success and failure listeners. A new
     * dialog object is created on every call.
     */
    private void startProgressUpdate() {
        progressUpdate = new ProgressDialog(this);
        progressUpdate.setTitle("Bitte warten!");
        progressUpdate.setMessage("Deine Änderungen werden hochgeladen. Wenn dieser Prozess länger dauert, während du online bist, dann warte!");
        progressUpdate.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressUpdate.setCancelable(false);
        progressUpdate.show();
    }

    private void uploadPic(Uri imageUri) {
        // Root reference of the default Firebase Storage bucket. The file goes under news/.
        StorageReference mStorage = FirebaseStorage.getInstance().getReference();

        // Create file metadata including the content type
        StorageMetadata metadata = new StorageMetadata.Builder()
                .setContentType("image/jpeg")
                .build();

        // Upload the file and metadata, under a name of its own: gallery ids repeat from device to device
        UploadTask uploadTask = mStorage.child("news/" + UUID.randomUUID()).putFile(imageUri, metadata);
        uploadTask
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        // Percentage of bytes sent. Example: 250,000 of 1,000,000 bytes gives
                        // 25.0, which is cast to 25 for the bar.
                        double progress = 100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount();
                        progressPic.setProgress((int) progress);
                    }
                }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                System.out.println("Upload is paused");
            }
        })

                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        progressPic.dismiss();
                        fab.setEnabled(true);
                        // The scaled copy is removed even on failure, so a failed upload leaves no
                        // extra image in MediaStore.
                        getContentResolver().delete(selectedPic, null, null);
                        // The copy is gone: a new try saves without it, unless a picture is picked again.
                        selectedPic = null;
                        pic.setImageDrawable(null);
                        Toast.makeText(getApplicationContext(), "Das Bild konnte nicht hochgeladen werden!", Toast.LENGTH_LONG).show();
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // Download URL of the uploaded file, read from the task's metadata. It becomes the
                // article's new main_pic.
                url = taskSnapshot.getMetadata().getDownloadUrl();
                progressPic.dismiss();
                fab.setEnabled(true);
                // remove the scaled local copy
                getContentResolver().delete(selectedPic, null, null);
                selectedPic = null;
                // The same field update as the save path without a new picture, but with the new
                // URL. It also sets news_objekt's main_pic to that URL.
                update("" + et_title.getText(), "" + et_preText.getText(), "" + et_text.getText(), url.toString());
                // The picture that the new one replaces is removed from storage.
                if (!previousMainPic.equals(BaseClass.EMPTY)) {
                    deletePic();
                }
                // From here on, back-out, isSomethingChanged, deletePic and delete() all treat the
                // uploaded picture as the saved one.
                previousMainPic = news_objekt.getMain_pic();
                setTexts();
                loadImage();
                backToNormal();
            }
        });
    }


}
