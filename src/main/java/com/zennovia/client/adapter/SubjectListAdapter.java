/*
 * Backs a ListView of subject cover images. getView inflates a row or reuses one, loads the item's
 * base image into it with Glide, and attaches a click listener that opens SubjectCoverActivity.
 * The type passed to the constructor goes unchanged to every opened screen as "extra_type",
 * together with the clicked item's id.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zennovia.client.R;
import com.zennovia.client.model.SubjectInfo;
import com.zennovia.client.ui.activity.SubjectCoverActivity;

import java.util.List;

public class SubjectListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<SubjectInfo> data;
    /**
     * Not used for display; it is only forwarded as the "extra_type" extra on each click.
     */
    private int type;

    public SubjectListAdapter(Context context, List<SubjectInfo> data, int type) {
        this.mContext = context;
        this.type = type;
        this.data = data;
        mInflater = LayoutInflater.from(mContext);

    }


    @Override
    public int getCount() {
        // The constructor keeps the caller's list reference, so changes the caller makes show up
        // after notifyDataSetChanged; a null list fails here.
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
        ViewHolder viewHolder = null;
        // Rows are recycled: a new row caches its ImageView in a ViewHolder stored as the view
        // tag, and a reused row reads the holder back instead of calling findViewById again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_subject_list, parent, false);
            viewHolder.coverImage = (ImageView) convertView.findViewById(R.id.adapter_subject_list_cover_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final SubjectInfo info = data.get(position);
        // Exceptions thrown while starting the Glide load are caught and printed, so they do not
        // propagate out of getView.
        try {
            Glide.with(mContext).load(info.getBaseimg()).dontAnimate().into(viewHolder.coverImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener is rebound on every call, so a recycled row opens the subject it currently
        // shows rather than the one it was first created for.
        goToSubject(viewHolder.coverImage, info);
        return convertView;
    }

    private class ViewHolder {
        private ImageView coverImage;
    }

    private void goToSubject(View view, final SubjectInfo info) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SubjectCoverActivity.class);
                intent.putExtra("extra_type", type);
                intent.putExtra("extra_id", info.getId());
                mContext.startActivity(intent);
            }
        });
    }
}
