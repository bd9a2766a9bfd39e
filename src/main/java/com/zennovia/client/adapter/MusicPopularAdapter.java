/*
 * ListView adapter for OtherUser entries. Each row shows an avatar, a name, a description, a
 * follow-state icon and a nested grid of that user's tings. getView reuses rows through a
 * PopularViewHolder stored in the view's tag, binds the fields, and wires the clicks: the avatar
 * and the name open MyCafeActivity, and the status icon calls follow. follow calls the follow or
 * the unfollow endpoint depending on the current status. On success it changes the status on the
 * same OtherUser object and calls notifyDataSetChanged, so the icon redraws from the new value.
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

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.OtherUser;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.CustomGridView;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class MusicPopularAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<OtherUser> data;

    public MusicPopularAdapter(Context context, List<OtherUser> list) {
        this.mContext = context;
        this.data = list;
        mInflater = LayoutInflater.from(context);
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
        // The position serves as the row id, so ids do not stay with a user if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PopularViewHolder viewHolder;
        // Views are inflated and looked up only for a fresh row. A recycled row gets its holder
        // back from the tag set below.
        if(convertView == null) {
            viewHolder = new PopularViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_music_popular, parent, false);
            viewHolder.headerImageView = (ImageView) convertView.findViewById(R.id.adapter_music_popular_header_img);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.adapter_music_popular_name_tx);
            viewHolder.descTextView = (TextView) convertView.findViewById(R.id.adapter_music_popular_desc_tx);
            viewHolder.statusImageView = (ImageView) convertView.findViewById(R.id.adapter_music_popular_status_img);
            viewHolder.gridView = (CustomGridView) convertView.findViewById(R.id.adapter_music_popular_grid);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PopularViewHolder) convertView.getTag();
        }
        final OtherUser user = data.get(position);
        viewHolder.nameTextView.setText(user.getUname());
        viewHolder.descTextView.setText(user.getDesc());
        try{
            Glide.with(mContext).load(user.getIcon()).dontAnimate().into(viewHolder.headerImageView);
        }catch (Exception e) {
            e.printStackTrace();
        }


        // Statuses 0 and 3 both show the follow icon, 1 shows followed and 2 shows mutual. Any
        // other value sets no image, so the row keeps the icon it last had.
        switch (user.getStatus()) {
            case 0:
                viewHolder.statusImageView.setImageResource(R.drawable.ic_follow);
                break;
            case 1:
                viewHolder.statusImageView.setImageResource(R.drawable.ic_followed);
                break;
            case 2:
                viewHolder.statusImageView.setImageResource(R.drawable.ic_follow_each_other);
                break;
            case 3:
                viewHolder.statusImageView.setImageResource(R.drawable.ic_follow);
                break;
        }

        // A new listener is set on each bind so the click acts on the user now in this row.
        viewHolder.statusImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                follow(user);

            }
        });

        goToCafe(viewHolder.headerImageView, user.getUid());
        goToCafe(viewHolder.nameTextView, user.getUid());
        // Each bind builds a new PopularMusicAdapter for the nested grid from this user's tings.
        viewHolder.gridView.setAdapter(new PopularMusicAdapter(mContext, user.getTings()));
        return convertView;
    }

    private void follow(final OtherUser user) {
        RequestParams params = new RequestParams();
        NetworkUtils.checkNetwork();
        // Following is the default request. The status check below swaps in the unfollow endpoint.
        String url = "https://api5.musicapp.example/version5.0/attention/follow.php";
        params.put("uid", user.getUid());
        // Status 1 and 2 mean the user is already followed
        if (user.getStatus() == 1 || user.getStatus() == 2) {
            url = "https://api5.musicapp.example/version5.0/attention/unfollow.php";
        } else {
            // The follow analytics event is recorded only when following, and only when the
            // request is sent, not after a success.
            AnalyticsUtil.trackEvent("px4_Music_musicianFollow");
        }
        ApiClient.request(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // The response body is parsed as a ResultInfo. Only its success flag decides
                // whether the local status changes.
                ResultInfo resultInfo = JSON.parseObject(s, ResultInfo.class);
                if(resultInfo.isSuccess()) {
                    // Each success toggles the status within one of two pairs: 0 becomes 1 and 1
                    // becomes 0, while 2 becomes 3 and 3 becomes 2. For example, a user at status
                    // 2 is sent to unfollow (see above) and ends at 3, which then shows the follow
                    // icon.
                    switch (user.getStatus()) {
                        case 0:
                            user.setStatus(1);
                            break;
                        case 1:
                            user.setStatus(0);
                            break;
                        case 2:
                            user.setStatus(3);
                            break;
                        case 3:
                            user.setStatus(2);
                            break;
                    }
                    // The status change alone does not refresh any row. This call rebinds the
                    // visible rows so the icon matches the new status.
                    notifyDataSetChanged();
                } else {
                    // On a reported failure the status stays as it was and the server's error
                    // message is shown.
                    ToastUtils.showToast(mContext, resultInfo.getErrorMsg());
                }
            }
        });

    }

    /**
     * Attaches to the given view a click that opens MyCafeActivity for this uid and records the
     * musician analytics event. It is used for both the avatar and the name.
     */
    private void goToCafe(View view, final String uid) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyCafeActivity.class);
                intent.putExtra("extra_id", uid);
                mContext.startActivity(intent);
                AnalyticsUtil.trackEvent("px4_Music_musician");
            }
        });
    }

    /**
     * Row views cached in the row's tag, so getView looks them up only once for each inflated row.
     */
    private static class PopularViewHolder {
        private ImageView headerImageView;
        private TextView nameTextView;
        private TextView descTextView;
        private ImageView statusImageView;
        private CustomGridView gridView;
    }
}
