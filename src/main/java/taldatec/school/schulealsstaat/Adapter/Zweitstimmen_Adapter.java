package taldatec.school.schulealsstaat.Adapter;

import android.content.Context;

/**
 * Lists a party's "Zweitstimmen" per "Wahlkreis", with the name of the "Wahlkreis" as title.
 */
public class Zweitstimmen_Adapter extends Sitze_Adapter {

    public Zweitstimmen_Adapter(Context context, String[] zweitstimmen, String[] wahlkreise){
        super(context, wahlkreise, zweitstimmen);
    }
}
