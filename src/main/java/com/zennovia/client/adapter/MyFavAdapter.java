/*
 * Shows a fixed list of four rows, each with a label and a count taken from one ContainInfo.
 * Tapping a row opens FavActivity for the user given as uid. onBindViewHolder chooses each row's
 * label, count and click target only by its position, so rows 0 to 3 always map to getTing,
 * getArticle, getTimeline and getMusic. The integer "extra_type" code that each handler puts in
 * the Intent is 3, 1, 2 and 4 in that row order, so the codes are not the row positions.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennovia.client.R;
import com.zennovia.client.model.ContainInfo;
import com.zennovia.client.ui.activity.FavActivity;

public class MyFavAdapter extends RecyclerView.Adapter<MyFavAdapter.FavViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Source of the four counts; it is read on every bind, so changes to it show after the adapter
     * is refreshed.
     */
    private ContainInfo info;
    /**
     * Passed as "extra_id" to every FavActivity launch, so all four rows open lists for the same
     * user.
     */
    private String uid;
    /**
     * The inflater is built once from the context and reused for every row.
     */
    public MyFavAdapter(Context context, ContainInfo info, String uid) {
        this.uid = uid;
        this.info = info;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public FavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FavViewHolder(mInflater.inflate(
                R.layout.adapter_my_fav, parent, false));
    }

    @Override
    public void onBindViewHolder(FavViewHolder holder, int position) {
        // Rows are recycled, so each case sets both texts and replaces the click listener; the
        // default branch is never reached while getItemCount stays at 4.
        switch (position) {
            case 0:
                holder.nameTextView.setText("收录的Ting");
                // Appending "" makes the count a String, so setText shows the number itself.
                holder.countTextView.setText(info.getTing()+"");
                goToFavTing(holder.rootView);
                break;
            case 1:
                holder.nameTextView.setText("收录的文章");
                holder.countTextView.setText(info.getArticle()+"");
                goToFavArticle(holder.rootView);
                break;
            case 2:
                holder.nameTextView.setText("收录的碎片");
                holder.countTextView.setText(info.getTimeline()+"");
                goToFavTimeLine(holder.rootView);
                break;
            case 3:
                holder.nameTextView.setText("收录的音乐");
                holder.countTextView.setText(info.getMusic()+"");
                goToFavMusic(holder.rootView);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
            // Must stay equal to the number of cases handled in onBindViewHolder, or extra rows
            // show the layout's default texts.
            return 4;
    }
    /**
     * Row 0 opens FavActivity with type code 3.
     */
    private void goToFavTing(View rootView) {

        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FavActivity.class);
                intent.putExtra("extra_type", 3);
                intent.putExtra("extra_id", uid);
                mContext.startActivity(intent);

            }
        });
    }

    /**
     * Row 1 opens FavActivity with type code 1.
     */
    private void goToFavArticle(View rootView) {

        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FavActivity.class);
                intent.putExtra("extra_type", 1);
                intent.putExtra("extra_id", uid);
                mContext.startActivity(intent);

            }
        });
    }

    /**
     * Row 2 opens FavActivity with type code 2.
     */
    private void goToFavTimeLine(View rootView) {

        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FavActivity.class);
                intent.putExtra("extra_type", 2);
                intent.putExtra("extra_id", uid);
                mContext.startActivity(intent);

            }
        });
    }
    /**
     * Row 3 opens FavActivity with type code 4.
     */
    private void goToFavMusic(View rootView) {

        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FavActivity.class);
                intent.putExtra("extra_type", 4);
                intent.putExtra("extra_id", uid);
                mContext.startActivity(intent);

            }
        });
    }
    /**
     * Looks up the row's views once, when the holder is created, so binding never searches the
     * layout again.
     */
    public class FavViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView nameTextView,countTextView;

        public FavViewHolder(View itemView) {
            super(itemView);
            nameTextView = (TextView)itemView.findViewById(R.id.adapter_my_fav_name_tx);
            rootView = itemView.findViewById(R.id.adapter_my_fav_root_view);
            countTextView = (TextView)itemView.findViewById(R.id.adapter_my_fav_count_tx);
        }
    }

}
