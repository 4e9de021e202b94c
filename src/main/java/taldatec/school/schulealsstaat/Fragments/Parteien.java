/*
 * Lists parties built entirely from string-array resources and opens a detail screen for the
 * tapped party. Arrays indexed by party hold names, intro texts, second votes, seats and programs.
 * Further arrays and a drawable are found by resource name, using the party name in lower case.
 */
package taldatec.school.schulealsstaat.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import taldatec.school.schulealsstaat.Adapter.Parteien_Adapter;
import taldatec.school.schulealsstaat.MainActivity;
import taldatec.school.schulealsstaat.Objects.Parteien_Objekt;
import taldatec.school.schulealsstaat.ParteienDetailed;
import taldatec.school.schulealsstaat.R;

import java.util.ArrayList;

public class Parteien extends Fragment implements Parteien_Adapter.OnItemClickListener {

    public static final String PARTEIEN_OBJECT_KEY = "Parteien_KEY";
    private static final int REQUEST_PARTEIEN_DETAILS = 6743;
    RecyclerView recyclerView;
    Parteien_Adapter adapter;
    View view;
    /**
     * A field that outlives the view, which is why setData clears it first.
     */
    ArrayList<Parteien_Objekt> parteien = new ArrayList<>();

    public Parteien() {
        // Required empty public constructor
    }

    public final View findViewById_(@IdRes int id) {
        return view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_parteien, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MainActivity.FRAGMENT = taldatec.school.schulealsstaat.helper.Fragment.PARTEIEN;
        this.view = view;
        setData();
        buildRecyclerView();
    }

    /**
     * The names array sets the party count, so every parallel array needs at least as many
     * entries. For a name such as "Abc", it looks up the arrays "zweitstimmen_abc" and "abc_sitze"
     * and the drawable "abc". A missing array gives id 0, and getStringArray then throws
     * Resources.NotFoundException; a missing drawable just leaves picture as 0.
     */
    private void setData() {
        // A view made again for this fragment lists the parties once, not twice.
        parteien.clear();
        String[] names = getResources().getStringArray(R.array.names);
        String[] preTexts = getResources().getStringArray(R.array.preTexts);
        String[] zweitStimmen = getResources().getStringArray(R.array.zweit_stimme);
        String[] sitze = getResources().getStringArray(R.array.sitze);
        String[] parteien_programs = getResources().getStringArray(R.array.parteien_programs);
        for (int i = 0; i < names.length; i++) {
            String arrayName = "zweitstimmen_" + names[i].toLowerCase();
            int idOfArray = getResources().getIdentifier(arrayName, "array", MainActivity.context.getPackageName());
            String[] zweitstimmenKreise = getResources().getStringArray(idOfArray);
            String sitze_abgeordnete = names[i].toLowerCase()+"_sitze";
            int id = getResources().getIdentifier(sitze_abgeordnete,"array",MainActivity.context.getPackageName());
            String[] kreis_sitze = getResources().getStringArray(id);
            String[] abgeordnete_kreise = new String[kreis_sitze.length];
            String[] abgeordnete_sitze = new String[kreis_sitze.length];
            // Each entry is a district and a seat value joined by "_": "3_2" gives district "3"
            // and seats "2". An entry without "_" throws ArrayIndexOutOfBoundsException, and any
            // parts after the second are ignored.
            for (int x = 0; x<kreis_sitze.length; x++){
                String[] temp = kreis_sitze[x].split("_");
                abgeordnete_kreise[x] = temp[0];
                abgeordnete_sitze[x] = temp[1];
            }
            int picture = getResources().getIdentifier(names[i].toLowerCase(), "drawable", MainActivity.context.getPackageName());
            Parteien_Objekt partei = new Parteien_Objekt(names[i], picture, preTexts[i],zweitStimmen[i], sitze[i], zweitstimmenKreise, abgeordnete_kreise, abgeordnete_sitze, parteien_programs[i]);
            parteien.add(partei);

        }
    }


    /**
     * Runs once per view creation, after setData has filled the list the adapter receives.
     */
    private void buildRecyclerView() {
        recyclerView = (RecyclerView) findViewById_(R.id.parteien_recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(MainActivity.context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new Parteien_Adapter(getContext(), parteien);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }


    private void startParteienDetailedActivity(int position) {
        Intent intent = new Intent(getContext(), ParteienDetailed.class);
        // Sends the party at the tapped position, from the same list the adapter shows, to the
        // detail screen.
        intent.putExtra(PARTEIEN_OBJECT_KEY, parteien.get(position));
        startActivityForResult(intent, REQUEST_PARTEIEN_DETAILS);
    }

    @Override
    public void onItemClick(int position) {
        startParteienDetailedActivity(position);
    }
}
