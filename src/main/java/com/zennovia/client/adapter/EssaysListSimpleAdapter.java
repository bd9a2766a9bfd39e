/*
 * Lists collections as choices for adding content. Each row shows the collection's name and cover,
 * a lock icon when it is private, and a note when it already contains the item. Tapping a
 * collection that does not yet contain it marks that row selected, redraws the list, and calls
 * send on the host activity. Tapping one that already contains it only shows a toast. index holds
 * the single selected row.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennovia.client.R;
import com.zennovia.client.model.CollInfo;
import com.zennovia.client.ui.activity.AddCollInfoActivity;
import com.zennovia.client.utils.ToastUtils;

import java.util.List;

public class EssaysListSimpleAdapter extends BaseAdapter {
    private Context mContext;

    private List<CollInfo> data;

    private LayoutInflater mInflater;

    /**
     * Position of the selected row. -1 means nothing is selected, so no row shows its select mark.
     */
    private int index = -1;

    public EssaysListSimpleAdapter(Context context, List<CollInfo> data) {
        this.mContext = context;
        this.data = data;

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
        return position;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        EssaysSimpleViewHolder mHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_essays_simple, parent, false);
            mHolder = new EssaysSimpleViewHolder();
            mHolder.nameText = (TextView) convertView.findViewById(R.id.adapter_essays_simple_name_tx);
            mHolder.coverImage = (ImageView) convertView.findViewById(R.id.adapter_essays_simple_cover_img);
            mHolder.lockImage = (ImageView) convertView.findViewById(R.id.adapter_essays_simple_lock_img);
            mHolder.selectImage = (ImageView) convertView.findViewById(R.id.adapter_essays_simple_select_img);
            mHolder.favDescText = (TextView) convertView.findViewById(R.id.adapter_essays_simple_fav_desc_tx);
            convertView.setTag(mHolder);
        } else {
            mHolder = (EssaysSimpleViewHolder) convertView.getTag();
        }

        CollInfo collInfo = data.get(position);

        mHolder.nameText.setText(collInfo.getName());
        // Any value above zero counts as private. Zero or a negative value hides the lock.
        if (collInfo.getIsPrivate() > 0) {
            mHolder.lockImage.setVisibility(View.VISIBLE);
        } else {
            mHolder.lockImage.setVisibility(View.GONE);
        }

        if (index == position) {
            mHolder.selectImage.setVisibility(View.VISIBLE);
        } else {
            mHolder.selectImage.setVisibility(View.GONE);
        }

        if (collInfo.getIsContained() > 0) {
            mHolder.favDescText.setVisibility(View.VISIBLE);
        } else {
            mHolder.favDescText.setVisibility(View.GONE);
        }

        // Glide is called inside a try, so a load that throws is only printed to the log and
        // leaves the cover unchanged.
        try {
            Glide.with(mContext).load(collInfo.getCoverimg()).into(mHolder.coverImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setClickEvent(convertView, position);

        return convertView;
    }

    private void setClickEvent(View convertView, final int position) {
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collections that already contain the item cannot be selected. The current
                // selection is left as it is.
                if (data.get(position).getIsContained() > 0) {
                    ToastUtils.showToast(mContext, "已经收录过了");
                } else {
                    // The context must be an AddCollInfoActivity, because send is called on it by
                    // casting right after the redraw.
                    setIndex(position);
                    notifyDataSetChanged();

                    ((AddCollInfoActivity) mContext).send();
                }
            }
        });
    }

    private static class EssaysSimpleViewHolder {
        private TextView nameText;
        private ImageView coverImage;
        private ImageView lockImage;
        private ImageView selectImage;
        private TextView favDescText;
    }
}
