/*
 * Shows mixed search recommendations as an icon and a title per row, and routes a tap by the
 * item's numeric type. Ting items start playback, article and topic items open FeedDetailActivity,
 * and music items open MusicActivity. While rows are bound, ting items are gathered into
 * tingInfoList, with their ids in idList, in first-bound order and without duplicates, so an id's
 * index in idList is its ting's index in the queue. A ting tap hands that list to the shared
 * PlayList, selects the tapped ting, starts PlayerService and opens PlayerActivity, all on a new
 * thread. The queue holds only tings whose rows have been bound so far.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennovia.client.R;
import com.zennovia.client.model.SearchRecommendInfo;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.player.PlayerService;
import com.zennovia.client.ui.activity.FeedDetailActivity;
import com.zennovia.client.ui.activity.MusicActivity;
import com.zennovia.client.ui.activity.PlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchRecommendAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<SearchRecommendInfo> data;
    /**
     * Queue handed to PlayList; it grows as ting rows are bound and is never cleared in this
     * class.
     */
    private List<TingInfo> tingInfoList;
    /**
     * Ting ids in the same order as tingInfoList; it is used for duplicate checks and to find a
     * ting's queue index.
     */
    private List<String> idList;

    public SearchRecommendAdapter(Context context, List<SearchRecommendInfo> data) {
        this.data = data;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        tingInfoList=new ArrayList<>();
        idList=new ArrayList<>();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All items report id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RecommendViewHolder holder;
        if (convertView == null) {
            holder = new RecommendViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_search_recommend, parent, false);
            holder.coverImg = (ImageView) convertView.findViewById(R.id.adapter_search_recommend_img);
            holder.titleTx = (TextView) convertView.findViewById(R.id.adapter_search_recommend_tx);
            convertView.setTag(holder);
        } else {
            holder = (RecommendViewHolder) convertView.getTag();
        }
        SearchRecommendInfo info = data.get(position);
        holder.titleTx.setText(info.getTitle());
        // Type 17 is ting; 1, 9, 14 and 15 are article; 24 is topic; 25 is music. Other types
        // clear the icon and click listener here.
        switch (info.getType()) {
            case 17:
                holder.coverImg.setImageResource(R.drawable.ic_search_ting);
                // Assumes every type 17 item carries a TingInfo.
                TingInfo tingInfo=data.get(position).getTingInfo();
                // collect each ting once so it can be queued in the player
                if(!idList.contains(tingInfo.getTingid())){
                    idList.add(tingInfo.getTingid());
                    tingInfoList.add(tingInfo);
                }
                // Each branch puts its listener on the whole row, replacing whatever a recycled
                // row had.
                playTing(convertView, position);
                break;
            case 1:
            case 9:
            case 14:
            case 15:
                holder.coverImg.setImageResource(R.drawable.ic_search_article);
                goToArticle(convertView, position);
                break;
            case 24:
                holder.coverImg.setImageResource(R.drawable.ic_search_topic);
                goToTopic(convertView, position);
                break;

            case 25:
                holder.coverImg.setImageResource(R.drawable.ic_search_music);
                goToMusic(convertView,position);
                break;
            default:
                holder.coverImg.setImageDrawable(null);
                convertView.setOnClickListener(null);
                break;
        }
        return convertView;
    }

    private void playTing(View view,final int position){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs off the UI thread, and setting the queue, selecting the ting and starting
                // the service and activity all happen there.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Holding the PlayList lock keeps setList and playAt together for any
                        // other code that locks the same instance.
                        synchronized (PlayList.getInstance()) {
                            PlayList.getInstance().setList(tingInfoList);
                            // The tapped ting was added when its row was bound, so indexOf finds
                            // it. Example: if bound rows hold tings A, B and A again, idList is
                            // [A, B], and tapping the second A plays index 0.
                            PlayList.getInstance().playAt(idList.indexOf(data.get(position).getTingInfo().getTingid()));
                        }
                        Intent service = new Intent(mContext, PlayerService.class);
                        // The queue and start index are set before the service is sent the
                        // "com.zennovia.player.start" action.
                        service.setAction("com.zennovia.player.start");
                        mContext.startService(service);

                        Intent intent = new Intent(mContext, PlayerActivity.class);
                        mContext.startActivity(intent);
                    }
                }).start();
            }
        });
    }

    private void goToMusic(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MusicActivity.class);
                // Passes the recommendation's own id.
                intent.putExtra("extra_id", data.get(position).getId());
                mContext.startActivity(intent);
            }
        });
    }

    private void goToArticle(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FeedDetailActivity.class);
                intent.putExtra("extra_id", data.get(position).getId());
                // FeedDetailActivity gets the id plus a type of article.
                intent.putExtra("extra_type", "article");
                mContext.startActivity(intent);
            }
        });
    }

    private void goToTopic(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same extras as goToArticle, including the article type, so topic and
                // article taps reach FeedDetailActivity in the same way.
                Intent intent = new Intent(mContext, FeedDetailActivity.class);
                intent.putExtra("extra_id", data.get(position).getId());
                intent.putExtra("extra_type", "article");
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Views found once per inflated row and reused on later binds.
     */
    private class RecommendViewHolder {
        private ImageView coverImg;
        private TextView titleTx;
    }


}
