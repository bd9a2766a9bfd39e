/*
 * Lists user search results with an avatar, a name and a follow-state icon, and lets the user
 * follow or unfollow from the row. Status codes drive both sides: 0 and 3 show the follow icon, 1
 * the followed icon and 2 the mutual icon. Tapping the icon posts the uid through ApiClient to the
 * follow or unfollow endpoint, chosen by the current status. On a success result the status is
 * flipped in place and notifyDataSetChanged redraws the icon. A failure result shows the server's
 * message as a toast. Tapping the avatar opens MyCafeActivity for that uid.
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
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SearchUserAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<UserInfo> data;

    public SearchUserAdapter(Context context, List<UserInfo> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.data = data;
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
            convertView = mInflater.inflate(R.layout.adapter_search_user, parent, false);
            holder.headImg = (CircleImageView) convertView.findViewById(R.id.adapter_search_user_head_img);
            holder.nameTx = (TextView) convertView.findViewById(R.id.adapter_search_user_name_tx);
            holder.followStateImg = (ImageView) convertView.findViewById(R.id.adapter_search_user_follow_state_img);
            convertView.setTag(holder);
        } else {
            holder = (UserViewHolder) convertView.getTag();
        }
        final UserInfo user = data.get(position);
        holder.nameTx.setText(user.getUname());
        // Any exception from the Glide call is printed and otherwise ignored, so the rest of the
        // row still binds.
        try {
            Glide.with(mContext).load(user.getIcon()).dontAnimate().into(holder.headImg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        goToCafe(holder.headImg, user.getUid());

        // A status outside 0 to 3 leaves the icon as the recycled row had it.
        switch (user.getStatus()) {
            case 0:
                holder.followStateImg.setImageResource(R.drawable.ic_follow);
                break;
            case 1:
                holder.followStateImg.setImageResource(R.drawable.ic_followed);
                break;
            case 2:
                holder.followStateImg.setImageResource(R.drawable.ic_follow_each_other);
                break;
            case 3:
                holder.followStateImg.setImageResource(R.drawable.ic_follow);
                break;
        }
        // The listener captures this row's user object, so a success updates that object in the
        // shared list.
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
                // Passes the user's uid under extra_id.
                intent.putExtra("extra_id", uid);
                mContext.startActivity(intent);
            }
        });
    }

    private void follow(final UserInfo user) {
        RequestParams params = new RequestParams();
        params.put("uid", user.getUid());
        // statuses 1 and 2 mean the user is already followed, so the request undoes it
        String url=user.getStatus() == 1 || user.getStatus() == 2 ?
                "https://api5.app.example/version5.0/attention/unfollow.php":"https://api5.app.example/version5.0/attention/follow.php";
        // Any status other than 1 or 2, including 0 and 3, goes to the follow endpoint.
        ApiClient.request(url,params,new TextHttpResponseHandler() {
            // A failed request is ignored: the status and icon stay as they were and no message
            // appears.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The body is parsed as a ResultInfo, and its success flag decides between
                // updating the status and showing the error.
                ResultInfo info = JSON.parseObject(responseString, ResultInfo.class);
                if (info.isSuccess()) {
                    // Each success flips between a not-followed and a followed state. Example:
                    // status 2, mutual, hits unfollow and becomes 3, showing the follow icon;
                    // tapping again hits follow and returns to 2.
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
                    // Redraws the rows, so getView's switch picks the icon for the new status.
                    notifyDataSetChanged();
                } else {
                    ToastUtils.showToast(mContext, info.getErrorMsg());
                }
            }
        });
    }

    /**
     * Views found once per inflated row and reused on later binds.
     */
    private class UserViewHolder {
        private CircleImageView headImg;
        private TextView nameTx;
        private ImageView followStateImg;
    }
}
