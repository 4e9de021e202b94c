/*
 * Lists the questions held in the static MainActivity.fragen. Each row shows the question and
 * date, plus an icon when the answer differs from Fragen.STANDARD_ANSWER. The answer text stays
 * hidden until the row is tapped. The Permission given at construction decides which action
 * buttons are made visible: edit for WRITER, and edit, delete and pin for ADMIN and HIGHEST_ADMIN.
 * Taps on the row and on each button go to one listener with the question object and a Click kind.
 * A row tap also swaps the buttons and icon for the answer text, and back. Binding and counting
 * both read the static list directly.
 */
package taldatec.school.schulealsstaat.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import taldatec.school.schulealsstaat.Fragments.Fragen;
import taldatec.school.schulealsstaat.MainActivity;
import taldatec.school.schulealsstaat.Objects.Fragen_Objekt;
import taldatec.school.schulealsstaat.R;
import taldatec.school.schulealsstaat.helper.Permission;

import java.util.Random;

public class Fragen_Adapter extends RecyclerView.Adapter<Fragen_Adapter.ViewHolder>{

    private Context context;

    // Animation
    protected int mLastPosition = -1;

    private OnItemClickListener mListener;
    /**
     * Fixed at construction. For other values this adapter leaves the buttons' visibility as it
     * finds it.
     */
    private Permission permission;

    public interface OnItemClickListener{
        /**
         * frage is the entry of MainActivity.fragen at the row's adapter position at the moment of
         * the tap.
         */
        void onItemClick(Fragen_Objekt frage, Click click);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }

    public enum Click{
        ITEM,
        EDIT,
        DELETE,
        PIN
    }

    public Fragen_Adapter(Context context, Permission permission){
        this.context = context;
        this.permission = permission;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragen_recyclerview, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {

        // A recycled row may come with its answer shown; every row starts folded.
        viewHolder.answer.setVisibility(View.GONE);
        // Every bind reads the static list at position i, so it must already hold the item the
        // RecyclerView expects there.
        viewHolder.question.setText(MainActivity.fragen.get(i).getQuestion());
        viewHolder.answer.setText(MainActivity.fragen.get(i).getAnswer());
        viewHolder.date.setText(MainActivity.fragen.get(i).getFormattedDate());

        setAnimation(viewHolder.itemView, i);

        // initialize viewholder elements
        if(permission == Permission.WRITER){

            // For WRITER, only the edit button is set visible here.
            viewHolder.edit.setVisibility(View.VISIBLE);

        }else if(permission == Permission.ADMIN || permission == Permission.HIGHEST_ADMIN){

            viewHolder.edit.setVisibility(View.VISIBLE);
            viewHolder.delete.setVisibility(View.VISIBLE);
            viewHolder.pin.setVisibility(View.VISIBLE);

            // The colour is set on every bind, so a recycled row never keeps another question's
            // pin state: GRAY for pinned, LTGRAY for unpinned.
            if(MainActivity.fragen.get(i).isPinned()){
                viewHolder.pin.setBackgroundColor(Color.GRAY);
            }else{
                viewHolder.pin.setBackgroundColor(Color.LTGRAY);
            }
        }
        // An answer equal to the STANDARD_ANSWER placeholder counts as unanswered, so the answered
        // icon is hidden. getAnswer() must not return null, or equals throws.
        if(MainActivity.fragen.get(i).getAnswer().equals(Fragen.STANDARD_ANSWER)){
            viewHolder.imageView.setVisibility(View.GONE);
        }else{
            viewHolder.imageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes from the same static list that onBindViewHolder reads.
        return MainActivity.fragen.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView question;
        TextView answer;
        TextView date;
        /**
         * Made visible only in onBindViewHolder and in the row-tap handler, by permission.
         */
        ImageButton edit, delete, pin;
        ImageView imageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            question = itemView.findViewById(R.id.fragen_rec_question);
            answer = itemView.findViewById(R.id.fragen_rec_answer);
            date = itemView.findViewById(R.id.fragen_rec_date);
            edit = itemView.findViewById(R.id.fragen_rec_edit);
            delete = itemView.findViewById(R.id.fragen_rec_delete);
            pin = itemView.findViewById(R.id.fragen_rec_pin);
            imageView = itemView.findViewById(R.id.fragen_rec_answered);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null){
                        int position = getAdapterPosition();
                        if(position != RecyclerView.NO_POSITION){
                            try{
                                // The listener is told first. The row then toggles even if the
                                // listener changed something.
                                mListener.onItemClick(MainActivity.fragen.get(position), Click.ITEM);

                                // Answer hidden means the row is folded. Unfolding hides the
                                // buttons and the icon so the answer takes their place.
                                if(answer.getVisibility() == View.GONE){
                                    answer.setVisibility(View.VISIBLE);
                                    edit.setVisibility(View.GONE);
                                    delete.setVisibility(View.GONE);
                                    pin.setVisibility(View.GONE);
                                    imageView.setVisibility(View.GONE);
                                }else{
                                    answer.setVisibility(View.GONE);
                                    // Folding restores the icon and buttons under the same rules
                                    // as onBindViewHolder.
                                    if(MainActivity.fragen.get(position).getAnswer().equals(Fragen.STANDARD_ANSWER)){
                                        imageView.setVisibility(View.GONE);
                                    }else{
                                        imageView.setVisibility(View.VISIBLE);
                                    }
                                    if(permission == Permission.WRITER){
                                        edit.setVisibility(View.VISIBLE);
                                    }else if(permission == Permission.ADMIN || permission == Permission.HIGHEST_ADMIN){
                                        edit.setVisibility(View.VISIBLE);
                                        delete.setVisibility(View.VISIBLE);
                                        pin.setVisibility(View.VISIBLE);
                                    }
                                }


                            }catch (IndexOutOfBoundsException e){
                                // An out-of-range position is shown to the user as the exception
                                // text in a short toast.
                                Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });

            // The edit, delete and pin handlers follow one pattern: get the live adapter position,
            // skip NO_POSITION, and pass the question object with its Click kind.
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null){
                        int position = getAdapterPosition();
                        if(position != RecyclerView.NO_POSITION){
                            try{
                                mListener.onItemClick(MainActivity.fragen.get(position), Click.EDIT);
                            }catch (IndexOutOfBoundsException e){
                                Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null){
                        int position = getAdapterPosition();
                        if(position != RecyclerView.NO_POSITION){
                            try{
                                mListener.onItemClick(MainActivity.fragen.get(position), Click.DELETE);
                            }catch (IndexOutOfBoundsException e){
                                Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });
            // The adapter only forwards the tap. The pin colour changes only when the row is bound
            // again and isPinned() has changed.
            pin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null){
                        int position = getAdapterPosition();
                        if(position != RecyclerView.NO_POSITION){
                            try{
                                mListener.onItemClick(MainActivity.fragen.get(position), Click.PIN);
                            }catch (IndexOutOfBoundsException e){
                                Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Scales the row in from its centre for positions past the highest one animated so far, over a
     * random 0 to 500 ms. Scrolling back up never replays the animation.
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
