/*
 * Shows one of several long texts, chosen by the Document value passed in the intent extra under
 * Gesetz.VERFASSUNGSTYP, as a scrollable list. setToolbar must run first, because it reads that
 * extra into the document field that initialize switches on. initialize loads the matching string
 * array resource, splits each entry at "_" into a heading and a body, and passes both arrays to
 * Verfassung_Adapter. A FastScroller is then bound to the RecyclerView.
 */
package taldatec.school.schulealsstaat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.futuremind.recyclerviewfastscroll.FastScroller;

import taldatec.school.schulealsstaat.Adapter.Verfassung_Adapter;
import taldatec.school.schulealsstaat.Fragments.Gesetz;
import taldatec.school.schulealsstaat.helper.DesignColor;
import taldatec.school.schulealsstaat.helper.Document;

public class AllgemeineVerfassung extends AppCompatActivity {

    RecyclerView recyclerView;
    FastScroller fastScroller;
    Verfassung_Adapter adapter;
    Document document;
    Toolbar toolbar;
    DesignColor color;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allgemeine_verfassung);
        setToolbar();
        initialize();
    }

    private void setToolbar() {
        // Read from the launching intent; every later step uses this value.
        document = (Document) getIntent().getSerializableExtra(Gesetz.VERFASSUNGSTYP);

        // Null when Android starts the app again on this screen, before MainActivity has run.
        color = MainActivity.colorSetting;
        if (color == null) color = BaseClass.getColor(this);


        toolbar = findViewById(R.id.verfassung_toolbar);
        toolbar.setTitle("Dokument");
        // Builds the subtitle from the enum name: Allgemeine_Verfassung becomes "Allgemeine
        // Verfassung".
        toolbar.setSubtitle(document.name().replace("_", " "));
        toolbar.setBackgroundColor(color.getColorPrimary());
        BaseClass.setNotificationColor(this, color.getColorPrimaryDark());

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initialize() {
        String[] headAndBody;

        // Each Document constant maps to its own string array resource; any other value leaves
        // headAndBody null.
        switch (document) {
            case Projektrahmenbedingungen:
                headAndBody = getResources().getStringArray(R.array.projektrahmenbedingungen);
                break;
            case Allgemeine_Verfassung:
                headAndBody = getResources().getStringArray(R.array.verfassung);
                break;
            case Allgemeine_Verfassung_Einfach:
                headAndBody = getResources().getStringArray(R.array.verfassung_einfach);
                break;
            case Strafgesetzbuch:
                headAndBody = getResources().getStringArray(R.array.strafgesetzbuch);
                break;
            case Gesetzbuch:
                headAndBody = getResources().getStringArray(R.array.gesetzbuch);
                break;
            case Polizeirecht:
                headAndBody = getResources().getStringArray(R.array.polizeirecht);
                break;
            default:
                headAndBody = null;
                break;
        }

        String[] head, body;
        // Parallel arrays: head[i] and body[i] come from the same resource entry, so the adapter
        // can pair them by position.
        head = new String[headAndBody.length];
        body = new String[headAndBody.length];

        for (int i = 0; i < headAndBody.length; i++) {
            // Every entry needs at least one "_". Only the first two parts are used, so "A_B_C"
            // gives heading "A" and body "B".
            String[] heaBod = headAndBody[i].split("_");
            head[i] = heaBod[0];
            body[i] = heaBod[1];
        }

        recyclerView = findViewById(R.id.verfassung_recyclerview);
        fastScroller = findViewById(R.id.verfassung_fastscroll);

        // set a LinearLayoutManager with default vertical orientation
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));

        adapter = new Verfassung_Adapter(AllgemeineVerfassung.this, head, body, document);

        // Set Verfassung_Adapter as the adapter for RecyclerView.
        recyclerView.setAdapter(adapter);

        // Bound after the adapter is set, so the scroller works over the filled list.
        fastScroller.setRecyclerView(recyclerView);
    }
}
