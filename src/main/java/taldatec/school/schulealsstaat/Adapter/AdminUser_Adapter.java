/*
 * Shows a list of users in a RecyclerView. Each row has the user's name, a formatted date and a
 * spinner that lists every Permission name, preselected to the user's current permission. Picking
 * a spinner entry or tapping a row is reported to one listener with the row position, an item
 * index and a Click kind. A row tap also shows a QR code built from the user's id. One
 * ArrayAdapter, built in the constructor, feeds every row's spinner. Rows scale in when bound at a
 * position higher than any animated before.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import taldatec.school.schulealsstaat.BaseClass;
import taldatec.school.schulealsstaat.Objects.User;
import taldatec.school.schulealsstaat.R;
import taldatec.school.schulealsstaat.helper.Permission;

import java.util.ArrayList;
import java.util.Random;

public class AdminUser_Adapter extends RecyclerView.Adapter<AdminUser_Adapter.ViewHolder>{

    private Context context;
    private ArrayList<User> users;

    // Animation
    protected int mLastPosition = -1;

    /**
     * Set through setOnItemClickListener. Row taps do nothing while it is null.
     */
    private OnItemClickListener mListener;

    /**
     * Holds the Permission names in declaration order, so a spinner position equals that
     * constant's ordinal in Permission.values().
     */
    private String[] permission_list;
    /**
     * Shared by the spinner of every ViewHolder, so all rows offer the same entries in the same
     * order.
     */
    private ArrayAdapter<String> adapter;

    public interface OnItemClickListener{
        /**
         * item_id is the chosen spinner position for SPINNER and always 0 for ITEM.
         */
        void onItemClick(int position, int item_id, Click click);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }

    public enum Click{
        ITEM,
        SPINNER
    }

    public AdminUser_Adapter(Context context, ArrayList<User> users){
        this.context = context;
        this.users = users;
        // Runs after context is assigned, because the ArrayAdapter needs it.
        setAdapter();
    }

    /**
     * Copies each constant's name to the index of its ordinal; for example, the third constant
     * lands at index 2. It then wraps the array in a dropdown adapter.
     */
    private void setAdapter(){
        Permission[] per_arr = Permission.values();
        permission_list = new String[per_arr.length];

        int counter = 0;
        for(Permission permission: per_arr){
            permission_list[counter] = permission.name();
            counter++;
        }
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, permission_list);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.admin_user_recyclerview, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int i) {

        // Odd rows get a light grey background for striping, even rows none, also when recycled.
        if(i%2 == 1) {
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#F8F8F8"));
        } else {
            viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        viewHolder.name.setText(users.get(i).getName());
        viewHolder.date.setText(users.get(i).getFormattedDate());
        // Looks up the user's permission name in the shared list. Because the names come from the
        // same enum, a user with ADMIN gets the index of "ADMIN". The selection is set before the
        // new listener below is attached.
        viewHolder.spinner.setSelection(adapter.getPosition(users.get(i).getPermission().name()));
        // Replaces the listener left from the view's previous binding. It reports the position i
        // captured at bind time, not the live adapter position.
        viewHolder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mListener.onItemClick(i, position, Click.SPINNER);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        setAnimation(viewHolder.itemView, i);
    }

    @Override
    public int getItemCount() {
        // Follows the list passed to the constructor, since the field keeps that same reference.
        return users.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView date;
        Spinner spinner;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.user_admin_rec_name);
            date = itemView.findViewById(R.id.user_admin_rec_formattedDate);
            spinner = itemView.findViewById(R.id.user_admin_rec_spinner);
            // Attached once per holder rather than on every bind.
            spinner.setAdapter(adapter);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null){
                        // NO_POSITION appears while a row is being removed or laid out again; such
                        // taps are dropped.
                        int position = getAdapterPosition();
                        if(position != RecyclerView.NO_POSITION){
                            try{
                                // The listener runs before the QR code is shown. An
                                // IndexOutOfBoundsException from either one ends the tap with no
                                // message.
                                mListener.onItemClick(position, 0, Click.ITEM);

                                BaseClass.showImage(context, BaseClass.getQRCode(users.get(position).getId()));
                            }catch (IndexOutOfBoundsException e){ }
                        }
                    }
                }
            });
        }
    }

    /**
     * Grows the view from zero to full size about its centre, but only for positions past the
     * highest animated so far. The duration is 0 to 500 ms, since nextInt(501) excludes 501. For
     * example, after rows 0–7 mLastPosition is 7, so binding row 5 again is skipped and row 8
     * animates and sets it to 8.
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
