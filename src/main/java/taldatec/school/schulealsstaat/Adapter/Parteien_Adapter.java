/*
 * Binds a list of party objects to RecyclerView rows, each showing an image resource, a name and a
 * pre-text, and reports taps as the row's adapter position. The RecyclerView creates rows through
 * onCreateViewHolder, fills each one in onBindViewHolder from the list entry at the same index,
 * and sizes the list from getItemCount. Each row's click handler is set once, in the ViewHolder
 * constructor, and reads the listener field only when a tap happens. So setOnItemClickListener
 * works whether it is called before or after rows exist.
 */
package taldatec.school.schulealsstaat.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import taldatec.school.schulealsstaat.Objects.Parteien_Objekt;
import taldatec.school.schulealsstaat.R;

import java.util.ArrayList;

/**
 * Lists the parties with picture, name and preText. A tap reports the position.
 */
public class Parteien_Adapter extends RecyclerView.Adapter<Parteien_Adapter.ViewHolder>{

    /**
     * Held by reference, not copied, so later changes to the caller's list show up on the next
     * bind or count.
     */
    private ArrayList<Parteien_Objekt> parteien;

    /**
     * Stays null until setOnItemClickListener is called, and taps are ignored until then.
     */
    private OnItemClickListener mListener;

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }

    public Parteien_Adapter(Context context, ArrayList<Parteien_Objekt> parteien){
        this.parteien = parteien;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // With attachToRoot false the RecyclerView attaches the row itself, while passing the
        // parent still gives the row its layout params.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.parteien_recyclerview, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        viewHolder.image.setImageResource(parteien.get(i).getImage());
        viewHolder.name.setText(parteien.get(i).getName());
        viewHolder.preText.setText(parteien.get(i).getPreText());
    }

    @Override
    public int getItemCount() {
        return parteien.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView name;
        TextView preText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.parteien_rec_image);
            name = itemView.findViewById(R.id.parteien_rec_name);
            preText = itemView.findViewById(R.id.parteien_rec_preText);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives NO_POSITION for a row that is being removed or
                    // whose data changed before layout. Such taps are dropped rather than reported
                    // with an index that no longer fits the list.
                    int position = getAdapterPosition();
                    if(mListener != null && position != RecyclerView.NO_POSITION){
                        mListener.onItemClick(position);
                    }
                }
            });
        }
    }
}
