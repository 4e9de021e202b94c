/*
 * Lets a user write a news article with a title, preText, text, an optional picture and a
 * notification switch, and publish it as a new document in the Firestore news collection.
 * resizePic scales a picked picture and saves it as a MediaStore copy, and selectedPic then points
 * at that copy. Publishing runs from fab through a confirm dialog to prepareUploadPic, which calls
 * either upload directly or uploadPic. uploadPic puts the copy into Firebase Storage, keeps its
 * download url in the url field, deletes the copy and calls upload. selectedPic and url are the
 * state these steps share, and leaving with unsaved input asks first and deletes the copy.
 */
package taldatec.school.schulealsstaat;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;

import taldatec.school.schulealsstaat.Objects.News_Objekt;
import taldatec.school.schulealsstaat.helper.DesignColor;

import java.io.IOException;
import java.util.Calendar;
import java.util.UUID;

public class NewsAdd extends AppCompatActivity {

    TextInputEditText et_title;
    TextInputEditText et_text;
    TextInputEditText et_preText;
    ImageView imageView;

    Button btn;
    FloatingActionButton fab;
    Switch notification;

    /**
     * Uri of the scaled MediaStore copy once resizePic has run; null when no picture has been
     * picked, or after the copy has been deleted.
     */
    Uri selectedPic;
    FirebaseStorage storage = FirebaseStorage.getInstance();
    /**
     * Root of the default Storage bucket; uploadPic puts pictures under news/.
     */
    StorageReference storageRef = storage.getReference();
    /**
     * Download url of the uploaded picture; it stays null without a picture, and upload then sends
     * BaseClass.EMPTY instead.
     */
    Uri url =null;
    /**
     * progressDialog shows the picture upload's percentage; progressAdd spins while the Firestore
     * document is written.
     */
    ProgressDialog progressDialog;
    ProgressDialog progressAdd;


    Context context;
    DesignColor color;

