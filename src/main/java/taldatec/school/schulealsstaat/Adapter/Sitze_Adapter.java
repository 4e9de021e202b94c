package taldatec.school.schulealsstaat.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import taldatec.school.schulealsstaat.R;

/**
 * Lists the members of parliament of a party with their class: a title and a text per row, read
 * by the same index. Zweitstimmen_Adapter and Verfassung_Adapter show their pairs the same way.
 */
public class Sitze_Adapter extends RecyclerView.Adapter<Sitze_Adapter.ViewHolder>{

    private String[] names;
    private String[] classes;

    public Sitze_Adapter(Context context, String[] names, String[] classes){
        this.names = names;
        this.classes = classes;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.liste_recyclerview, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        viewHolder.title.setText(names[i]);
        viewHolder.text.setText(classes[i]);
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView text;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.liste_rec_title);
            text = itemView.findViewById(R.id.liste_rec_text);
        }
    }
}
