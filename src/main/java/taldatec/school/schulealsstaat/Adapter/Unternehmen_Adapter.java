/*
 * Shows an array of company objects as RecyclerView rows with three texts: the name, the owner
 * followed by the class, and the description. Every row is inflated from one layout and bound from
 * the array entry at its index. The row count is the array length.
 */
package taldatec.school.schulealsstaat.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import taldatec.school.schulealsstaat.Objects.Unternehmen_Objekt;
import taldatec.school.schulealsstaat.R;

/**
 * Lists the companies with name, owner, class and what they do.
 */
public class Unternehmen_Adapter extends RecyclerView.Adapter<Unternehmen_Adapter.ViewHolder>{

    private Unternehmen_Objekt[] unternehmen;

    public Unternehmen_Adapter(Context context, Unternehmen_Objekt[] unternehmen){
        this.unternehmen = unternehmen;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.unternehmen_recyclerview, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        viewHolder.name.setText(unternehmen[i].getName());
        // Owner and class are joined by one space, so owner "Max" with class "(7b)" shows "Max
        // (7b)". A null part appears as the text "null" through string concatenation.
        viewHolder.inhaber.setText(unternehmen[i].getInhaber() + " " + unternehmen[i].getKlasse());
        viewHolder.beschreibung.setText(unternehmen[i].getBeschreibung());
    }

    @Override
    public int getItemCount() {
        // The array is read by reference, so changing its entries changes what later binds show.
        return unternehmen.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView inhaber;
        TextView beschreibung;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.unternehmen_rec_name);
            inhaber = itemView.findViewById(R.id.unternehmen_rec_inhaber);
            beschreibung = itemView.findViewById(R.id.unternehmen_rec_beschreibung);
        }
    }
}
