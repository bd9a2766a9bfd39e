/*
 * Binds a list of ContributeInfo submissions to one of two row layouts, chosen once by the
 * constructor flag. The review layout lets the collection owner pass or reject pending
 * submissions. The notice layout shows the submitter a sentence with two tappable links. Each row
 * maps its numeric type to a label and a kind code, and gotoContent uses that kind to choose the
 * screen to open; kind 4 instead builds a playlist from every Ting row and starts the player. Pass
 * and reject taps go from OperalClickListener to operalContribute, which sends the action to the
 * server and, on success, rewrites the item status and rebinds the list.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.ContributeInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.player.PlayerService;
import com.zennovia.client.ui.activity.ArticleActivity;
import com.zennovia.client.ui.activity.EssaysActivity;
import com.zennovia.client.ui.activity.MusicActivity;
import com.zennovia.client.ui.activity.PlayerActivity;
import com.zennovia.client.ui.activity.TimeLineActivity;
import com.zennovia.client.utils.DateUtil;
import com.zennovia.client.utils.Md5Util;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 投稿详情的adapter
 */
public class ContributeDetailAdapter extends BaseAdapter {

    /**
     * Held by reference as passed in; operalContribute changes item statuses inside it and
     * gotoContent scans it for Ting rows, so the caller's list sees both.
     */
    private List<ContributeInfo> mDate;
    private Context mContext;
    /**
     * Fixed for the adapter's lifetime, so every recycled convertView carries the same holder type
     * and the getTag casts below never meet the other holder class.
     */
    private boolean mIsContributeIn;

    public ContributeDetailAdapter(Context context, List<ContributeInfo> date, boolean isContributeIn) {
        mIsContributeIn = isContributeIn;
        mContext = context;
        mDate = date;
    }

    @Override
    public int getCount() {
        return mDate.size();
    }

