/*
 * Lists contribution candidates from one of two sources. The constructor chosen decides the
 * source: the two-argument one takes TingInfo items and leaves mType at 0, and the three-argument
 * one takes ContentInfo items with a type, 1 for article or 2 for music. Each row shows a title,
 * text, date, cover and select indicator. mType decides what a click does: type 0 covers start
 * playback, type 1 text opens ArticleActivity, and type 2 covers show album art and open
 * MusicActivity. setItemSelect toggles one selected row at a time and returns its id.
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

import com.bumptech.glide.Glide;
import com.zennovia.client.R;
import com.zennovia.client.model.BaseInfo;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.OnlineSong;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.player.PlayerService;
import com.zennovia.client.ui.activity.ArticleActivity;
import com.zennovia.client.ui.activity.MusicActivity;
import com.zennovia.client.ui.activity.PlayerActivity;
import com.zennovia.client.utils.AsyncSongLoader;
import com.zennovia.client.utils.DateUtil;

import java.util.List;

/**
 * 通用投稿分类Adapter
 */
public class ContributeCommonAdapter extends BaseAdapter {

    /**
     * Values for mType. The value 0, which the first constructor leaves as the default, means the
     * TingInfo list.
     */
    public static final int CONTRIBUTE_TYPE_ARTICLE = 1;
    public static final int CONTRIBUTE_TYPE_MUSIC = 2;
    private Context mContext;
    private List<TingInfo> mAllTingData;
    private List<ContentInfo> mAllData;
    private LayoutInflater mInflater;
    private int mType;
    /**
     * -1 means no row is selected; any other value is a position in the active list.
     */
    private int mSelectedPosition = -1;

    public ContributeCommonAdapter(Context context, List<TingInfo> allData) {
        mAllTingData = allData;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public ContributeCommonAdapter(Context context, List<ContentInfo> allData, int type) {
        mAllData = allData;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mType = type;
    }

    @Override
    public int getCount() {
        // mType picks the list: 0 uses the TingInfo list, and any other value uses the ContentInfo
        // list.
        return mType == 0 ? mAllTingData.size() : mAllData.size();
    }

    @Override
    public Object getItem(int position) {
        return mType == 0 ? (BaseInfo) mAllTingData.get(position) : (BaseInfo) mAllData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContributeViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_contribute_classify_common,
                    parent, false);
            holder = new ContributeViewHolder();
            holder.dateTx = (TextView) convertView.findViewById(R.id.detail_date);
            holder.titleTx = (TextView) convertView.findViewById(R.id.detail_title);
            holder.contentTx = (TextView) convertView.findViewById(R.id.detail_content);
            holder.coverImg = (ImageView) convertView.findViewById(R.id.detail_cover);
            holder.selectImg = (ImageView) convertView.findViewById(R.id.detail_select);
            convertView.setTag(holder);
        } else {
            holder = (ContributeViewHolder) convertView.getTag();
        }
        // Every bind resets the indicator, so after recycling only the row at mSelectedPosition
        // shows as selected.
        if (position == mSelectedPosition) {
            holder.selectImg.setImageResource(R.drawable.ic_contribute_selected);
        } else {
            holder.selectImg.setImageResource(R.drawable.ic_contribute_select);
        }
        holder.contentTx.setText(mType == 0 ? mAllTingData.get(position).getText()
                : mAllData.get(position).getText());
        holder.titleTx.setText(mType == 0 ? mAllTingData.get(position).getTitle()
                : mAllData.get(position).getTitle());
        // addtime is in seconds and is scaled to milliseconds, and the 1000L keeps the product a
        // long. Example: 1500000000 becomes 1500000000000.
        long addTime = mType == 0 ? mAllTingData.get(position).getAddtime() * 1000L
                : mAllData.get(position).getAddtime() * 1000L;
        holder.dateTx.setText(DateUtil.formatSlashDate(addTime));

        if(mType==2){
            showMusicCover(holder,mAllData.get(position));
            goToMusic(holder.coverImg,mAllData.get(position));
        }else if (mType == 1) {
            // Type 1 rows hide the cover, so the text becomes the click target.
            holder.contentTx.setText(mAllData.get(position).getText());
            holder.coverImg.setVisibility(View.GONE);
            goToArticle(holder.contentTx,position);
        } else {
            // Type 0 rows load the TingInfo image, and a cover click starts playback from this
            // position.
            try {
                Glide.with(mContext).load(mAllTingData.get(position).getImgUrl()).dontAnimate().into(holder.coverImg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            playTing(holder.coverImg,position);
        }
        return convertView;
    }

    private void showMusicCover(final ContributeViewHolder holder, final ContentInfo content) {

        // Records which content this holder shows, so a late callback can tell whether the row has
        // since been rebound to another item.
        holder.boundContent = content;
        if(content.getOnlineSong()==null){
            // Clears the cover so a recycled row does not keep the previous item's art while the
            // song loads.
            holder.coverImg.setImageDrawable(null);
            AsyncSongLoader.getInstance().loadSong(Long.valueOf(content.getSongid()).longValue(), new AsyncSongLoader.SongCallback() {
                @Override
                public void songLoaded(OnlineSong online) {
                    if(online!=null){
                        // The song is stored on the content even if the row has moved on, so the
                        // next bind of this item takes the direct path and loads its art at once.
                        content.setOnlineSong(online);
                        if (holder.boundContent != content) {
                            return;
                        }
                        try {
                            Glide.with(mContext).load(online.getAlbumLogo()).dontAnimate().into(holder.coverImg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }else{
            try {
                Glide.with(mContext).load(content.getOnlineSong().getAlbumLogo()).dontAnimate().into(holder.coverImg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void playTing(View v, final int position) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is set before playAt so that the position indexes this adapter's items.
                // The player service is then started with the start action and the player screen
                // is opened, all on a new thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PlayList.getInstance().setList(mAllTingData);
                        PlayList.getInstance().playAt(position);
                        final Intent playIntent = new Intent(mContext, PlayerService.class);
                        playIntent.setAction("com.zennovia.player.start");
                        mContext.startService(playIntent);
                        Intent intent = new Intent(mContext, PlayerActivity.class);
                        mContext.startActivity(intent);
                    }
                }).start();
            }
        });
    }

    private void goToArticle(View v, final int position) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mContext, ArticleActivity.class);
                intent.putExtra("extra_id", mAllData.get(position).getId());
                mContext.startActivity(intent);
            }
        });
    }
    private void goToMusic(View v, final  ContentInfo content){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MusicActivity.class);
                intent.putExtra("extra_id", content.getId());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * 切换选中，返回选中项的 id，取消选中时返回 null
     */
    public String setItemSelect(int position) {
        // Example: with nothing selected, setItemSelect(3) selects row 3 and returns its id.
        // Calling it again with 3 clears the selection and returns null.
        boolean isChange = mSelectedPosition != position;
        mSelectedPosition = isChange ? position : -1;
        // Redraws every row so that both the old and the new indicators update.
        notifyDataSetInvalidated();
        String id = null;
        if(isChange){
            // TingInfo items answer with their content id, and ContentInfo items answer with their
            // own id.
            id =  mType == 0 ? mAllTingData.get(position).getContentid()
                    : mAllData.get(position).getId();
        }
        return id;
    }

    private static class ContributeViewHolder {

        private ImageView coverImg;
        private ImageView selectImg;
        /**
         * The content last bound to this row, compared by reference in the song callback.
         */
        private ContentInfo boundContent;
        private TextView titleTx;
        private TextView dateTx;
        private TextView contentTx;
    }
}
