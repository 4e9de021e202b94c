/*
 * Shows the credits screen and makes its website entry open the address stored in the string
 * resources, in whatever app handles a view intent. The inflated view is kept once onViewCreated
 * runs, and initiate then records this screen as the current one in MainActivity and wires the
 * click handler.
 */
package taldatec.school.schulealsstaat.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import taldatec.school.schulealsstaat.MainActivity;
import taldatec.school.schulealsstaat.R;

public class Credits extends Fragment {
    View view;
    /**
     * Works only after onViewCreated has stored view; before that the field is null and the lookup
     * throws a NullPointerException.
     */
    public final View findViewById_(@IdRes int id) {return view.findViewById(id);}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.fragment_credits, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored before initiate runs, because initiate looks up the website entry through
        // findViewById_.
        this.view = view;
        initiate();

    }

    private void openWebsite(){
        Uri uri = Uri.parse(getString(R.string.website));

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        startActivity(intent);
    }

    private void initiate(){
        MainActivity.FRAGMENT = taldatec.school.schulealsstaat.helper.Fragment.CREDITS;
        findViewById_(R.id.credits_website).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebsite();
            }
        });
    }

}
