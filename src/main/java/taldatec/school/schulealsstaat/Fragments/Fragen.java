/*
 * Shows the shared list of questions and answers, lets users post a question under a daily limit,
 * and lets users with a permission answer, delete or pin questions. Each resume or swipe refresh
 * goes through startLoadingData. It either reloads from the "questions" collection, fetching the
 * user's permission first if it is still unknown, or rebuilds the view from the cached
 * MainActivity.fragen. Every write shows a non-cancelable progress dialog, and its success
 * callback dismisses it and calls getData, which refills MainActivity.fragen, moves pinned entries
 * to the front and rebuilds the RecyclerView. State is shared through static MainActivity fields:
 * the question list, the change flag, the loaded permission and the database handle.
 */
package taldatec.school.schulealsstaat.Fragments;

import android.app.ProgressDialog;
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
import android.text.InputType;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import taldatec.school.schulealsstaat.Adapter.Fragen_Adapter;
import taldatec.school.schulealsstaat.BaseClass;
import taldatec.school.schulealsstaat.MainActivity;
import taldatec.school.schulealsstaat.Objects.Fragen_Objekt;
import taldatec.school.schulealsstaat.Objects.User;
import taldatec.school.schulealsstaat.R;
import taldatec.school.schulealsstaat.helper.Permission;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static android.content.ContentValues.TAG;

public class Fragen extends Fragment implements Fragen_Adapter.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener {
    /**
     * Placeholder stored as the answer of each newly posted question until someone with a
     * permission edits it.
     */
    public static final String STANDARD_ANSWER = "noch nicht beantwortet";
    /**
     * Preference key for the start time of the current counting period, written as Date.toString()
     * and read back through fromStringToDate.
     */
    private static final String QUESTION_FIRST_DATE = "QUESTION_FIRST_DATE";
    /**
     * Preference key for the number of questions posted in the current period.
     */
    private static final String QUESTION_COUNTER = "QUESTION_COUNTER";
    /**
     * Boolean field of the settings/questions document; when true, the ask button is shown even to
     * users without a permission.
     */
    public static final String QUESTION_SAFE_CHECK = "writing_without_permission";
    View view;
    RecyclerView recyclerView;
    Fragen_Adapter adapter;

    FloatingActionButton fab;
    SwipeRefreshLayout layout;

    ProgressDialog progressDialog;
    /**
     * Kept so that the next safeCheck and onDestroyView can remove the settings listener.
     */
    private ListenerRegistration safeCheckRegistration;

    /**
     * Looks up inside the view stored by onViewCreated, so it works only after that callback.
     */
    public final View findViewById_(@IdRes int id) {
        return view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fragen, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Marks this screen as the current one in the activity's shared state.
        MainActivity.FRAGMENT = taldatec.school.schulealsstaat.helper.Fragment.FRAGEN;
        // Stored before initiate, which finds the button and the refresh layout through
        // findViewById_.
        this.view = view;
        initiate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen; startLoadingData decides itself whether a network
        // reload is needed.
        startLoadingData();
    }

    private void startLoadingData() {
        // A saved user id that is not empty counts as logged in.
        boolean loggedIn = !BaseClass.load(BaseClass.userId, getContext()).equals("");
        // A logged-in user whose permission is not loaded (first visit, or after a new login)
        // loads it with the list.
        if (MainActivity.fragen.size() == 0 || MainActivity.fragenDataChange || loggedIn && MainActivity.fragen_permission == null) {
            // recyclerView is null until the first buildRecyclerView; stopping the scroll keeps
            // the list still while getData empties and refills it.
            if (recyclerView != null){
                recyclerView.stopScroll();
                recyclerView.setNestedScrollingEnabled(false);
            }
            startProgressDialog("lädt");
            // With an unknown permission, openAdminIfAllowed loads it first and then calls getData
            // itself, so getData starts only once per pass here.
            if (loggedIn) {
                if (MainActivity.fragen_permission == null) {
                    openAdminIfAllowed();
                }
                else {
                    getData();
                }
            }
            else{
                getData();
            }
            // Cleared at once rather than after loading; a failed load leaves MainActivity.fragen
            // empty, so the size check still triggers a reload on the next resume.
            MainActivity.fragenDataChange = false;
        }
        else{
            // Nothing changed: the cached list is shown again, which also ends a running swipe
            // refresh.
            buildRecyclerView();
        }
        // Users with any permission always see the ask button; for others the server flag watched
        // by safeCheck decides. With the permission still loading, this check sees null and
        // safeCheck is registered too.
        if (MainActivity.fragen_permission != null && MainActivity.fragen_permission != Permission.NONE) fab.setVisibility(View.VISIBLE);
        else safeCheck();
    }

