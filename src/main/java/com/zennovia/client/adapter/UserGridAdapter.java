/*
 * Binds each user to a grid cell with avatar and name, loading the avatar through the shared
 * Universal Image Loader instance.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennovia.client.R;
import com.zennovia.client.model.UserInfo;

import java.util.List;

/**
 * A grid of users (MyHomePageActivity's fans and follows): the avatar and name of each.
 */
public class UserGridAdapter extends ItemListAdapter<UserInfo> {

    /**
     * Takes the list before the context, the reverse of the parent's order.
     */
    public UserGridAdapter(List<UserInfo> data, Context context) {
        super(context, R.layout.adapter_user_grid, data);
    }

    @Override
    protected void bind(View row, UserInfo user) {
        // The avatar loads asynchronously, while the name is set at once.
        ImageLoader.getInstance().displayImage(user.getIcon(),
                (ImageView) row.findViewById(R.id.adapter_user_grid_head_img));
        ((TextView) row.findViewById(R.id.adapter_user_grid_name_tx)).setText(user.getUname());
    }
}
