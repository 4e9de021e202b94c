/*
 * Lists every constant of the Document enum as a readable title and opens AllgemeineVerfassung for
 * the tapped one. setData builds each title from a constant name by replacing underscores with
 * spaces. onItemClick turns the title back into the constant and passes it as an intent extra
 * under VERFASSUNGSTYP.
 */
package taldatec.school.schulealsstaat.Fragments;

import android.content.Intent;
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

import taldatec.school.schulealsstaat.Adapter.Gesetze_Adapter;
import taldatec.school.schulealsstaat.AllgemeineVerfassung;
import taldatec.school.schulealsstaat.MainActivity;
import taldatec.school.schulealsstaat.R;
import taldatec.school.schulealsstaat.helper.Document;

public class Gesetz extends Fragment implements Gesetze_Adapter.OnItemClickListener{
    private static final int REQUEST_GESETZ = 54523;
    private String[] gesetze;
    private int[] images;
    View view;
    public static final String VERFASSUNGSTYP = "verfassungstyp";
    public final View findViewById_(@IdRes int id) {
        return this.view.findViewById(id);
    }
    Gesetze_Adapter gesetze_adapter;
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gesetz,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        MainActivity.FRAGMENT = taldatec.school.schulealsstaat.helper.Fragment.GESETZ;
        this.view = view;
        setData();
        buildRecyclerView();
    }

    /**
     * Titles follow the enum's declaration order, so list position i matches Document.values()[i].
     */
    private void setData(){
        Document[] types = Document.values();
        gesetze = new String[types.length];
        for (int i = 0; i<types.length; i ++){
            gesetze[i] = types[i].name().replace("_"," ");
        }
    }

    private void buildRecyclerView(){
        recyclerView = (RecyclerView) findViewById_(R.id.gesetze_rec);
        recyclerView.setHasFixedSize(true);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.context));
        gesetze_adapter = new Gesetze_Adapter(getContext(),gesetze,images);
        recyclerView.setAdapter(gesetze_adapter);
        gesetze_adapter.setOnItemClickListener(this);
    }

    private void startVerfassung(Document verfassungstyp) {
        Intent intent = new Intent(getContext(), AllgemeineVerfassung.class);
        // Enum constants are Serializable, so the constant itself travels in the extra.
        intent.putExtra(VERFASSUNGSTYP,verfassungstyp);
        startActivityForResult(intent,REQUEST_GESETZ);
    }

    @Override
    public void onItemClick(int position) {
        // Reverses setData: a constant named X_Y is shown as "X Y" and maps back to X_Y. Java
        // identifiers can't contain spaces, so the round trip always finds the constant.
        startVerfassung(Document.valueOf(gesetze[position].replace(" ","_")));
    }
}
