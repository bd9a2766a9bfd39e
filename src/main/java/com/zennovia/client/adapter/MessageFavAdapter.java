/*
 * Lists feed items in which a user collected a piece of content into a named collection, one row
 * per FeedItemInfo. getView first binds the common header: user name, avatar, relative time and
 * collection. It then switches on the content type to choose the action phrase, title,
 * description, cover and click target: article-like types 1, 9, 14 and 15, fragments 2, ting 17,
 * topics 24 and music 25 each lead to their own activity. Ting rows also register their TingInfo
 * in tingInfoList, deduplicated by ting id through idList. A click on a ting row hands a copy of
 * that list to the shared PlayList, then starts PlayerService and PlayerActivity.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennovia.client.R;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.FeedItemInfo;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.player.PlayerService;
import com.zennovia.client.ui.activity.ArticleActivity;
import com.zennovia.client.ui.activity.EssaysActivity;
import com.zennovia.client.ui.activity.MusicActivity;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.ui.activity.PlayerActivity;
import com.zennovia.client.ui.activity.TimeLineActivity;
import com.zennovia.client.ui.activity.TopicActivity;
import com.zennovia.client.utils.DateUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MessageFavAdapter extends BaseAdapter{

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Backing list passed in by the caller; count and items are read straight from it, so changes
     * need notifyDataSetChanged to show.
     */
    private List<FeedItemInfo> data;
    /**
     * Play queue of ting items, growing as ting rows are bound and kept in the order their rows
     * were first bound.
     */
    private List<TingInfo> tingInfoList;
    /**
     * Ting ids already present in tingInfoList, kept in parallel so each ting enters the queue
     * once even when its row is bound again during scrolling.
     */
    private List<String> idList;

    public MessageFavAdapter(Context context,List<FeedItemInfo> data){
        mContext = context;
        this.data = data;
        mInflater = LayoutInflater.from(context);
        tingInfoList = new ArrayList<TingInfo>();
        idList = new ArrayList<String>();
    }

    private class ViewHolder{
        private CircleImageView headImg;
        private TextView nameText;
        private TextView timeText;
        private TextView containText;
        private TextView descText;
        private ImageView coverImg;
        private TextView actionText;
        private TextView titleText;
        private View contentView;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // No recycled row is available, so one is inflated with parent's layout params but not
        // attached, and its child views are cached in a tagged holder.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_message_fav,parent,false);
            viewHolder.headImg = (CircleImageView) convertView.findViewById(R.id.adapter_message_fav_head_img);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.adapter_message_fav_name_tx);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.adapter_message_fav_time_tx);
            viewHolder.containText = (TextView) convertView.findViewById(R.id.adapter_message_fav_contain_tx);
            viewHolder.descText = (TextView) convertView.findViewById(R.id.adapter_message_fav_desc_tx);
            viewHolder.coverImg = (ImageView) convertView.findViewById(R.id.adapter_message_fav_cover_img);
            viewHolder.actionText = (TextView) convertView.findViewById(R.id.adapter_message_fav_action_tx);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.adapter_message_fav_title_tx);
            viewHolder.contentView = convertView.findViewById(R.id.adapter_message_fav_content_view);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // userinfo, collInfo and content are dereferenced before any type check, so every item
        // must carry them.
        FeedItemInfo info = data.get(position);
        viewHolder.nameText.setText(info.getUserinfo().getUname());
        // A Glide failure at request time is caught and logged, so one bad avatar does not abort
        // binding the rest of the row.
        try {
            Glide.with(mContext).load(info.getUserinfo().getIcon()).into(viewHolder.headImg);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Rebound on every call so a recycled avatar opens the current row's user.
        goToCafe(viewHolder.headImg, info.getUserinfo().getUid());
        // The 1000L literal forces long arithmetic, so a value such as 3,000,000 becomes
        // 3,000,000,000, which would exceed Integer.MAX_VALUE in int arithmetic.
        viewHolder.timeText.setText(DateUtil.formatRelative(info.getAddtime() * 1000L));
        // Each handled type overwrites this with the collection's name in 《》; only the default
        // branch keeps this raw collection name.
        viewHolder.containText.setText(info.getCollInfo().getCollName());
        // Title and description are reset to visible before the switch because the fragment and
        // ting branches each hide one of them and the view may be recycled.
        viewHolder.titleText.setVisibility(View.VISIBLE);
        viewHolder.descText.setVisibility(View.VISIBLE);
        // Types 1, 9, 14 and 15 share the article text, cover handling and ArticleActivity target.
        switch (info.getContent().getType()){
            //文章
            case 1:
            case 9:
            case 14:
            case 15:
                viewHolder.actionText.setText("收录了我的文章到: ");
                viewHolder.titleText.setText(info.getContent().getTitle());
                viewHolder.descText.setText(info.getContent().getText());
                viewHolder.containText.setText("《" + info.getCollInfo().getName() + "》");
                // The cover is shown only for a non-empty URL, since TextUtils.isEmpty treats null
                // and "" alike; hiding it otherwise keeps a recycled row from showing an earlier
                // cover.
                if(!TextUtils.isEmpty(info.getContent().getCoverimg())){
                    viewHolder.coverImg.setVisibility(View.VISIBLE);
                    try {
                        Glide.with(mContext).load(info.getContent().getCoverimg()).dontAnimate().into(viewHolder.coverImg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    viewHolder.coverImg.setVisibility(View.GONE);
                }
                goToArticle(viewHolder.contentView,info.getContent());
                break;
            //微碎片
            case 2:
                viewHolder.actionText.setText("收录了我的碎片到: ");
                viewHolder.containText.setText("《" + info.getCollInfo().getName() + "》");
                // Fragments have no title, only text and an optional cover.
                viewHolder.titleText.setVisibility(View.GONE);
                viewHolder.descText.setText(info.getContent().getText());
                if(!TextUtils.isEmpty(info.getContent().getCoverimg())){
                    viewHolder.coverImg.setVisibility(View.VISIBLE);
                    try {
                        Glide.with(mContext).load(info.getContent().getCoverimg()).dontAnimate().into(viewHolder.coverImg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    viewHolder.coverImg.setVisibility(View.GONE);
                }
                goToTimeLine(viewHolder.contentView,info.getContent());
                break;
            //ting
            case 17:
                viewHolder.actionText.setText("收录了我的Ting到: ");
                viewHolder.containText.setText("《" + info.getCollInfo().getName() + "》");
                viewHolder.titleText.setText(info.getTingInfo().getTitle());
                viewHolder.descText.setVisibility(View.GONE);
                // Binding a row for the same ting id twice adds it only once, so tingInfoList
                // keeps one entry per ting in first-seen order.
                if(!idList.contains(info.getTingInfo().getTingid())){
                    idList.add(info.getTingInfo().getTingid());
                    tingInfoList.add(info.getTingInfo());
                }
                if(!TextUtils.isEmpty(info.getTingInfo().getImgUrl())){
                    viewHolder.coverImg.setVisibility(View.VISIBLE);
                    try {
                        Glide.with(mContext).load(info.getTingInfo().getImgUrl()).dontAnimate().into(viewHolder.coverImg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    viewHolder.coverImg.setVisibility(View.GONE);
                }
                // The position, not the TingInfo, is passed, so the click looks the item up in
                // data at click time.
                playTing(viewHolder.contentView,position);
                break;
            //话题
            case 24:
                viewHolder.actionText.setText("收录了我的话题到: ");
                viewHolder.containText.setText("《" + info.getCollInfo().getName() + "》");
                viewHolder.titleText.setText(info.getContent().getTitle());
                viewHolder.descText.setText(info.getContent().getText());
                if(!TextUtils.isEmpty(info.getContent().getCoverimg())){
                    viewHolder.coverImg.setVisibility(View.VISIBLE);
                    try {
                        Glide.with(mContext).load(info.getContent().getCoverimg()).dontAnimate().into(viewHolder.coverImg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    viewHolder.coverImg.setVisibility(View.GONE);
                }
                goToTopic(viewHolder.contentView,info.getContent());
                break;
            //单曲
            case 25:
                viewHolder.actionText.setText("收录了我的音乐到: ");
                viewHolder.containText.setText("《" + info.getCollInfo().getName() + "》");
                viewHolder.titleText.setText(info.getContent().getTitle());
                viewHolder.descText.setText(info.getContent().getText());
                if(!TextUtils.isEmpty(info.getContent().getCoverimg())){
                    viewHolder.coverImg.setVisibility(View.VISIBLE);
                    try {
                        Glide.with(mContext).load(info.getContent().getCoverimg()).dontAnimate().into(viewHolder.coverImg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    viewHolder.coverImg.setVisibility(View.GONE);
                }
                goToMusic(viewHolder.contentView,info.getContent());
                break;
            // Unknown types blank the text, hide the cover and drop the content click listener, so
            // a recycled row cannot keep another type's target; title and description stay visible
            // but empty.
            default:
                viewHolder.actionText.setText("");
                viewHolder.titleText.setText("");
                viewHolder.descText.setText("");
                viewHolder.coverImg.setVisibility(View.GONE);
                viewHolder.contentView.setOnClickListener(null);
                break;
        }
        // Bound after the switch for every type, so the collection name opens its collection
        // whatever the content type.
        gotoEssays(viewHolder.containText,info.getCollInfo().getId());
        return convertView;
    }

    /**
     * On click, copies tingInfoList and finds the clicked ting with indexOf, which uses
     * TingInfo.equals and yields -1 when absent; with queue [A, B, C] and B clicked, the index is
     * 1. The copy is made before the worker starts, so the worker sees a fixed list even if
     * getView adds more tings meanwhile.
     */
    private void playTing(View v,final int position){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<TingInfo> playList = new ArrayList<TingInfo>(tingInfoList);
                final int index = playList.indexOf(data.get(position).getTingInfo());
                // Queue setup, service start and player launch run on a new thread in that order,
                // so PlayerService starts only after PlayList holds the list and index.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // setList comes before playAt so the index refers to the new list.
                        PlayList.getInstance().setList(playList);
                        PlayList.getInstance().playAt(index);
                        Intent intent = new Intent(mContext, PlayerService.class);
                        intent.setAction("com.zennovia.player.start");
                        mContext.startService(intent);
                        Intent jumpIntent = new Intent(mContext, PlayerActivity.class);
                        mContext.startActivity(jumpIntent);
                    }
                }).start();
            }
        });
    }

    /**
     * Opens the music page keyed by the content id under extra_id; the article and topic handlers
     * do the same with their own activities.
     */
    private void goToMusic(View v,final ContentInfo content){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(mContext,MusicActivity.class);
                mIntent.putExtra("extra_id",content.getId());
                mContext.startActivity(mIntent);
            }
        });
    }

    /**
     * The timeline screen receives the id under the key contentid, unlike the other content
     * handlers, which use extra_id.
     */
    private void goToTimeLine(View v,final ContentInfo content){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(mContext,TimeLineActivity.class);
                mIntent.putExtra("contentid",content.getId());
                mContext.startActivity(mIntent);
            }
        });
    }

    private void goToArticle(View v,final ContentInfo content){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(mContext,ArticleActivity.class);
                mIntent.putExtra("extra_id",content.getId());
                mContext.startActivity(mIntent);
            }
        });
    }

    private void goToTopic(View v,final ContentInfo content){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(mContext,TopicActivity.class);
                mIntent.putExtra("extra_id",content.getId());
                mContext.startActivity(mIntent);
            }
        });
    }

    /**
     * Attached to the collection-name text and opens the collection with the given id.
     */
    private void gotoEssays(View v,final String id){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mContext,EssaysActivity.class);
                mIntent.putExtra("extra_id",id);
                mContext.startActivity(mIntent);
            }
        });
    }

    /**
     * Attached to the avatar and opens that user's page by uid.
     */
    private void goToCafe(View v,final String userId){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(mContext,MyCafeActivity.class);
                mIntent.putExtra("extra_id",userId);
                mContext.startActivity(mIntent);
            }
        });
    }

}