    @Override
    public Object getItem(int position) {
        return mDate.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift if items are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContributeInfo info = mDate.get(position);

        //type ==  25: 音乐  2: 碎片  17: Ting  其他: 文章
        //kind ==  1: 文章  2: 音乐  3: 碎片  4: Ting  5: 片刊
        String content = "文章";
        int kind = 1;
        // Any type other than 2, 17 or 25 keeps the article defaults; for example type 8 gives the
        // article label and kind 1.
        switch (String.valueOf(info.getType())) {
            case "2":
                content = "碎片";
                kind = 3;
                break;
            case "17":
                content = "Ting";
                kind = 4;
                break;
            case "25":
                content = "音乐";
                kind = 2;
                break;
        }

        if (mIsContributeIn) {
            InDetailViewHolder holder;
            // The holder is built once per inflated view and reused through the tag, so each bind
            // below must reset every view state it depends on.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_contribute_detail_in, parent, false);
                holder = new InDetailViewHolder();
                holder.dateText = convertView.findViewById(R.id.detail_date_textView);
                holder.collNameText = convertView.findViewById(R.id.detail_result_title_coll_name);
                holder.contentTitleText = convertView.findViewById(R.id.detail_content_title);
                holder.contentText = convertView.findViewById(R.id.detail_content);

                holder.operalView = convertView.findViewById(R.id.detail_opearl_imageView_view);
                holder.failToPassText = convertView.findViewById(R.id.detail_result_fail_to_pass);
                holder.passText = convertView.findViewById(R.id.detail_result_pass);
                holder.waitToCheckText = convertView.findViewById(R.id.detail_result_wait_to_check);
                holder.triangleImage = convertView.findViewById(R.id.detail_triangle_imageView);
                holder.resultTitleText = convertView.findViewById(R.id.detail_result_title);

                convertView.setTag(holder);
            } else {
                holder = (InDetailViewHolder) convertView.getTag();
            }

            holder.resultTitleText.setText(content + "投稿到");
            holder.collNameText.setText(info.getCollInfo().getName());
            // Fragments have no title, so the title view is hidden and the body needs only two
            // lines; other kinds reuse content for the Ting title or item name. The label has
            // already been written above, and kind was fixed earlier, so navigation is unaffected.
            if (!content.equals("碎片")) {
                if (content.equals("Ting")) {
                    //Ting时，显示Ting的标题，其他是文章的标题/音乐名称
                    content = info.getTingInfo().getTitle();
                } else {
                    content = info.getName();
                }
                holder.contentTitleText.setText(content);
                holder.contentTitleText.setVisibility(View.VISIBLE);
                holder.contentText.setMinLines(4);
            } else {
                holder.contentTitleText.setVisibility(View.GONE);
                holder.contentText.setMinLines(2);
            }

            //     status delivered(待审核)    passed（已通过）   rejected(未通过)
            if (info.getStatus().equals("delivered")) {
                holder.failToPassText.setVisibility(View.GONE);
                holder.waitToCheckText.setVisibility(View.VISIBLE);
                holder.passText.setVisibility(View.GONE);
                holder.triangleImage.setVisibility(View.VISIBLE);
                holder.triangleImage.setImageResource(R.drawable.ic_triangle_left);
                openOperalOptions(holder.triangleImage, holder, position);
                openOperalOptions(holder.waitToCheckText, holder, position);
            } else if (info.getStatus().equals("passed")) {
                holder.failToPassText.setVisibility(View.GONE);
                holder.waitToCheckText.setVisibility(View.GONE);
                holder.passText.setVisibility(View.VISIBLE);
                holder.triangleImage.setVisibility(View.INVISIBLE);
                // Clears any listener that doOperal attached while this recycled view held a
                // pending row.
                holder.passText.setOnClickListener(null);
            } else if (info.getStatus().equals("rejected")) {
                holder.failToPassText.setVisibility(View.VISIBLE);
                // Same reset for the rejected label, so it does not keep an action listener from
                // an earlier row.
                holder.failToPassText.setOnClickListener(null);
                holder.waitToCheckText.setVisibility(View.GONE);
                holder.passText.setVisibility(View.GONE);
                holder.triangleImage.setVisibility(View.INVISIBLE);
            }
            // addTime is in seconds; the long literal keeps the product in long, since for example
            // 3,000,000 s becomes 3,000,000,000 ms, which is above the int maximum of
            // 2,147,483,647.
            holder.dateText.setText(DateUtil.formatRelative(info.getAddTime() * 1000L));
            holder.contentText.setText(info.getDesc());

            //去片刊
            gotoEssay(holder.collNameText, info.getCollInfo().getId());

            //内容
            gotoInContent(holder.contentText, kind, info.getId());
            // Both the body text and the title open the same content item.
            gotoInContent(holder.contentTitleText, kind, info.getId());
        } else {
            OutDetailViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_contribute_detail_out, parent, false);
                holder = new OutDetailViewHolder();
                holder.contentText = convertView.findViewById(R.id.detail_content_textView);
                holder.dateText = convertView.findViewById(R.id.detail_date_textView);
                holder.resultText = convertView.findViewById(R.id.detail_result_textView);
                holder.resultImage = convertView.findViewById(R.id.detail_result_imageView);
                convertView.setTag(holder);
            } else {
                holder = (OutDetailViewHolder) convertView.getTag();
            }

            // The sentence is built per status; its spacing must match what getIndex expects.
            String sender = null;
            if (info.getStatus().equals("delivered")) {
                holder.resultText.setText("恭喜你~");
                holder.resultImage.setImageResource(R.drawable.ic_signet_wait_to_check);
                if (content.equals("碎片")) {
                    // getIndex finds the content word or name after the first space and the
                    // collection name before the last space. Keep these spaces exactly as they are.
                    sender = "您投稿的 " + content + " 向片刊 " + info.getCollInfo().getName() + " 投稿成功～，请耐心等待刊主的审核通知噢～";
                } else {
                    // For non-fragments the label is joined to the preceding words, so the first
                    // space falls just before the item name and the first link covers the name.
                    sender = "您投稿的" + content + " " + info.getName() + " 向片刊 " + info.getCollInfo().getName() + " 投稿成功～，请耐心等待刊主的审核通知噢～";
                }
            } else if (info.getStatus().equals("passed")) {
                holder.resultText.setText("恭喜~");
                holder.resultImage.setImageResource(R.drawable.ic_signet_pass);
                if (content.equals("碎片")) {
                    sender = "您投稿的 " + content + " 已被片刊 " + info.getCollInfo().getName() + " 收录，快去看看吧～";
                } else {
                    sender = "您投稿的" + content + " " + info.getName() + " 已被片刊 " + info.getCollInfo().getName() + " 收录，快去看看吧～";
                }
            } else if (info.getStatus().equals("rejected")) {
                holder.resultText.setText("很遗憾~>_<~");
                holder.resultImage.setImageResource(R.drawable.ic_signet_failed_to_pass);
                if (content.equals("碎片")) {
                    sender = "您投稿的 " + content + " 未被片刊 " + info.getCollInfo().getName() + " 收录，再接再厉哦～";
                } else {
                    sender = "您投稿的" + content + " " + info.getName() + " 未被片刊 " + info.getCollInfo().getName() + " 收录，再接再厉哦～";
                }
            }

            //去内容或者片刊详情
            getIndex(sender, content.equals("碎片") ? content : info.getName(), info.getCollInfo().getName());
            SpannableString spanableInfo = new SpannableString(sender);
            // The first span opens the content by its kind, and the second, with kind 5, opens the
            // collection.
            spanableInfo.setSpan(new ContentClickableSpan(kind, info.getId()), firstBegin, firstEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new ContentClickableSpan(5, info.getCollInfo().getId()),
                    secondBegin, secondEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentText.setText(spanableInfo);
            // Without LinkMovementMethod the TextView would not pass taps on to the
            // ClickableSpans.
            holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());

            holder.dateText.setText(DateUtil.formatRelative(info.getAddTime() * 1000L));
        }
        return convertView;
    }

    /**
     * Scratch offsets written by getIndex and read by getView straight after, so the two calls
     * must stay together for each row.
     */
    private int firstBegin, firstEnd, secondBegin, secondEnd;

    /**
     * The first name starts after the first space; the second name ends at the last space.
     */
    private void getIndex(String info, String first, String second) {
        // Example: in a music notice, a six-character prefix puts the first space at 6, so
        // firstBegin is 7 and a 3-character name gives firstEnd 10. The last space comes after the
        // collection name, for example at 17, so a 2-character name gives secondBegin 15.
        firstBegin = info.indexOf(' ') + 1;
        firstEnd = firstBegin + first.length();
        secondEnd = info.lastIndexOf(' ');
        secondBegin = secondEnd - second.length();
    }

    /**
     * 去到deliver中的内容
     */
    private void gotoInContent(View view, final int kind, final String id) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoContent(kind, id);
            }
        });
    }

    /**
     * Kinds 1, 2 and 5 pass the id as extra_id, kind 3 passes it as contentid to the timeline, and
     * kind 4 starts playback; any other kind does nothing.
     */
    private void gotoContent(int kind, String id) {
        Intent intent = new Intent();
        switch (kind) {
            case 1:
                //去文章
                intent.setClass(mContext, ArticleActivity.class);
                intent.putExtra("extra_id", id);
                mContext.startActivity(intent);
                break;
            case 2://去音乐
                intent.setClass(mContext, MusicActivity.class);
                intent.putExtra("extra_id", id);
                mContext.startActivity(intent);
                break;
            case 3:
                intent.setClass(mContext, TimeLineActivity.class);
                intent.putExtra("contentid", id);
                mContext.startActivity(intent);
                break;
            case 5://去片刊
                intent.setClass(mContext, EssaysActivity.class);
                intent.putExtra("extra_id", id);
                mContext.startActivity(intent);
                break;
            case 4:
                // Playback starts at the tapped Ting, within the Ting rows in list order.
                final List<TingInfo> tingInfos = new ArrayList<>(); //Ting投稿列表
                // Stays 0 when no Ting row matches the id. Example: for row types [17, 1, 17, 17]
                // with the third row tapped, the playlist holds 3 entries and the index is 1.
                int index = 0;
                for (ContributeInfo c : mDate) {
                    if ("17".equals(String.valueOf(c.getType()))) {
                        if (c.getId().equals(id)) {
                            index = tingInfos.size();
                        }
                        tingInfos.add(c.getTingInfo());
                    }
                }
                final int playIndex = index;
                // Sets the playlist, selects the start track, starts the player service with the
                // start action and then opens the player screen, in that order.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PlayList.getInstance().setList(tingInfos);
                        PlayList.getInstance().playAt(playIndex);
                        Intent intent = new Intent(mContext, PlayerService.class);
                        intent.setAction("com.zennovia.player.start");
                        mContext.startService(intent);
                        mContext.startActivity(new Intent(mContext, PlayerActivity.class));
                    }
                }).start();
                break;
        }
    }

    /**
     * Expands all three result labels, flips the triangle, and records the row position in the
     * holder so the later pass or reject tap can find the item in mDate.
     */
    private void openOperalOptions(View clickView, final InDetailViewHolder holder, final int position) {
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.waitToCheckText.setVisibility(View.VISIBLE);
                holder.failToPassText.setVisibility(View.VISIBLE);
                holder.passText.setVisibility(View.VISIBLE);
                holder.triangleImage.setImageResource(R.drawable.ic_triangle_right);

                holder.position = position;
                doOperal(holder);
            }
        });
    }

    /**
     * 对投稿做操作处理
     */
    private void doOperal(final InDetailViewHolder holder) {
        // Each label gets its own listener, and all of them share the holder and therefore the
        // position stored by openOperalOptions.
        holder.failToPassText.setOnClickListener(new OperalClickListener(holder));
        holder.passText.setOnClickListener(new OperalClickListener(holder));
        holder.waitToCheckText.setOnClickListener(new OperalClickListener(holder));

    }

    /**
     * Builds a query suffix from the MD5 of a user prefix plus info; a logged-out user uses the
     * prefix 0, and a logged-in user uses uid followed by password.
     */
    private String getSigString(String info) {
        String uid = "0";
        if (GlobalApp.mApp.isLogin()) {
            UserInfo userInfo = GlobalApp.mApp.getUserInfo();
            uid = userInfo.getUid() + userInfo.getPassword();
        }
        String sig = "?sig=" + Md5Util.md5(uid + info);
        return sig;
    }

    /**
     * 操作投稿
     */
    private void operalContribute(final String contributeId, final String operalWay, final InDetailViewHolder holder) {
        // Sends the sort id and the action word to the server; the local list changes only in
        // onSuccess, and only when the parsed result reports success.
        NetworkUtils.checkNetwork();
        String url = "http://api5.zennovia.me/version5.0/manuscript/track.php";
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", contributeId);
        requestParams.put("action", operalWay);
        ApiClient.request(url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        ToastUtils.show(mContext, "操作成功");
                        // Updates every item whose sortId matches, not only the first one.
                        for (ContributeInfo item : mDate) {
                            if (item.getSortId().equals(contributeId)) {
                                // Any action other than pass is stored as rejected.
                                item.setStatus(operalWay.equals("pass") ? "passed" : "rejected");
                            }
                        }
                        // Hides all labels, then shows only the chosen result as non-clickable, so
                        // the row reflects the decision before the rebind.
                        holder.passText.setVisibility(View.GONE);
                        holder.waitToCheckText.setVisibility(View.GONE);
                        holder.failToPassText.setVisibility(View.GONE);
                        holder.triangleImage.setVisibility(View.INVISIBLE);

                        if (operalWay.equals("pass")) {
                            holder.passText.setVisibility(View.VISIBLE);
                            holder.passText.setClickable(false);
                        } else if (operalWay.equals("reject")) {
                            holder.failToPassText.setVisibility(View.VISIBLE);
                            holder.failToPassText.setClickable(false);
                        }
                        // The item's status was updated above, so a rebind shows the same label.
                        notifyDataSetChanged();
                    } else {
                        ToastUtils.show(mContext, resultInfo.getErrorMsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Network or HTTP failure shows a failure toast and leaves the item status
                // unchanged.
                ToastUtils.show(mContext, "操作失败");
            }
        });
    }

    /**
     * One instance per label: the pending label toggles the options open or closed, while the pass
     * and reject labels send their action for holder.position.
     */
    private class OperalClickListener implements View.OnClickListener {
        private InDetailViewHolder holder;

        private OperalClickListener(InDetailViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.detail_result_wait_to_check) {
                // Whether the pass label is visible is used as the expanded flag for the option
                // set.
                if (holder.passText.getVisibility() == View.VISIBLE) {
                    holder.passText.setVisibility(View.GONE);
                    holder.waitToCheckText.setVisibility(View.VISIBLE);
                    holder.failToPassText.setVisibility(View.GONE);
                    holder.triangleImage.setImageResource(R.drawable.ic_triangle_left);
                } else {
                    holder.passText.setVisibility(View.VISIBLE);
                    holder.waitToCheckText.setVisibility(View.VISIBLE);
                    holder.failToPassText.setVisibility(View.VISIBLE);
                    holder.triangleImage.setImageResource(R.drawable.ic_triangle_right);
                }

                return;
            }

            if (v.getId() == R.id.detail_result_pass) {
                // The local status changes only after the server accepts the request.
                operalContribute(mDate.get(holder.position).getSortId(), "pass", holder);
            } else if (v.getId() == R.id.detail_result_fail_to_pass) {
                operalContribute(mDate.get(holder.position).getSortId(), "reject", holder);
            }
        }
    }

    /**
     * 去片刊详情界面
     */
    private void gotoEssay(View gotoView, final String collId) {
        gotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EssaysActivity.class);
                intent.putExtra("extra_id", collId);
                mContext.startActivity(intent);
            }
        });
    }

    private static class InDetailViewHolder {
        private TextView dateText;
        private TextView failToPassText;
        private TextView passText;
        private TextView waitToCheckText;
        private TextView collNameText;
        private TextView contentText;
        private TextView contentTitleText;
        private ImageView triangleImage;
        private View operalView;
        private TextView resultTitleText;
        /**
         * Set only when the options are opened; OperalClickListener reads it to look up the
         * submission in mDate.
         */
        private int position;
    }

    private static class OutDetailViewHolder {
        private TextView dateText;
        private TextView resultText;
        private ImageView resultImage;
        private TextView contentText;
    }

    /**
     * 点击内容
     */
    class ContentClickableSpan extends ClickableSpan {
        /**
         * Holds a kind code for gotoContent, such as 5 for a collection, not the raw server type.
         */
        private int type;
        private String id;

        public ContentClickableSpan(int type, String id) {
            this.type = type;
            this.id = id;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws the link in the app's green color resource with no underline.
            ds.setColor(mContext.getResources().getColor(R.color.color_57ac68));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            gotoContent(type, id);
        }
    }
}
