/*
 * Pages cover images for one of two lists, chosen by type. Type 1 shows contentInfos with the play
 * icon hidden; any other type shows tingInfos with the play icon and a click that starts playback.
 * Each page is inflated in instantiateItem, added to the container and returned as its own key. A
 * click hands the whole ting list to the shared PlayList at the page's position, starts
 * PlayerService with the start action and opens PlayerActivity.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zennovia.client.R;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.player.PlayerService;
import com.zennovia.client.ui.activity.PlayerActivity;

import java.util.List;

public class SubjectAdapter extends PagerAdapter {

    private Context mContext;
    private List<TingInfo> tingInfos;
    private List<ContentInfo> contentInfos;
    private LayoutInflater mInflater;
    private int type;
    public SubjectAdapter(Context context, List<TingInfo> tingInfos, List<ContentInfo> contentInfos,int type) {
        this.contentInfos = contentInfos;
        this.tingInfos = tingInfos;
        mContext = context;
        this.type = type;
        mInflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        // Only the list matching the type is read; the other list is never used in that mode.
        return type == 1?contentInfos.size():tingInfos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are their own keys, because instantiateItem returns the view it added.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated with no parent, so the layout root's own layout parameters are not applied; the
        // container supplies its defaults on addView.
        View view = mInflater.inflate(R.layout.adapter_subject, null);
        ImageView playImageView = (ImageView) view.findViewById(R.id.adapter_subject_play_img);
        ImageView coverImageView = (ImageView) view.findViewById(R.id.adapter_subject_cover_img);
        if (type == 1) {
            playImageView.setVisibility(View.GONE);
            try {
                Glide.with(mContext)
                        .load(contentInfos.get(position).getCoverimg())
                        .dontAnimate()
                        .into(coverImageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            playImageView.setVisibility(View.VISIBLE);
            try {
                Glide.with(mContext)
                        .load(tingInfos.get(position).getImgUrl())
                        .dontAnimate()
                        .into(coverImageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only ting pages get a click handler, and it sits on the cover image.
            playTing(coverImageView, position);
        }
        container.addView(view);
        return view;
    }

    private void playTing(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Playback setup and both starts run on a new thread, one per click.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The full list is set before playAt so that the position indexes the same
                        // list the pager shows.
                        PlayList.getInstance().setList(tingInfos);
                        PlayList.getInstance().playAt(position);
                        Intent intent = new Intent(mContext, PlayerService.class);
                        intent.setAction("com.zennovia.player.start");
                        mContext.startService(intent);
                        Intent intent2 = new Intent(mContext,PlayerActivity.class);
                        mContext.startActivity(intent2);

                    }
                }).start();
            }
        });
    }


}
