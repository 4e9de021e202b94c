/*
 * Lists the news items held in the static MainActivity.news, showing title, author and date.
 * Unless save-data mode is on, it also loads each item's main picture with Picasso. Tapping a row
 * sends the row's adapter position to a listener. The mode is fixed when the adapter is created.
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
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import taldatec.school.schulealsstaat.MainActivity;
import taldatec.school.schulealsstaat.R;

public class News_Adapter extends RecyclerView.Adapter<News_Adapter.ViewHolder>{

    private Context context;
    private OnItemClickListener mListener;

    /**
     * When true, no pictures are requested and each row's image view is hidden.
     */
    private boolean saveDataMode;

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }

    public News_Adapter(Context context, boolean saveDataMode){
        this.context = context;
        this.saveDataMode = saveDataMode;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_recyclerview_pic, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int i) {

        holder.title.setText(MainActivity.news.get(i).getTitle());
        holder.author.setText(MainActivity.news.get(i).getAuthorName());
        holder.date.setText(MainActivity.news.get(i).getFormattedDate());
        if(!saveDataMode) {
            // Picasso shows the wappen_splash drawable while loading and again if loading fails.
            // fit() resizes the image to the view's measured size, so the request waits for
            // layout.
            Picasso.with(MainActivity.context).load(MainActivity.news.get(i).getMain_pic()).placeholder(R.drawable.wappen_splash).error(R.drawable.wappen_splash).fit().into(holder.imageView);
        }else{
            // Hides the image so rows in save-data mode take no space for a picture.
            holder.imageView.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // The count comes from the same static list that onBindViewHolder reads.
        return MainActivity.news.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView author;
        ImageView imageView;
        TextView date;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.news_recyclerview_title);
            author = itemView.findViewById(R.id.news_recyclerview_author);
            imageView = itemView.findViewById(R.id.news_recyclerview_image);
            date = itemView.findViewById(R.id.news_recyclerview_date);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null){
                        // Positions are read at tap time, and NO_POSITION taps are skipped.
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
}
