/*
 * Shows a list of news items loaded from Firestore and kept in the static MainActivity.news list,
 * which is shared beyond this fragment. On resume or swipe refresh, if that list is empty or
 * MainActivity.newsDataChange is set, it shows a blocking spinner. It then reads the whole "user"
 * collection first and the "news" collection after it, so each news item can be given its author's
 * name. Otherwise it only rebinds the list it already has. A connectivity receiver tied to the
 * view resets push topic subscriptions from the stored user id and that user's permission, and
 * shows or hides the add button.
 */
package taldatec.school.schulealsstaat.Fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.messaging.FirebaseMessaging;

import taldatec.school.schulealsstaat.Adapter.News_Adapter;
import taldatec.school.schulealsstaat.BaseClass;
import taldatec.school.schulealsstaat.MainActivity;
import taldatec.school.schulealsstaat.NewsAdd;
import taldatec.school.schulealsstaat.NewsDetailed;
import taldatec.school.schulealsstaat.Objects.News_Objekt;
import taldatec.school.schulealsstaat.Objects.User;
import taldatec.school.schulealsstaat.R;
import taldatec.school.schulealsstaat.helper.NetworkStateReceiver;
import taldatec.school.schulealsstaat.helper.Permission;

import java.util.ArrayList;
import java.util.Date;

import static android.content.ContentValues.TAG;

public class News extends Fragment implements News_Adapter.OnItemClickListener, NetworkStateReceiver.NetworkStateReceiverListener, SwipeRefreshLayout.OnRefreshListener {
    public static final String NEWS_OBJECT_KEY = "News_KEY";
    public static final String NEWS_OBJECT_BITMAP = "News_Bitmap";
    /**
     * Request codes passed with startActivityForResult for the detail screen and the add screen.
     */
    private static final int REQUEST_NEWS_DETAILS = 6632;
    private static final int REQUEST_NEWS_ADD = 4653;
    RecyclerView recyclerView;
    /**
     * Read from the stored setting in initiate and handed to the adapter only when the adapter is
     * first created.
     */
    public boolean saveDataMode;
    News_Adapter adapter;
    View view;
    ProgressDialog progressDialog;
    SwipeRefreshLayout layout;
    private NetworkStateReceiver networkStateReceiver;

