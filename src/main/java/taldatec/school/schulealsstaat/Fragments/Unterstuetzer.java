/*
 * Shows a fixed set of supporter images in a vertical list; the drawable ids are held in this
 * fragment and handed to the adapter as they stand.
 */
package taldatec.school.schulealsstaat.Fragments;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import taldatec.school.schulealsstaat.Adapter.Unterstuetzer_Adapter;
import taldatec.school.schulealsstaat.MainActivity;
import taldatec.school.schulealsstaat.R;

public class Unterstuetzer extends Fragment {

    RecyclerView recyclerView;
    Unterstuetzer_Adapter adapter;
    View view;
    /**
     * Nine drawable ids, passed to the adapter unchanged.
     */
    int[] images = {R.drawable.supporter1, R.drawable.supporter2, R.drawable.supporter3, R.drawable.supporter4, R.drawable.supporter5, R.drawable.supporter6, R.drawable.supporter7, R.drawable.supporter8, R.drawable.supporter9};

    public Unterstuetzer() {
        // Required empty public constructor
    }

    public final View findViewById_(@IdRes int id) {
        return view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_unterstuetzer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before initiate, since buildRecyclerView looks up the list through
        // findViewById_.
        this.view = view;
        initiate();
    }

    private void initiate() {
        // Records in a static field which screen is active, as the other fragments do in their
        // setup.
        MainActivity.FRAGMENT = taldatec.school.schulealsstaat.helper.Fragment.UNTERSTUETZER;
        buildRecyclerView();
    }

    /**
     * Unlike the other lists, no divider decoration is added here.
     */
    private void buildRecyclerView() {
        recyclerView = (RecyclerView) findViewById_(R.id.unterstuetzer_rec);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(MainActivity.context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new Unterstuetzer_Adapter(getContext(), images);
        recyclerView.setAdapter(adapter);
    }
}