    private void initiate() {
        fab = (FloatingActionButton) findViewById_(R.id.fragen_fab);
        fab.setBackgroundTintList(ColorStateList.valueOf(MainActivity.colorSetting.getColorAccent()));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isAllowedToQuestion may itself reset or start the counting period before it
                // answers.
                if (isAllowedToQuestion())writeQuestion();
                else showQuestionLimitationDialog();
            }
        });

        layout = (SwipeRefreshLayout) findViewById_(R.id.fragen_swiperefresh);
        layout.setOnRefreshListener(this);
    }

    /**
     * Removes later entries whose id equals an earlier one, keeping the first occurrence. The u--
     * after each removal re-checks the slot the next element moved into: ids [a, b, a, a] lose
     * index 2, then the shifted a at index 2 again, leaving [a, b].
     */
    private void deleteDoubleItems(){
        for (int i = 0; i<MainActivity.fragen.size(); i ++){
            for (int u = i+1; u<MainActivity.fragen.size();u++){
                if (MainActivity.fragen.get(i).getId().equals(MainActivity.fragen.get(u).getId())){
                    MainActivity.fragen.remove(u--);
                }
            }
        }
    }

    /**
     * Returns null for text that doesn't parse; isAllowedToQuestion relies on the resulting
     * exception to start a new period.
     */
    public static Date fromStringToDate(String oldDate){
        // Date.toString() writes English names, whatever the device's language.
        SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        try {
            return formatter.parse(oldDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The listener fires again on every change of the settings document until it is removed, so
     * the button can appear or vanish while the screen is open.
     */
    private void safeCheck(){
        // One listener at a time: the one of an earlier resume or refresh ends here.
        if (safeCheckRegistration != null) safeCheckRegistration.remove();
        safeCheckRegistration = MainActivity.db.collection("settings").document("questions")
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(DocumentSnapshot snapshot, FirebaseFirestoreException e) {
                        if (e != null) {
                            Log.w(TAG, "Listen failed.", e);
                            return;
                        }

                        // A missing document leaves the button as it is.
                        if (snapshot != null && snapshot.exists()) {
                            Log.d(TAG, "Current data: " + snapshot.getData());
                            // A permission that arrived meanwhile keeps the ask button.
                            if (Boolean.TRUE.equals(snapshot.getBoolean(QUESTION_SAFE_CHECK)) || MainActivity.fragen_permission != null && MainActivity.fragen_permission != Permission.NONE){
                                fab.setVisibility(View.VISIBLE);
                            }
                            else {
                                fab.setVisibility(View.GONE);
                            }
                        } else {
                            Log.d(TAG, "Current data: null");
                        }
                    }
                });
    }

    /**
     * Decides whether the user may post another question now. A period whose stored start is not
     * today ends by blanking the counter, which makes parseInt throw. An unparsable start date
     * gives null, so getTime throws. Both land in the catch, which starts a new period and allows
     * the question. Otherwise HIGHEST_ADMIN is unlimited, other permissions get
     * QUESTION_MAX_WITH_PERMISSION and everyone else QUESTION_MAX_WITHOUT_PERMISSION; with a limit
     * of 3, counters 0 to 2 pass and 3 is refused.
     */
    private boolean isAllowedToQuestion() {
        try{
            if (!DateUtils.isToday(fromStringToDate(BaseClass.load(QUESTION_FIRST_DATE,getContext())).getTime()))BaseClass.save("",QUESTION_COUNTER,getContext());
            // Read before any answer, so that a blank counter starts a new period for every permission.
            int counter = Integer.parseInt(BaseClass.load(QUESTION_COUNTER,getContext()));
            if (MainActivity.fragen_permission != null && MainActivity.fragen_permission != Permission.NONE) {
                if (MainActivity.fragen_permission == Permission.HIGHEST_ADMIN){
                    return true;
                }
                return counter < BaseClass.QUESTION_MAX_WITH_PERMISSION;
            } else return counter < BaseClass.QUESTION_MAX_WITHOUT_PERMISSION;
        }
        catch (Exception e){
            // counter missing or reset (first day before today): start a new counting period
            BaseClass.save("0",QUESTION_COUNTER,getContext());
            BaseClass.save(Calendar.getInstance().getTime().toString(),QUESTION_FIRST_DATE,getContext());
        }
        return true;
    }

    /**
     * The input must be between QUESTION_MIN_LENGTH and QUESTION_MAX_LENGTH long, and the network
     * is checked only after the user confirms, right before uploading.
     */
    private void writeQuestion(){
        new MaterialDialog.Builder(getContext())
                .title("Hast du eine Frage?")
                .content("Das Organisationskommitee wird versuchen diese schnellstmöglich zu beantworten.")
                .icon(getResources().getDrawable(R.drawable.ic_help))
                .inputRangeRes(BaseClass.QUESTION_MIN_LENGTH, BaseClass.QUESTION_MAX_LENGTH, R.color.red)
                .cancelable(false)
                .neutralText("abbrechen")
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input("Frage", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (BaseClass.isNetworkOk(MainActivity.context)) upload(input.toString());
                        else{
                            showNoInternetConnectionDialog();
                        }
                    }
                }).widgetColor(MainActivity.colorSetting.getColorAccent()).show();
    }

    /**
     * Adds a new document with an automatic id, dated now and carrying STANDARD_ANSWER.
     */
    private void upload(String text){
        startProgressDialog("Deine Frage wird veröffentlicht. Wenn dieser Prozess länger dauert, während du online bist, dann warte!");

        Fragen_Objekt fragen_objekt = new Fragen_Objekt(text, STANDARD_ANSWER, Calendar.getInstance().getTime(), "",false);
        MainActivity.db.collection("questions").add(fragen_objekt).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
            @Override
            public void onSuccess(DocumentReference documentReference) {
                Toast.makeText(getContext(),"Die Frage wurde veröffentlicht!",Toast.LENGTH_LONG).show();
                // The counter rises only on success, so a failed upload doesn't use up the day's
                // limit. It is read back from the preferences, where isAllowedToQuestion has left
                // a number.
                BaseClass.save((Integer.parseInt(BaseClass.load(QUESTION_COUNTER,getContext()))+1)+"",QUESTION_COUNTER,getContext());
                progressDialog.dismiss();
                // Reloads so the new question appears in the list.
                getData();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                progressDialog.dismiss();
                Toast.makeText(getContext(),"Die Frage konnte nicht veröffentlicht werden!",Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Not cancelable, so each caller's success and failure callbacks must dismiss it.
     */
    private void startProgressDialog(String text) {
        // A dialog still shown by an earlier load is replaced, not left open.
        if (progressDialog != null) progressDialog.dismiss();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle("Bitte warten!");
        progressDialog.setMessage(text);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * The first call creates the RecyclerView and adapter. Later calls hand the same adapter to
     * swapAdapter, which recycles the existing rows and binds them again. Either way the swipe
     * refresh indicator is stopped.
     */
    private void buildRecyclerView() {
        // Duplicates are dropped before any display, including the cached-list path.
        deleteDoubleItems();
        if (recyclerView == null) {
            recyclerView = (RecyclerView) findViewById_(R.id.fragen_rec);
            recyclerView.setHasFixedSize(true);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(MainActivity.context, DividerItemDecoration.VERTICAL);
            recyclerView.addItemDecoration(dividerItemDecoration);
            recyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.context));
            // The permission reaches the adapter only here, on first creation; a permission loaded
            // later is not passed to the existing adapter.
            adapter = new Fragen_Adapter(getContext(), MainActivity.fragen_permission);
            recyclerView.setAdapter(adapter);

            adapter.setOnItemClickListener(this);
        }
        else{
            recyclerView.swapAdapter(adapter,true);
        }
        stopSwipeOnRefresh();
    }

    private void getData(){
        // A fresh empty list replaces the shared one and the adapter is notified before the query
        // runs.
        MainActivity.fragen = new ArrayList<>();
        if (adapter != null) adapter.notifyDataSetChanged();
        MainActivity.db.collection("questions")
                .orderBy("date", Query.Direction.DESCENDING)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (DocumentSnapshot document : task.getResult()) {
                                Fragen_Objekt frage = prepareData(document);
                                MainActivity.fragen.add(frage);
                            }
                            sortIfPinned();
                            buildRecyclerView();
                            if (progressDialog != null) progressDialog.dismiss();
                        }
                        else {
                            // On failure the list stays empty, so the next resume or refresh
                            // reloads.
                            Log.d(TAG, "Error getting documents: ", task.getException());
                            if (progressDialog != null) progressDialog.dismiss();
                            stopSwipeOnRefresh();
                        }
                    }
                });
    }

    /**
     * Moves each pinned entry to the front. Removing at i and inserting at 0 shifts the entries
     * before it by one, so the loop still visits every entry once. From [A, B*, C, D*] it gives
     * [B*, A, C, D*], then [D*, B*, A, C]: pinned entries lead with the last one found on top, and
     * the rest keep their date order.
     */
    private void sortIfPinned(){
        for (int i = 0; i < MainActivity.fragen.size(); i++){
            if (MainActivity.fragen.get(i).isPinned()){
                Fragen_Objekt object = MainActivity.fragen.get(i);
                MainActivity.fragen.remove(i);
                MainActivity.fragen.add(0,object);
            }
        }
    }

    /**
     * If the document can't be mapped to Fragen_Objekt, a placeholder asking for an app update is
     * shown instead, so one bad document doesn't stop the whole list. The document id is set in
     * both cases, because delete, update and updatePin address documents by it.
     */
    private Fragen_Objekt prepareData(DocumentSnapshot document) {
        Fragen_Objekt frage;
        try{
            frage = document.toObject(Fragen_Objekt.class);
        }catch (RuntimeException e){
            frage = new Fragen_Objekt();
            frage.setQuestion("Fehler! Bitte update die App.");
        }

        frage.setId(document.getId());
        frage.setFormattedDate(BaseClass.getFormattedDate(frage.getDate()));
        return frage;
    }

    /**
     * Fetches the user document under the saved id, stores its permission in
     * MainActivity.fragen_permission and then loads the list. A missing document yields a null
     * user, and the RuntimeException this causes is caught. A failed fetch goes to the failure
     * listener. Both paths still load the list, and because the permission stays null, the next
     * startLoadingData tries again.
     */
    private void openAdminIfAllowed() {
        MainActivity.db.collection("user").document(BaseClass.load(BaseClass.userId, getContext())).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                try{
                    User user = documentSnapshot.toObject(User.class);
                    MainActivity.fragen_permission = user.getPermission();
                    // Shown here at once, because startLoadingData ran its own button check before
                    // the permission arrived.
                    if (user.getPermission() != Permission.NONE) fab.setVisibility(View.VISIBLE);
                    getData();
                }catch (RuntimeException e){
                    try{
                        // getContext() returns null once the fragment is detached, and
                        // Toast.makeText then throws; the catch keeps that from skipping getData.
                        Toast.makeText(getContext(),"Fehler beim Freischalten der Permission",Toast.LENGTH_LONG).show();
                    }catch (NullPointerException n){}
                    // The questions are listed without the permission's buttons.
                    getData();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                getData();
            }
        });
    }

    /**
     * Deletes the document by id and reloads on success; on failure the list is left as it is.
     */
    private void delete(String id){
        startProgressDialog("Die Frage wird gelöscht. Wenn dieser Prozess länger dauert, während du online bist, dann warte!");
        MainActivity.db.collection("questions").document(id).delete().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                progressDialog.dismiss();
                getData();
                Toast.makeText(getContext(),"Die Frage wurde gelöscht!",Toast.LENGTH_LONG).show();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                progressDialog.dismiss();
                Toast.makeText(getContext(),"Die Frage konnte nicht gelöscht werden!",Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Overwrites only the answer field; the question, date and pin state stay.
     */
    private void update(String id, String antwort){
        startProgressDialog("Die Antwort auf die Frage wird bearbeitet. Wenn dieser Prozess länger dauert, während du online bist, dann warte!");
        MainActivity.db.collection("questions").document(id).update("answer", antwort).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                progressDialog.dismiss();
                getData();
                Toast.makeText(getContext(),"Die Antwort auf die Frage wurde geändert!",Toast.LENGTH_LONG).show();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                progressDialog.dismiss();
                Toast.makeText(getContext(),"Die Antwort auf die Frage konnte nicht geändert werden!",Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Writes the given pin state; the dialog and toast texts name the question and whether it is
     * being pinned or unpinned.
     */
    private void updatePin(String id, final boolean pinned, final String question){
        startProgressDialog("Die Frage \"" + question + "\"" + " wird " + (pinned ? "angepinnt" : "abgepinnt") + "." + "Wenn dieser Prozess länger dauert, während du online bist, dann warte!");
        MainActivity.db.collection("questions").document(id).update("pinned", pinned).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                progressDialog.dismiss();
                getData();
                Toast.makeText(getContext(),"Die Frage \"" + question + "\"" + " wurde " +  (pinned ? "angepinnt" : "abgepinnt") + "!",Toast.LENGTH_LONG).show();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                progressDialog.dismiss();
                Toast.makeText(getContext(),"Der Prozess war nicht möglich!",Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The input starts with the current answer, so an unanswered question shows STANDARD_ANSWER;
     * the length must be between ANSWER_MIN_LENGTH and ANSWER_MAX_LENGTH.
     */
    private void editAnswer(final Fragen_Objekt frage) {
        new MaterialDialog.Builder(getContext())
                .title("Hier kannst du die Frage \"" + frage.getQuestion() + "\" beantworten")
                .content("Bitte verantwortlich, jugendfrei und konstruktiv!")
                .icon(getResources().getDrawable(R.drawable.ic_edit_dark))
                .inputRangeRes(BaseClass.ANSWER_MIN_LENGTH, BaseClass.ANSWER_MAX_LENGTH, R.color.red)
                .cancelable(false)
                .neutralText("abbrechen")
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input("Antwort", frage.getAnswer(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (BaseClass.isNetworkOk(MainActivity.context)) update(frage.getId(), input.toString());
                        else{
                            showNoInternetConnectionDialog();
                        }
                    }
                }).show();
    }

    /**
     * Shown when isAllowedToQuestion refuses; it only informs and offers no action.
     */
    private void showQuestionLimitationDialog(){
        new MaterialDialog.Builder(MainActivity.context)
                .title("Die Anzahl der Fragen, die du in einer gewissen Zeitspanne stellen kannst, ist aus Sicherheitsgründen limitiert!")
                .content("Wenn du weitere Fragen stellen willst, so versuche es morgen wieder!")
                .neutralText("ok")
                .icon(getResources().getDrawable(R.drawable.ic_info_dark))
                .show();
    }

    private void showNoInternetConnectionDialog() {
        new MaterialDialog.Builder(MainActivity.context)
                .title("Du hast keine Internetverbindung")
                .content("Bitte ändere das, um fortfahren zu können!")
                .neutralText("ok")
                .icon(getResources().getDrawable(R.drawable.ic_info_dark))
                .show();
    }

    /**
     * Dispatches the adapter's row actions: EDIT opens the answer dialog, DELETE asks for
     * confirmation first, and PIN flips the state at once. Each write checks the network just
     * before it starts.
     */
    @Override
    public void onItemClick(final Fragen_Objekt frage, Fragen_Adapter.Click click) {
        if (click == Fragen_Adapter.Click.EDIT){
            editAnswer(frage);
        }
        else if (click == Fragen_Adapter.Click.DELETE){
            new MaterialDialog.Builder(MainActivity.context)
                    .title("Willst du diese Frage löschen?")
                    .content("\"" + frage.getQuestion()+ "\"")
                    .positiveText("ja")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (BaseClass.isNetworkOk(MainActivity.context)) delete(frage.getId());
                            else{
                                showNoInternetConnectionDialog();
                            }
                        }
                    })
                    .negativeText("nein")
                    .icon(getResources().getDrawable(R.drawable.ic_delete_dark))
                    .show();
        }
        else if (click == Fragen_Adapter.Click.PIN){
            // The local object is flipped first, and its new value is what updatePin writes.
            if (frage.isPinned()) frage.setPinned(false);
            else frage.setPinned(true);
            if (BaseClass.isNetworkOk(getContext())) updatePin(frage.getId(),frage.isPinned(),frage.getQuestion());
            else{
                showNoInternetConnectionDialog();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Goes through the same check as onResume; with nothing changed, only the cached list is
        // rebuilt, which stops the refresh indicator.
        startLoadingData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the settings listener with the view, so it no longer changes a button that is gone.
        if (safeCheckRegistration != null) safeCheckRegistration.remove();
    }

    /**
     * layout is null until initiate has run.
     */
    private void stopSwipeOnRefresh(){
        if (layout != null) layout.setRefreshing(false);
    }
}