    public News() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_news, container, false);
    }


    /**
     * Works only after onViewCreated has stored the view; before that the field is null and the
     * call throws a NullPointerException.
     */
    public final View findViewById_(@IdRes int id) {
        return view.findViewById(id);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be stored before initiate, because initiate looks up every widget through
        // findViewById_.
        this.view = view;
        initiate();
    }


    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onViewCreated, so every return to this screen re-checks whether the
        // shared list must be reloaded.
        startLoadingData();
    }

    private void startLoadingData() {
        // Example: on first open the list is empty, so a full load runs; later, with items present
        // and the flag cleared, only the list view is rebuilt.
        if (MainActivity.news.size() == 0 || MainActivity.newsDataChange)
        {
            if (recyclerView != null) {
                // Halts any running scroll before the shared list is replaced and the adapter
                // notified.
                recyclerView.stopScroll();
                recyclerView.setNestedScrollingEnabled(false);
            }
            startProgressDialog();
            // Starts the chain getUser, then getNews, then buildRecyclerView; the spinner is
            // closed at the end of that chain or on either query's failure.
            getUser();
        } else {
            buildRecyclerView();
        }
    }

    private void initiate() {
        MainActivity.FRAGMENT = taldatec.school.schulealsstaat.helper.Fragment.NEWS;
        // The setting is stored as a string; parseBoolean yields true only for "true" in any
        // letter case, and false for anything else, including null.
        saveDataMode = Boolean.parseBoolean(BaseClass.load(BaseClass.SETTING_DATENSPARMODUS, MainActivity.context));


        FloatingActionButton newsAddButton = (FloatingActionButton) findViewById_(R.id.news_fab);
        newsAddButton.setBackgroundTintList(ColorStateList.valueOf(MainActivity.colorSetting.getColorAccent()));
        newsAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startNewsAddActivity();
            }
        });

        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(this);
        // Paired with unregisterReceiver in onDestroyView, as a view made again registers anew.
        getActivity().registerReceiver(networkStateReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));

        layout = (SwipeRefreshLayout) findViewById_(R.id.news_swiperefresh);
        // A swipe calls onRefresh, which runs the same check as onResume.
        layout.setOnRefreshListener(this);

    }

    private void startProgressDialog() {
        // A load started while another still shows its dialog replaces that dialog.
        stopProgressDialog();
        progressDialog = new ProgressDialog(MainActivity.context);
        progressDialog.setMessage("lädt");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the spinner stays up until stopProgressDialog runs after a query
        // succeeds or fails.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void stopProgressDialog() {
        // progressDialog is null before the first load, and a dialog that is already closed is not
        // dismissed a second time.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes both registration steps done in initiate.
        networkStateReceiver.removeListener(this);
        getActivity().unregisterReceiver(networkStateReceiver);
    }

    private void getNews() {
        // Begins from a fresh empty list so a reload does not append to the old items; an adapter
        // that already exists is told the data changed.
        MainActivity.news = new ArrayList<>();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        MainActivity.db.collection("news")
                .orderBy("date", Query.Direction.DESCENDING)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // On success, items are added in query order, newest date first. Clearing
                        // the change flag lets the next resume reuse the list. On failure the flag
                        // stays set and the list stays empty, so the next resume loads again.
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot queryDocumentSnapshot : task.getResult()) {
                                News_Objekt news = prepareData(queryDocumentSnapshot);
                                MainActivity.news.add(news);
                            }
                            buildRecyclerView();
                            stopProgressDialog();
                            MainActivity.newsDataChange = false;
                        } else {
                            Log.d(TAG, "Error getting documents: ", task.getException());
                            stopProgressDialog();
                            stopSwipeOnRefresh();
                        }
                    }
                });
    }

    /**
     * Returns the index of the first item dated strictly before the given date, which is where a
     * newer item belongs in this newest-first list. It returns -1 when no item is older or the
     * list is empty. Example: dates 10, 8, 5 and date 7 give index 2.
     */
    private int getAddPosition(Date date) {
        for (int i = 0; i < MainActivity.news.size(); i++) {
            if (MainActivity.news.get(i).getDate().before(date))
                return i;
        }
        return -1;
    }

    /**
     * Maps the document, then sets its document id and formatted date. The author name is looked
     * up among the loaded users. If no user matches the author id, getUserWithId returns null and
     * getName throws; that is caught, a short toast is shown, and the author name is left unset.
     */
    private News_Objekt prepareData(QueryDocumentSnapshot queryDocumentSnapshot) {
        News_Objekt news = queryDocumentSnapshot.toObject(News_Objekt.class);
        news.setId(queryDocumentSnapshot.getId());
        news.setFormattedDate(BaseClass.getFormattedDate(news.getDate()));
        try {
            news.setAuthorName("Von " + getUserWithId(news.getAuthorsId()).getName());
        } catch (NullPointerException e) {
            Toast.makeText(MainActivity.context, "ZU Früh", Toast.LENGTH_SHORT).show();
        }
        return news;
    }

    /**
     * Linear search by document id; the first match wins and null means no match.
     */
    private User getUserWithId(String id) {
        for (int i = 0; i < MainActivity.users.size(); i++)
            if (MainActivity.users.get(i).getId().equals(id))
                return MainActivity.users.get(i);
        return null;
    }

    /**
     * Replaces the shared user list. A document that cannot be mapped becomes a placeholder named
     * "ERROR", so news by that author still gets a name. Both kinds of entry receive the document
     * id.
     */
    private void getUser() {
        MainActivity.users = new ArrayList<>();
        MainActivity.db.collection("user")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot queryDocumentSnapshot : task.getResult()) {
                                User user;
                                try {
                                    user = queryDocumentSnapshot.toObject(User.class);
                                } catch (RuntimeException e) {
                                    user = new User();
                                    user.setName("ERROR");
                                }
                                user.setId(queryDocumentSnapshot.getId());
                                MainActivity.users.add(user);
                            }
                            // News are loaded only after users, since prepareData looks up each
                            // author in MainActivity.users.
                            getNews();
                        } else {
                            Log.d(TAG, "Error getting documents: ", task.getException());
                            stopProgressDialog();
                            stopSwipeOnRefresh();
                        }
                    }
                });
    }

    private void buildRecyclerView() {
        deleteDoubleItems();
        // The first call sets up the list, the adapter and the click listener. Later calls swap in
        // the same adapter with removeAndRecycleExistingViews set to true, which forces every row
        // to bind again.
        if (recyclerView == null) {
            recyclerView = (RecyclerView) findViewById_(R.id.recycler_list);
            recyclerView.setHasFixedSize(true);
            recyclerView.addItemDecoration(new DividerItemDecoration(MainActivity.context, LinearLayoutManager.VERTICAL));
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(MainActivity.context);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new News_Adapter(getContext(), saveDataMode);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(this);
        } else
            recyclerView.swapAdapter(adapter, true);
        // Also ends the swipe spinner when no reload was needed.
        stopSwipeOnRefresh();

    }

    /**
     * Keeps the first item for each id. After a removal, j is stepped back so the item that
     * shifted into j is checked too. Example: ids a, b, a, a: at i=0 the a at index 2 is removed,
     * j returns to 2, and the next a is removed too, leaving a, b.
     */
    private void deleteDoubleItems() {
        for (int i = 0; i < MainActivity.news.size(); i++) {
            for (int j = i + 1; j < MainActivity.news.size(); j++) {
                if (MainActivity.news.get(i).getId().equals(MainActivity.news.get(j).getId()))
                    MainActivity.news.remove(j--);
            }
        }
    }

    private void startNewsContentActivity(int position) {
        Intent intent = new Intent(getContext(), NewsDetailed.class);
        // Sends the tapped item from the shared list to the detail screen under NEWS_OBJECT_KEY.
        intent.putExtra(NEWS_OBJECT_KEY, MainActivity.news.get(position));
        startActivityForResult(intent, REQUEST_NEWS_DETAILS);
    }

    private void startNewsAddActivity() {
        Intent intent = new Intent(getContext(), NewsAdd.class);
        startActivityForResult(intent, REQUEST_NEWS_ADD);
    }

    @Override
    public void onItemClick(int position) {
        startNewsContentActivity(position);
    }

    /**
     * Reads the current user's document by the stored id. It drops every permission topic, then
     * subscribes to NONE, to the user's own permission when it is not NONE, and to the user id
     * itself. The add button is shown only when the user's permission is one of those passed in.
     * Only success is handled, so a failed read changes nothing.
     */
    private void openAdminIfAllowed(final Permission... permission) {
        MainActivity.db.collection("user")
                .document(BaseClass.load(BaseClass.userId, getContext()))
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        try {
                            User user = documentSnapshot.toObject(User.class);
                            deleteTopics();
                            addTopic(Permission.NONE);
                            if (user.getPermission() != Permission.NONE)
                                addTopic(user.getPermission());
                            addTopic(BaseClass.load(BaseClass.userId,getContext()));
                            for (int i = 0; i < permission.length; i++) {
                                if (user.getPermission() == permission[i]) {
                                    findViewById_(R.id.news_fab).setVisibility(View.VISIBLE);
                                    break;
                                }
                            }
                        } catch (RuntimeException e) {
                            try {
                                Toast.makeText(getContext(), "Fehler beim Freischalten der Permission", Toast.LENGTH_LONG).show();
                            } catch (NullPointerException e1) {

                            }
                        }
                    }
                });
    }

    private void deleteTopics() {
        // Unsubscribes from one topic named after each Permission constant; the user id topic is
        // not among them.
        Permission[] permissions = Permission.values();
        for (int i = 0; i < permissions.length; i++)
            FirebaseMessaging.getInstance().unsubscribeFromTopic(permissions[i].name());
    }

    private void addTopic(Permission permission) {
        FirebaseMessaging.getInstance().subscribeToTopic(permission.name());
    }

    private void addTopic(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    @Override
    public void networkAvailable() {
        // An empty stored user id means no signed-in user, so only the NONE topic is kept.
        if (!BaseClass.load(BaseClass.userId, getContext()).equals(""))
            openAdminIfAllowed(Permission.WRITER, Permission.ADMIN, Permission.HIGHEST_ADMIN);
        else {
            deleteTopics();
            addTopic(Permission.NONE);
        }
    }

    @Override
    public void networkUnavailable() {
        // Hidden whenever connectivity is lost; only openAdminIfAllowed makes it visible again
        // once the network returns.
        findViewById_(R.id.news_fab).setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        startLoadingData();
    }

    private void stopSwipeOnRefresh() {
        // layout is null until initiate has run.
        if (layout != null)
            layout.setRefreshing(false);
    }
}
