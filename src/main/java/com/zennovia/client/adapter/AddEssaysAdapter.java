/*
 * Backs the list of items in one collection, where each row shows a title and offers move and
 * delete actions. Rows reuse a view holder, and every bind re-attaches click listeners for the
 * current position. Move starts an activity for result through the hosting EssaysManageActivity,
 * so the context must be that activity. Delete asks for confirmation, then posts the collection
 * and content ids. On a successful reply it removes the item from the shared list and refreshes.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ContentInfo;
import com.zennovia.client.model.FeedItemInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.ui.activity.AddCollInfoActivity;
import com.zennovia.client.ui.activity.EssaysManageActivity;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.Md5Util;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class AddEssaysAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<FeedItemInfo> data;

    /**
     * collId is sent with every move and delete; datas is held by reference, so deletions here
     * change the caller's list too.
     */
    public AddEssaysAdapter(Context context, List<FeedItemInfo> datas, String collId) {
        this.collId = collId;
        this.mContext = context;
        this.data = datas;
        mInflater = LayoutInflater.from(mContext);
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

    private String collId;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // The first bind inflates the row and caches its three text views in the tag; recycled
        // rows read them back instead of searching again.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_add_essays, parent, false);
            vh.contentText = (TextView) convertView.findViewById(R.id.adapter_add_essays_tx);
            vh.moveText = (TextView) convertView.findViewById(R.id.adapter_add_essays_move_tx);
            vh.deleteText = (TextView) convertView.findViewById(R.id.adapter_add_essays_delete_tx);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Even and odd positions get different backgrounds, giving striped rows.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.color.color_f1f1f1);
        } else {
            convertView.setBackgroundResource(R.color.color_fbfbfb);
        }

        // Type 17 rows take the title from the ting info, type 2 rows show the content's text, and
        // every other type shows the content's title.
        ContentInfo contentInfo = data.get(position).getContent();
        if (contentInfo.getType() == 17) {
            vh.contentText.setText(data.get(position).getTingInfo().getTitle());
        } else if (contentInfo.getType() == 2) {
            vh.contentText.setText(data.get(position).getContent().getText());
        } else {
            vh.contentText.setText(contentInfo.getTitle());
        }

        // Listeners are set on every bind because a recycled row would otherwise keep the position
        // of the item it showed before.
        deleteFav(vh.deleteText, position);
        move(vh.moveText, position);

        return convertView;
    }

    /**
     * Reads the item at click time. Type 17 items send the ting content id and title, and others
     * send the content's id and title, matching the id choice in delete.
     */
    private void move(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 4 comes back to the hosting activity's result callback, with the
                // row's index passed along as extra_index.
                Intent intent = new Intent(mContext, AddCollInfoActivity.class);
                intent.putExtra("extra_index", position);
                intent.putExtra("extra_coll_id", collId);

                if (data.get(position).getContent().getType() == 17) {
                    intent.putExtra("extra_id", data.get(position).getTingInfo().getContentid());
                    intent.putExtra("extra_title", data.get(position).getTingInfo().getTitle());
                } else {
                    intent.putExtra("extra_id", data.get(position).getContent().getId());
                    intent.putExtra("extra_title", data.get(position).getContent().getTitle());
                }
                ((EssaysManageActivity) mContext).startActivityForResult(intent, 4);
            }
        });
    }

    /**
     * Only the confirm branch acts; cancelling the dialog leaves the list and the server
     * untouched.
     */
    private void deleteFav(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogUtil.showConfirmDialog(mContext, "你确定要取消收藏吗?",
                        new DialogUtil.ConfirmListener() {

                            @Override
                            public void sure() {
                                delete(position);
                            }

                            @Override
                            public void cancel() {
                            }
                        });
            }
        });
    }

    /**
     * The item is captured before the request, so the success handler removes that object even if
     * positions shift while the call is in flight.
     */
    private void delete(final int position) {
        String url = "https://api5.service.example/version5.0/contain/del.php";
        RequestParams params = new RequestParams();
        NetworkUtils.checkNetwork();
        final FeedItemInfo item = data.get(position);
        // contentid follows the same type 17 rule as the move action.
        params.put("collid", collId);
        if (data.get(position).getContent().getType() == 17) {
            params.put("contentid", data.get(position).getTingInfo().getContentid());
        } else {
            params.put("contentid", data.get(position).getContent().getId());
        }

        ApiClient.request(url, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // A transport or HTTP failure only shows a toast, and the row stays.
                ToastUtils.showToast(mContext, "取消收藏失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                // Any parse or handler exception is printed and swallowed, leaving the list
                // unchanged and showing no message.
                try {

                    ResultInfo result = JSON.parseObject(responseString,
                            ResultInfo.class);
                    // Drops the entry captured when the delete was requested, then
                    // redraws the list.
                    if (result.isSuccess()) {
                        ToastUtils.showToast(mContext, "取消收藏成功");
                        data.remove(item);
                        notifyDataSetChanged();
                    } else {
                        // On a server-side refusal the row stays and the server's error message is
                        // shown.
                        ToastUtils.showToast(mContext,
                                result.getErrorMsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Holds the row's views so getView skips findViewById on recycled rows.
     */
    private class ViewHolder {
        private TextView contentText;
        private TextView moveText;
        private TextView deleteText;
    }

    /**
     * Builds a query suffix of the form ?sig= followed by the MD5 of uid plus password, or of "0"
     * when logged out, with addition appended before hashing.
     */
    private String getSigString(String addition) {
        String temp = "0";
        if (GlobalApp.mApp.isLogin()) {
            UserInfo userInfo = GlobalApp.mApp.getUserInfo();
            temp = userInfo.getUid() + userInfo.getPassword();
        }
        return "?sig=" + Md5Util.md5(temp + addition);
    }

}
