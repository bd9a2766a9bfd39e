/*
 * Lists other users with follow controls and gives each row two click targets: the whole row and
 * the follow icon. getView binds a recycled or new row through a holder, points the row's click at
 * the user's cafe page and points the icon's click at follow. follow picks the follow or unfollow
 * endpoint from the user's current status. On a success reply it flips that status in place on the
 * list's own object and calls notifyDataSetChanged, so getView redraws the icon from the new
 * value. Failures and refusals only show a toast and leave the status as it was.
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
import com.zennovia.client.http.ApiUrls;
import com.zennovia.client.model.OtherUser;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Rows of users (fans, follows, visitors, suggested authors and anchors): avatar, name and
 * description open the user's cafe; the follow icon follows or unfollows and flips the status
 * on success, as in SearchUserAdapter.
 */
public class UserInfoAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Read directly by getCount, getItem and getView; follow changes its objects in place.
     */
    private List<OtherUser> data;
    /**
     * The page the list sits on: 0 a full list, 1 the radio page's anchors, 3 the reading page's
     * authors. The rows are drawn the same way.
     */
    private int type;

    public UserInfoAdapter(Context context, List<OtherUser> data) {
        // Without a page type, the list counts as a full list, type 0.
        this(context, data, 0);
    }

    public UserInfoAdapter(Context context, List<OtherUser> data, int type) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.data = data;
        this.type = type;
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
        UserViewHolder holder;
        if (convertView == null) {
            holder = new UserViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_user_info, parent, false);
            holder.headImg = (CircleImageView) convertView.findViewById(R.id.adapter_user_info_head_img);
            holder.nameTx = (TextView) convertView.findViewById(R.id.adapter_user_info_name_tx);
            holder.descTx = (TextView) convertView.findViewById(R.id.adapter_user_info_desc_tx);
            holder.followStateImg = (ImageView) convertView.findViewById(R.id.adapter_user_info_follow_state_img);
            // The holder tag lets later calls reuse the views already found instead of searching
            // for them again.
            convertView.setTag(holder);
        } else {
            holder = (UserViewHolder) convertView.getTag();
        }
        final OtherUser user = data.get(position);
        holder.nameTx.setText(user.getUname());
        holder.descTx.setText(user.getDesc());
        // A failing image load is only printed, so the rest of the row is still bound.
        try {
            Glide.with(mContext).load(user.getIcon()).dontAnimate().into(holder.headImg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Listeners are set again on each bind, so a recycled row opens the cafe of the user it
        // now shows, not the one it was first made for.
        goToCafe(convertView, user.getUid());

        // 0 and 3 not followed, 1 followed, 2 following each other
        switch (user.getStatus()) {
            case 0:
            case 3:
                holder.followStateImg.setImageResource(R.drawable.ic_follow);
                break;
            case 1:
                holder.followStateImg.setImageResource(R.drawable.ic_followed);
                break;
            case 2:
                holder.followStateImg.setImageResource(R.drawable.ic_follow_each_other);
                break;
        }
        // The click here likewise captures this row's current user.
        holder.followStateImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                follow(user);
            }
        });
        return convertView;
    }

    private void goToCafe(View view, final String uid) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyCafeActivity.class);
                // The uid is passed to MyCafeActivity under the "extra_id" key.
                intent.putExtra("extra_id", uid);
                mContext.startActivity(intent);
            }
        });
    }

    private void follow(final OtherUser user) {
        RequestParams params = new RequestParams();
        params.put("uid", user.getUid());
        // Example: status 2 (following each other) sends an unfollow request, and status 0 or 3
        // sends a follow request.
        String url = user.getStatus() == 1 || user.getStatus() == 2 ? ApiUrls.unfollowUrl : ApiUrls.followUrl;
        ApiClient.request(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A network or server failure leaves the status unchanged.
                ToastUtils.showToast(mContext, "操作失败,请稍后重试");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // Any exception here, including a reply that fails to parse, is printed and
                    // the status stays unchanged.
                    ResultInfo info = JSON.parseObject(responseString, ResultInfo.class);
                    if (info.isSuccess()) {
                        // 0 and 1 swap, 2 and 3 swap
                        switch (user.getStatus()) {
                            case 0:
                                // Example: following from status 0 makes it 1; unfollowing from 2
                                // makes it 3, which is drawn with the follow icon.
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
                        // Redraws all rows, which is how the icon picks up the new status.
                        notifyDataSetChanged();
                    } else {
                        // A refusal leaves the status as it was and shows the server's message.
                        ToastUtils.showToast(mContext, info.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private class UserViewHolder {
        private CircleImageView headImg;
        private TextView nameTx;
        private TextView descTx;
        private ImageView followStateImg;
    }
}
