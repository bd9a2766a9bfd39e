/*
 * Shows one row per CollInfo with its name, item count and a rounded cover image, and opens
 * EssaysActivity with the item's id when the row's item view is tapped. The isCafe flag is fixed
 * at construction and picks which of two row layouts is inflated. One set of id lookups serves
 * both layouts, so both must contain the same view ids. Rows are recycled through a holder kept in
 * the view's tag. The click listener is reattached on every bind, so it always uses the row's
 * current position.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.zennovia.client.R;
import com.zennovia.client.model.CollInfo;
import com.zennovia.client.ui.activity.EssaysActivity;
import com.zennovia.client.utils.AnalyticsUtil;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class FavoritesAdapter extends BaseAdapter{
    private Context mContext;
    private LayoutInflater mInflater;
    private List<CollInfo> data;
    /**
     * Chooses the layout for every row and cannot change after construction, so a recycled row
     * always has the layout this adapter expects.
     */
    private boolean isCafe;

    public FavoritesAdapter(Context context, List<CollInfo> data,boolean isCafe){
        this.data = data;
        this.mContext = context;
        this.isCafe = isCafe;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget asks for no rows; getItem and getView read
        // data directly and rely on that zero count.
        if(data == null ||data.size() ==0){
            return 0;
        }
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is built once per inflated row and stored as its tag, so later binds skip the
        // findViewById lookups.
        if(convertView ==null){
            holder = new ViewHolder();
            if(isCafe){
                convertView = mInflater.inflate(R.layout.adapter_cafe_home_essay,parent,false);
            }else{
                convertView = mInflater.inflate(R.layout.adapter_user_center_essays,parent,false);
            }

            holder.imageView = (ImageView)convertView.findViewById(R.id.adapter_favorites_imageView);
            holder.nameTextView = (TextView)convertView.findViewById(R.id.adapter_favorites_name_textView);
            holder.countTextView = (TextView)convertView.findViewById(R.id.adapter_favorites_count_textView);
            holder.itemView = convertView.findViewById(R.id.adapter_favorites_view);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        CollInfo collInfo = data.get(position);
        holder.nameTextView.setText(collInfo.getName());
        // The count is shown with a fixed suffix character; for example, a contains value of 12
        // becomes "12" followed by that suffix.
        holder.countTextView.setText(collInfo.getContains()+"条");
        // CenterCrop runs before the rounded-corner transform, so the corners are cut from the
        // already cropped image; the same default drawable covers both loading and failure.
        Glide.with(mContext).load(collInfo.getCoverimg())
                 .dontAnimate()
                 .bitmapTransform(new CenterCrop(mContext),new RoundedCornersTransformation(mContext,10,5))
                 .placeholder(R.drawable.ic_essay_default)
                 .error(R.drawable.ic_essay_default)
                 .into(holder.imageView);

        // The listener is set again on each bind because a recycled row may last have been bound
        // to another position.
        goToEssays(holder.itemView,position);

        return convertView;
    }

    private void goToEssays(View view , final int position){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,EssaysActivity.class);
                // The id is read when the click happens through data.get(position), so it comes
                // from whatever item sits at that index at that moment.
                intent.putExtra("extra_id",data.get(position).getId());
                mContext.startActivity(intent);
                AnalyticsUtil.trackEvent("px4_personalcenter_pianMagazineclick");
            }
        });
    }

    private static class ViewHolder {
        public ImageView imageView;
        public TextView nameTextView;
        private TextView countTextView;
        private View itemView;
    }
}