    //request code
    private static final int PICK_IMAGE_REQUEST = 4;
    /**
     * Identifies the storage-permission request so onRequestPermissionsResult can match its
     * answer; PICK_IMAGE_REQUEST plays the same role for the picker's result.
     */
    private static final int REQUEST_CODE = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_add);
        // Null when Android starts the app again on this screen, before MainActivity has run.
        color = MainActivity.colorSetting;
        if (color == null) color = BaseClass.getColor(this);
        Toolbar toolbar = findViewById(R.id.add_toolbar);
        toolbar.setTitle("");
        toolbar.setBackgroundColor(color.getColorPrimary());
        BaseClass.setNotificationColor(this,color.getColorPrimary());
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // initialize must run first, because it sets the context field that showStartHints passes
        // to its dialog builder.
        initialize();
        showStartHints();
    }

    private void initialize(){
        context=this;

        fab = findViewById(R.id.add_fab);
        fab.setBackgroundTintList(ColorStateList.valueOf(color.getColorAccent()));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Publishing needs a network connection; without one, only an info dialog appears
                // and nothing is sent.
                if(BaseClass.isNetworkOk(getBaseContext())){
                    new MaterialDialog.Builder(context)
                            .title("Willst du diesen Artikel jetzt veröffentlichen?")
                            .content("Hast du den Text fertig geschrieben?")
                            .positiveText("ja")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Only the positive button starts publishing; the negative one
                                    // just closes the dialog.
                                    prepareUploadPic();
                                }
                            })
                            .negativeText("nein")
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .icon(getResources().getDrawable(R.drawable.ic_warning_dark))
                            .show();
                }else{

                    new MaterialDialog.Builder(context)
                            .title("Du hast keine Internetverbindung")
                            .content("Bitte ändere das, um deinen großartigen Artikel hochladen zu können!")
                            .neutralText("ok")
                            .icon(getResources().getDrawable(R.drawable.ic_info_dark))
                            .show();
                }

            }
        });

        et_title = findViewById(R.id.add_title);
        et_text = findViewById(R.id.add_text);
        et_preText = findViewById(R.id.add_preText);
        imageView = findViewById(R.id.add_showImage);

        btn = findViewById(R.id.add_image);
        btn.setTextColor(color.getColorAccent());
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Without the grant, the picker is not opened here; the answer arrives in
                // onRequestPermissionsResult, which opens the picker if permission is granted.
                if(ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){

                    ActivityCompat.requestPermissions(NewsAdd.this,new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
                } else {

                    pickPicture();
                }

            }
        });

        notification = findViewById(R.id.add_notification);
        // The switch starts on; its state is read only once, as the last argument of News_Objekt
        // in upload.
        notification.setChecked(true);
        notification.getThumbDrawable().setColorFilter(color.getColorAccent(), PorterDuff.Mode.MULTIPLY);
    }

    private void showStartHints(){
        // Shown on every start and again from the info menu entry; cancelable(false) means it
        // closes only through its ok button.
        new MaterialDialog.Builder(context)
                .title("Wichtige Hinweise!")
                .content("1. Obwohl aktuell mehr Zeichen verwendet werden können, als am unteren rechten Ende der Zeile angegeben, solltest du dennoch maximal so viele nutzen. Das gilt insbesondere für den Titel und den preText." +
                        "\n" +
                        "2. Seit es Verlinkungen gibt kannst du Links in den Text, also nicht in Titel und preText, einfügen."+
                        "\n" +
                        "3. Wegen den Verlinkungen musst du unbedingt darauf achten, dass - auch wenn du in diesem Artikel keine Links benutzt. - im Text nach einem Punkt immer ein Leerzeichen steht, ansonsten kann es sein, dass der Text überall klickbar und blau wird."+
                        "\n" +
                        "4. Eventuell genutzte Bilder für den Artikel müssen ein Querformat (ca 16:9 / 16:10) besitzen.")
                .neutralText("ok")
                .cancelable(false)
                .icon(getResources().getDrawable(R.drawable.ic_info_dark))
                .show();


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) { //requestpermissionResult
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, or a request code other than REQUEST_CODE, is handled like
        // a denial and shows the toast.
        if(requestCode == REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            pickPicture();
        }else{
            //show a toast explain the need for perms
            Toast.makeText(getApplicationContext(),"Ohne Zugriff auf den Speicher kann kein Bild benutzt werden!",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // With nothing typed and no picture, the screen closes at once; otherwise a confirm dialog
        // guards the discard.
        if(isSomethingChanged()){

            new MaterialDialog.Builder(this)
                    .title("Wills du das Schreiben des Artikels wirklich abbrechen?")
                    .content("Dadurch wird der Text und das eventuell verwendete Bild gelöscht!")
                    .positiveText("ja")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if(selectedPic!=null){
                                // Deletes the scaled copy made by resizePic, not the picture the
                                // user picked, because resizePic replaced selectedPic with the
                                // copy's Uri.
                                getContentResolver().delete(selectedPic,null,null);
                            }
                            BaseClass.end(false,NewsAdd.this);
                        }
                    })
                    .negativeText("nein")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .icon(getResources().getDrawable(R.drawable.ic_warning_dark))
                    .show();

        }else{
            finish();
        }
    }

    private void pickPicture() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        // The chooser's result comes back through onActivityResult under PICK_IMAGE_REQUEST.
        startActivityForResult(Intent.createChooser(intent,"Select Picture"),PICK_IMAGE_REQUEST);
    }

    private void prepareUploadPic() {
        // Without a picture, the document is written at once with url as it stands. With one, fab
        // is disabled so a second tap cannot start another upload; both the failure and success
        // listeners of uploadPic enable it again.
        if(selectedPic == null){
            upload();
        }else{
            fab.setEnabled(false);
            //Start progress Dialog
            startProgressDialog();
            uploadPic(selectedPic);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves selectedPic as it was; on success, resizePic replaces the
        // picked Uri with the copy's Uri before Picasso shows the preview.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
            selectedPic = data.getData();
            resizePic();
            Picasso.with(context)
                    .load(selectedPic)
                    .fit()
                    .centerCrop()
                    .into(imageView);
               }

    }
    //Start progress Dialog
    private void startProgressDialog(){

        // The horizontal style shows a percentage, and setCancelable(false) keeps the dialog up
        // until a listener in uploadPic dismisses it.
        progressDialog = new ProgressDialog(this);

        progressDialog.setTitle("Bitte warten!");
        progressDialog.setMessage("Dein Bild wird hochgeladen");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void startProgressAdd(){
        // Not cancelable, so it stays until the success or failure listener of the Firestore write
        // dismisses it.
        progressAdd = new ProgressDialog(this);

        progressAdd.setTitle("Bitte warten!");
        progressAdd.setMessage("Deine Artikel wird hochgeladen. Wenn dieser Prozess länger dauert, während du online bist, dann warte!");
        progressAdd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressAdd.setCancelable(false);
        progressAdd.show();
    }

    private void resizePic() {

        //Bitmap auf 1280x720 skalieren
        Bitmap bitmap = null;
        try {
            // Reads the whole picked picture into memory before scaling.
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),selectedPic);
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing is selected then, so no picture of the user's is ever uploaded or deleted.
            Toast.makeText(getApplicationContext(),"Das Bild konnte nicht gelesen werden!",Toast.LENGTH_LONG).show();
            selectedPic = null;
            return;
        }
        // Scales to a fixed BaseClass.COMPRESS_WIDTH by BaseClass.COMPRESS_HEIGHT whatever the
        // source's aspect ratio, so a picture of another shape is stretched; hint 4 asks for
        // landscape pictures.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,BaseClass.COMPRESS_WIDTH,BaseClass.COMPRESS_HEIGHT,true);

        //speichern mit content resolver
        selectedPic = getUri(scaled);
    }

    private Uri getUri(Bitmap bitmap) {
        ContentResolver resolver = getContentResolver();
        // insertImage saves the bitmap as a new MediaStore image titled Title and returns its Uri
        // as a string; this copy is what later code uploads and deletes.
        String url = MediaStore.Images.Media.insertImage(resolver, bitmap, "Title",null);
        return Uri.parse(url);
    }

    private void uploadPic(Uri uri){
        // Create file metadata including the content type
        StorageMetadata metadata = new StorageMetadata.Builder()
                .setContentType("image/jpeg")
                .build();

        // Upload image file, under a name of its own: gallery ids repeat from device to device
        UploadTask uploadTask = storageRef.child("news/"+UUID.randomUUID()).putFile(uri, metadata);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // Percentage of bytes sent: for example, 512000 of 2048000 bytes gives 25.0, which
                // the cast turns into 25 for the dialog.
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                progressDialog.setProgress((int)progress);
            }
        })
                .addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                        // A pause only logs; the progress dialog stays up.
                        System.out.println("Upload is paused");
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Handle unsuccessful uploads

                progressDialog.dismiss();
                // Re-enabled so the user can try publishing again after the failure.
                fab.setEnabled(true);
                //delete pic from local file
                getContentResolver().delete(selectedPic,null,null);
                // The copy is gone: a new try publishes without a picture, unless one is picked again.
                selectedPic = null;
                // Clears the preview so it matches the cleared selection.
                imageView.setImageDrawable(null);
                Toast.makeText(getApplicationContext(),"Das Bild konnte nicht hochgeladen werden!",Toast.LENGTH_LONG).show();

            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // taskSnapshot.getMetadata() contains file metadata such as size, content-type, and download URL
                url = taskSnapshot.getMetadata().getDownloadUrl();

                // The dialog closes and fab works again before the local copy is removed and the
                // document is written.
                progressDialog.dismiss();
                fab.setEnabled(true);

                //delete pic from local file
                getContentResolver().delete(selectedPic,null,null);
                // A second try after a failed write sends the uploaded picture's url, not the copy.
                selectedPic = null;

                // Called only after url has been set above, so the document carries the picture's
                // download url.
                upload();


            }
        });

    }


    private void upload(){
        startProgressAdd();
        News_Objekt objekt;
        // Concatenating with an empty string turns each Editable into a String. The author comes
        // from BaseClass.load with BaseClass.userId, and the timestamp is the device's current
        // time.
        objekt = new News_Objekt(""+et_title.getText(),""+et_preText.getText(),""+et_text.getText(),BaseClass.load(BaseClass.userId,this),Calendar.getInstance().getTime(),"",(url==null)?BaseClass.EMPTY:url.toString(),notification.isChecked());

        // add stores the object under a new, generated document id. On success the screen ends
        // through BaseClass.end(true, ...); on failure it stays open with all input kept, so fab
        // can publish again.
        MainActivity.db.collection("news")
                .add(objekt)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        Toast.makeText(getApplicationContext(),"Der Artikel wurde hochgeladen! Falls er noch nicht geändert ist, dann aktualisiere manuell!",Toast.LENGTH_LONG).show();
                        progressAdd.dismiss();
                        BaseClass.end(true,NewsAdd.this);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(getApplicationContext(),"Der Artikel konnte nicht hochgeladen werden!",Toast.LENGTH_LONG).show();
                        progressAdd.dismiss();
                    }
                });
    }




    /**
     * True when any of the three fields holds text or a picture copy exists. The text is compared
     * untrimmed with the empty string, so whitespace alone counts as a change.
     */
    private boolean isSomethingChanged(){
        return  !et_text.getText().toString().equals("") ||
                !et_preText.getText().toString().equals("") ||
                !et_title.getText().toString().equals("") ||
                selectedPic !=null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.news_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The info entry reopens the start hints; every item is still passed to super.
            case R.id.news_add_menu_info:
                showStartHints();
                break;

        }
        return super.onOptionsItemSelected(item);
    }
}
