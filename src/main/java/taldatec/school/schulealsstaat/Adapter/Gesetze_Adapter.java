/*
 * Lists law titles from a String array given to the constructor, one text row per entry. It
 * reports the tapped row's position to a listener. Rows scale in the first time a position higher
 * than any animated before is bound.
 */
package taldatec.school.schulealsstaat.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;
import android.widget.Toast;

import taldatec.school.schulealsstaat.R;

import java.util.Random;

public class Gesetze_Adapter extends RecyclerView.Adapter<Gesetze_Adapter.ViewHolder>{

    private Context context;

    // Animation
    protected int mLastPosition = -1;

    private OnItemClickListener mListener;

    public interface OnItemClickListener{
        /**
         * position indexes the same gesetze array the rows were built from.
         */
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }

    /**
     * The row count and row texts both come from this array, so they always match.
     */
    private String[] gesetze;
    private int[] images;

    public Gesetze_Adapter(Context context, String[] gesetze, int[] images){
        this.context = context;
        this.gesetze = gesetze;
        this.images = images;
    }

    @Override
    public Gesetze_Adapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gesetze_recyclerview, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        // The index i is the bound position; it ranges from 0 to gesetze.length - 1.
        viewHolder.gesetz.setText(gesetze[i]);

        setAnimation(viewHolder.itemView, i);
    }

    @Override
    public int getItemCount() {
        return gesetze.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView gesetz;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            gesetz = itemView.findViewById(R.id.gesetze_rec_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null){
                        // Taps on a row that has no adapter position, such as during removal, are
                        // ignored.
                        int position = getAdapterPosition();
                        if(position != RecyclerView.NO_POSITION){
                            try{
                                mListener.onItemClick(position);
                            }catch (IndexOutOfBoundsException e){ Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show(); }
                        }
                    }
                }
            });

        }
    }

    /**
     * Animates only when position is greater than mLastPosition, which starts at -1, so position 0
     * is the first to animate. The duration is random between 0 and 500 ms.
     */
    protected void setAnimation(View viewToAnimate, int position){

        if(position > mLastPosition){

            ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(new Random().nextInt(501));
            viewToAnimate.startAnimation(anim);

            mLastPosition = position;
        }
    }
}
