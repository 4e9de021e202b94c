/*
 * Lists every document of the Firestore "user" collection, ordered by "created", and lets an admin
 * change each user's permission from a spinner in each row. onCreate runs initiate first to color
 * and set up the toolbar, then getData starts the query. The RecyclerView is built only after the
 * query succeeds, so adapter and list exist only from then on. AdminUser_Adapter calls back into
 * onItemClick with a row index, and that index is looked up in the users list. A changed
 * permission is set on the local User and then written back to that user's document by
 * updatePermission.
 */
package taldatec.school.schulealsstaat;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import taldatec.school.schulealsstaat.Adapter.AdminUser_Adapter;
import taldatec.school.schulealsstaat.Objects.User;
import taldatec.school.schulealsstaat.helper.DesignColor;
import taldatec.school.schulealsstaat.helper.Permission;

import java.util.ArrayList;

import static android.content.ContentValues.TAG;

public class AdminUserActivity extends AppCompatActivity implements AdminUser_Adapter.OnItemClickListener {

    AdminUser_Adapter adapter;
    RecyclerView recyclerView;
    /**
     * Filled in query order by getData; onItemClick reads adapter row indices against this list.
     */
    ArrayList<User> users;
    DesignColor color;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_user);
        initiate();
        getData();
    }

    private void initiate() {
        // Null when Android starts the app again on this screen, before MainActivity has run.
        color = MainActivity.colorSetting;
        // getColor reads the saved color name and stores the standard color first if none is
        // saved.
        if (color == null) color = BaseClass.getColor(this);

        Toolbar toolbar = findViewById(R.id.admin_user_toolbar);
        toolbar.setBackgroundColor(color.getColorPrimary());
        BaseClass.setNotificationColor(this, color.getColorPrimary());

        // The title is blanked and the toolbar installed as action bar before the up arrow is
        // enabled, because getSupportActionBar needs that toolbar in place.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void getData() {
        // A fresh list on each call, so rows from an earlier load are not kept.
        users = new ArrayList<>();
        MainActivity.db.collection("user").orderBy("created")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // On failure the error is only logged; the list stays empty and the
                        // RecyclerView is never set up.
                        if (task.isSuccessful()) {
                            for (DocumentSnapshot document : task.getResult()) {
                                User user;
                                try {
                                    // A document that cannot be mapped still gets a row, as a
                                    // placeholder named ERROR, so every document shows up.
                                    user = document.toObject(User.class);
                                } catch (RuntimeException e) {
                                    user = new User();
                                    user.setName("ERROR");
                                }
                                user.setId(document.getId());
                                // Shows a creation time from today as "Heute 14:05" and one from
                                // yesterday as "Gestern 14:05", otherwise day, month, year and
                                // time.
                                user.setFormattedDate(BaseClass.getFormattedDate(user.getCreated()));
                                user.setId(document.getId());
                                users.add(user);
                            }
                            // Built once, after every document has been added, so the adapter
                            // starts with the full list.
                            buildRecyclerView();
                        } else {
                            Log.d(TAG, "Error getting documents: ", task.getException());
                        }
                    }
                });
    }

    private void buildRecyclerView() {
        recyclerView = findViewById(R.id.admin_recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AdminUser_Adapter(this, users);

        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(int index, int value, AdminUser_Adapter.Click click) {
        if (click == AdminUser_Adapter.Click.SPINNER) {
            if (users.get(index).getPermission() != Permission.values()[value]) {
                users.get(index).setPermission(Permission.values()[value]);
                updatePermission(users.get(index));
            }
        } else if (click == AdminUser_Adapter.Click.ITEM) {
        }
    }

    private void updatePermission(final User user) {
        // Stores the enum constant's name() as a string in the "permission" field of the document
        // whose id was set in getData.
        MainActivity.db.collection("user").document(user.getId())
                .update("permission", user.getPermission().name())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(getBaseContext(), "Die Permission von " + user.getName() + " wurde zu " + user.getPermission() + " geändert!", Toast.LENGTH_LONG).show();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(getBaseContext(), "Die Permission konnte nicht geändert werden!", Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
