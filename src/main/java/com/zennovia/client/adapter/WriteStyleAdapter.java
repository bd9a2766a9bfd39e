package com.zennovia.client.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennovia.client.R;
import com.zennovia.client.model.WriteInfo;

import java.util.ArrayList;

/**
 * The writing styles of /pub/write (WriteStyleActivity): one row for the word card and one for the feeling post,
 * each present in the reply. A row's head (item_write_item_v) opens its part below (item_write_more_v): the text
 * and the picture of that style.
 */
public class WriteStyleAdapter extends ItemListAdapter<String[]> {

    public WriteStyleAdapter(Context context, WriteInfo writeInfo) {
        super(context, R.layout.item_write_style, new ArrayList<String[]>());
        // title, text, picture
        if (writeInfo.getWordcard() != null) {
            add(new String[]{"词卡", writeInfo.getWordcard().getNumber(), writeInfo.getWordcard().getPic()});
        }
        if (writeInfo.getFeeling() != null) {
            add(new String[]{writeInfo.getFeeling().getTitle(), writeInfo.getFeeling().getContent(),
                    writeInfo.getFeeling().getBanner_pic()});
        }
    }

    @Override
    protected void bind(View row, String[] style) {
        ((TextView) row.findViewById(R.id.item_write_title_tx)).setText(style[0]);
        ((TextView) row.findViewById(R.id.item_write_content_tx)).setText(style[1]);
        ImageLoader.getInstance().displayImage(style[2], (ImageView) row.findViewById(R.id.item_write_img));
    }
}
