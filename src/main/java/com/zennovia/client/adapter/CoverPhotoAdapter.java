/*
 * Fills one grid cell for each cover on offer, loading the picture from its URL into the cell's
 * image view.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennovia.client.R;
import com.zennovia.client.model.PhotoInfo;

import java.util.List;

/**
 * Grid of the covers the server offers (ChangeMyCoverActivity): one picture per cell.
 */
public class CoverPhotoAdapter extends ItemListAdapter<PhotoInfo> {

    public CoverPhotoAdapter(Context mContext, List<PhotoInfo> data) {
        super(mContext, R.layout.adapter_cover_photo, data);
    }

    @Override
    protected void bind(View row, PhotoInfo photo) {
        // The shared ImageLoader loads the picture asynchronously and must be initialised before
        // the first cell is bound.
        ImageLoader.getInstance().displayImage(photo.getPicurl(),
                (ImageView) row.findViewById(R.id.adapter_cover_photo_img));
    }
}
