/*
 * Shows an array of drawable resource ids as a list of images, one ImageView per row. The row at
 * index i shows images[i], and the number of rows is the array length.
 */
package taldatec.school.schulealsstaat.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import taldatec.school.schulealsstaat.R;

/**
 * Shows one supporter image per row.
 */
public class Unterstuetzer_Adapter extends RecyclerView.Adapter<Unterstuetzer_Adapter.ViewHolder>{

    private int[] images;

    public Unterstuetzer_Adapter(Context context, int[] images){
        this.images = images;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.unterstuetzer_recyclerview, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // Each value must be a valid drawable resource id. setImageResource reads and decodes it
        // on the main thread while the row is being bound.
        viewHolder.image.setImageResource(images[i]);
    }

    @Override
    public int getItemCount() {
        return images.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.unterstuetzer_rec_image);
        }
    }
}
