package taldatec.school.schulealsstaat.Adapter;

import android.content.Context;

import taldatec.school.schulealsstaat.helper.Document;

/**
 * Lists the heads and bodies of a document; every document is shown the same way.
 */
public class Verfassung_Adapter extends Sitze_Adapter {

    public Verfassung_Adapter(Context context, String[] head, String[] body, Document document){
        super(context, head, body);
    }
}
