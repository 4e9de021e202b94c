/*
 * Shows one party that arrives as a Serializable Intent extra under Parteien.PARTEIEN_OBJECT_KEY.
 * The screen shows its second-vote share, seats, picture and program, plus two lists that expand
 * and collapse: second votes per district and seats per district. Each list's RecyclerView gets a
 * fresh adapter from the party's data every time it is expanded. The collapsing toolbar takes its
 * scrim colour from the shared colour setting, or from BaseClass.getColor when that is not set.
 */
package taldatec.school.schulealsstaat;

import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import taldatec.school.schulealsstaat.Adapter.Sitze_Adapter;
import taldatec.school.schulealsstaat.Adapter.Zweitstimmen_Adapter;
import taldatec.school.schulealsstaat.Fragments.Parteien;
import taldatec.school.schulealsstaat.Objects.Parteien_Objekt;
import taldatec.school.schulealsstaat.helper.DesignColor;

public class ParteienDetailed extends AppCompatActivity {

    private RecyclerView recyclerView_zweitstimmen, recyclerView_sitze;

    private Zweitstimmen_Adapter zweitstimmen_adapter;
    private Sitze_Adapter sitze_adapter;

    private ImageView expand_zweitstimmen, expand_sitze;

    private String[] wahlkreis_names;

    private Parteien_Objekt partei;

    /**
     * Holds the colour setting and supplies the primary colour for the toolbar scrim.
     */
    DesignColor color;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parteien_detailed);

        // Null when Android starts the app again on this screen, before MainActivity has run.
        color = MainActivity.colorSetting;
        if (color == null) color = BaseClass.getColor(this);

        Toolbar toolbar = findViewById(R.id.parteien_detailed_toolbar);
        toolbar.setTitle("");
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.parties_collapsing_toolbar);
        // The scrim covers the toolbar once the header collapses.
        collapsingToolbarLayout.setContentScrimColor(color.getColorPrimary());
        setSupportActionBar(toolbar);
        // getSupportActionBar() returns the toolbar set just above, so it is not null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initialize();
    }

    private void initialize(){

        // getting given partei
        partei = (Parteien_Objekt) getIntent().getSerializableExtra(Parteien.PARTEIEN_OBJECT_KEY);

        // setting wahlkreis names
        wahlkreis_names = getResources().getStringArray(R.array.zweitstimmen_wahlkreise);

        // setting the views up with partei
        ((TextView) findViewById(R.id.parteien_detailed_zweitstimme)).setText(partei.getZweitstimme()+" %");
        ((TextView) findViewById(R.id.parteien_detailed_sitze)).setText(partei.getSitze());
        // centerCrop() fills the view and crops the overflow. fit() makes Picasso wait until the
        // view is measured.
        Picasso.with(this).load(partei.getImage()).fit().centerCrop().into(((ImageView) findViewById(R.id.parteien_detailed_image)));

        // initialize views
        recyclerView_zweitstimmen = findViewById(R.id.parteien_detailed_zweitstimmen_rec);
        // Each list is built only when it is expanded, not here.
        expand_zweitstimmen = findViewById(R.id.parteien_detailed_expand_zweitstimmen);
        expand_zweitstimmen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseExpandZweitstimmen();
            }
        });
        recyclerView_sitze = findViewById(R.id.parteien_detailed_sitze_rec);
        expand_sitze = findViewById(R.id.parteien_detailed_expand_sitze);
        expand_sitze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseExpandSitze();
            }
        });

        // setting program
        ((TextView) findViewById(R.id.parteien_detailed_programm)).setText(partei.getProgram());
    }

    /**
     * Called on every expand, it rebuilds the layout manager and adapter from partei's district
     * values and the district names from resources.
     */
    private void buildRecyclerView_zweitstimmen(){
        recyclerView_zweitstimmen.setHasFixedSize(true);
        // One divider, however often the list is expanded.
        if (recyclerView_zweitstimmen.getItemDecorationCount() == 0)
            recyclerView_zweitstimmen.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // A new layout manager replaces the one from any earlier expand.
        recyclerView_zweitstimmen.setLayoutManager(new LinearLayoutManager(this));
        zweitstimmen_adapter = new Zweitstimmen_Adapter(this, partei.getZweitstimmen_Wahlkreis(), wahlkreis_names);
        recyclerView_zweitstimmen.setAdapter(zweitstimmen_adapter);
    }
    /**
     * Same pattern as the second-votes list, using partei's seat district names and classes. It
     * also checks the divider count so only one divider is ever added.
     */
    private void buildRecyclerView_sitze(){
        recyclerView_sitze.setHasFixedSize(true);
        if (recyclerView_sitze.getItemDecorationCount() == 0)
            recyclerView_sitze.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView_sitze.setLayoutManager(new LinearLayoutManager(this));
        sitze_adapter = new Sitze_Adapter(this, partei.getSitze_Wahlkreis_names(), partei.getSitze_Wahlkreis_class());
        recyclerView_sitze.setAdapter(sitze_adapter);
    }

    /**
     * Any visibility other than GONE, INVISIBLE included, counts as expanded and gets collapsed.
     * From GONE the list is shown, the icon switches to "less" and the list is rebuilt.
     */
    private void collapseExpandZweitstimmen(){
        if(recyclerView_zweitstimmen.getVisibility() == View.GONE){
            recyclerView_zweitstimmen.setVisibility(View.VISIBLE);
            expand_zweitstimmen.setImageResource(R.drawable.ic_expand_less);
            buildRecyclerView_zweitstimmen();
        }else{
            recyclerView_zweitstimmen.setVisibility(View.GONE);
            expand_zweitstimmen.setImageResource(R.drawable.ic_expand_more);
        }
    }
    /**
     * Works the same way for the seats list: it expands from GONE and collapses from any other
     * state.
     */
    private void collapseExpandSitze(){
        if(recyclerView_sitze.getVisibility() == View.GONE){
            recyclerView_sitze.setVisibility(View.VISIBLE);
            expand_sitze.setImageResource(R.drawable.ic_expand_less);
            buildRecyclerView_sitze();
        }else{
            recyclerView_sitze.setVisibility(View.GONE);
            expand_sitze.setImageResource(R.drawable.ic_expand_more);
        }
    }
}
