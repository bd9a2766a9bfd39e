/*
 * Shows ContentInfo items as rows with single selection, each row holding either text or a voice
 * duration, a relative date and an optional cover. mSelectedPosition is the only selection state;
 * setItemSelect toggles it and returns the chosen id, and getView redraws the check icon from it.
 * Tapping a row's cover or text opens the timeline screen for that item.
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
import com.zennovia.client.ui.activity.TimeLineActivity;
import com.zennovia.client.utils.DateUtil;

import java.util.List;

/**
 * 某个类型的投稿adapter
 */
public class ContributeFragmentAdapter extends BaseAdapter {

    private List<ContentInfo> mAllData;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * -1 means no row is selected.
     */
    private int mSelectedPosition = -1;

    public ContributeFragmentAdapter(Context context, List<ContentInfo> data) {
        mAllData = data;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mAllData.size();
    }

    @Override
    public Object getItem(int position) {
        return mAllData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_contribute_classify_fragment, parent, false);
            holder = new ViewHolder();
            holder.contentText = convertView.findViewById(R.id.detail_content);
            holder.dateText = convertView.findViewById(R.id.detail_date);
            holder.selectImage = convertView.findViewById(R.id.detail_select);
            holder.coverImage = convertView.findViewById(R.id.detail_cover);
            holder.voiceView = convertView.findViewById(R.id.detail_voice_view);
            holder.voiceTimeText = convertView.findViewById(R.id.detail_voice_view_time_tx);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every bind sets one of the two icons, so a recycled view never keeps a stale checkmark.
        if (position == mSelectedPosition) {
            holder.selectImage.setImageResource(R.drawable.ic_contribute_selected);
        } else {
            holder.selectImage.setImageResource(R.drawable.ic_contribute_select);
        }

        ContentInfo info = mAllData.get(position);
        // A row with a voice path hides its text and shows a duration parsed from the file name.
        if (TextUtils.isEmpty(info.getVoice())) {
            holder.voiceView.setVisibility(View.GONE);
            holder.contentText.setVisibility(View.VISIBLE);
        } else {
            holder.voiceView.setVisibility(View.VISIBLE);
            holder.contentText.setVisibility(View.GONE);
            holder.voiceTimeText.setText(getVoiceTime(info.getVoice()));
        }
        // The text is set even when hidden, so a recycled row that later shows text has the right
        // content.
        holder.contentText.setText(info.getText());
        holder.dateText.setText(DateUtil.formatRelative(info.getAddtime() * 1000L));
        if (TextUtils.isEmpty(info.getCoverimg())) {
            //没有封面
            holder.coverImage.setVisibility(View.GONE);
        } else {
            //有封面
            holder.coverImage.setVisibility(View.VISIBLE);
            // A failed image load is only logged, and the row still shows.
            try {
                Glide.with(mContext).load(info.getCoverimg()).dontAnimate().into(holder.coverImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Listeners are attached again on each bind with the current position, so a recycled view
        // opens the item it now shows.
        goToTimeLine(holder.coverImage, position);
        goToTimeLine(holder.contentText, position);
        return convertView;
    }

    /**
     * 获取语音的时间
     *
     * @param path 语音的路径地址
     */
    private String getVoiceTime(String path) {
        // Takes the text after the last underscore up to the first dot: rec_15.amr gives 15'',
        // abc_12 gives 12'', and a path with no underscore gives 00''.
        String defaultTime = "00''";
        int index = path.lastIndexOf('_');
        if (index != -1) {
            return path.substring(index + 1).split("\\.")[0] + "''";
        }
        return defaultTime;
    }

    private void goToTimeLine(View goView, final int position) {
        goView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TimeLineActivity.class);
                intent.putExtra("contentid", mAllData.get(position).getId());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * 切换选中项，返回选中内容的id，取消选中时返回null
     */
    public String setItemSelect(int position) {
        // Tapping the selected row clears the selection and returns null, while any other row
        // becomes selected and returns its id; for example, with row 2 selected, tapping 2 gives
        // -1 and tapping 3 gives 3.
        boolean isSelected = mSelectedPosition != position;
        mSelectedPosition = isSelected ? position : -1;
        // Forces every visible row to rebind so the previous checkmark is cleared.
        notifyDataSetInvalidated();
        return isSelected ? mAllData.get(position).getId() : null;
    }

    private static class ViewHolder {
        private TextView contentText;
        private TextView dateText;
        private ImageView selectImage;
        private ImageView coverImage;
        private View voiceView;
        private TextView voiceTimeText;
    }
}
