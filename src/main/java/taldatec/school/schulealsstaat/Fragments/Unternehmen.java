/*
 * Shows a list of companies parsed from one string-array resource. Each entry holds fields
 * separated by "@", and the list is rebuilt from the resource each time the view is created.
 */
package taldatec.school.schulealsstaat.Fragments;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import taldatec.school.schulealsstaat.Adapter.Unternehmen_Adapter;
import taldatec.school.schulealsstaat.MainActivity;
import taldatec.school.schulealsstaat.Objects.Unternehmen_Objekt;
import taldatec.school.schulealsstaat.R;

public class Unternehmen extends Fragment {
    RecyclerView recyclerView;
    Unternehmen_Adapter adapter;
    View view;
    public Unternehmen() {
        // Required empty public constructor
    }

    public final View findViewById_(@IdRes int id) {
        return view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_unternehmen, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MainActivity.FRAGMENT = taldatec.school.schulealsstaat.helper.Fragment.UNTERNEHMEN;
        this.view = view;
        buildRecyclerView();
    }

    /**
     * Each entry needs at least four "@"-separated fields; the third is wrapped in parentheses and
     * passed last. Example: "A@B@C@D" gives the fields "A", "B", "D", "(C)". Since split drops
     * trailing empty strings, "A@B@C@" has only three parts and throws
     * ArrayIndexOutOfBoundsException.
     */
    private Unternehmen_Objekt[] getData() {
        String[] unternehmen = getResources().getStringArray(R.array.unternehmen_alles);
        Unternehmen_Objekt[] unternehmens = new Unternehmen_Objekt[unternehmen.length];
        for (int i = 0; i < unternehmen.length; i++) {
            String[] temp = unternehmen[i].split("@");
            temp[2] = "(" + temp[2] + ")";
            unternehmens[i] = new Unternehmen_Objekt(temp[0], temp[1], temp[3], temp[2]);
        }
        return unternehmens;
    }

    /**
     * A new adapter is made from freshly parsed data on each call, which happens once per view
     * creation.
     */
    private void buildRecyclerView() {
        recyclerView = (RecyclerView) findViewById_(R.id.unternehmen_recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(MainActivity.context, LinearLayoutManager.VERTICAL));
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(MainActivity.context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new Unternehmen_Adapter(getContext(), getData());
        recyclerView.setAdapter(adapter);
    }
}
