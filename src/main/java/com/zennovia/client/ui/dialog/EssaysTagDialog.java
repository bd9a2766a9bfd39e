/*
 * A list dialog for picking one tag from a fixed set of labels. The constructor builds the adapter
 * from the tags array, sets it on the list and registers this dialog as the item click listener. A
 * pick writes the chosen label into the TextView given to setTagTextView, if there is one, and
 * then closes the dialog.
 */
package com.zennovia.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennovia.client.R;
import com.zennovia.client.adapter.TagDialogAdapter;

public class EssaysTagDialog extends Dialog implements AdapterView.OnItemClickListener {
    private ListView listView;
    /**
     * onItemClick uses the clicked position to index this array, which relies on the list rows
     * matching this order one to one.
     */
    private String[] tags = new String[]{"日志", "生活", "音乐", "图片", "旅行", "连载", "故事", "影视", "TING", "文化", "设计", "其他"};
    private TagDialogAdapter adapter;
    private TextView tagTextView;

    public EssaysTagDialog(Context context, int resId) {
        super(context, resId);
        setContentView(R.layout.dialog_essays_tag);
        adapter = new TagDialogAdapter(tags, null, context, 3);

        setCanceledOnTouchOutside(true);

        initView();

        setListener();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.dialog_essays_tag_list);

        listView.setAdapter(adapter);
    }

    public void setTagTextView(TextView tagTextView) {
        this.tagTextView = tagTextView;
    }

    private void setListener() {
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // With no target view, a pick does nothing except close the dialog.
        if (tagTextView != null) {
            tagTextView.setText(tags[i]);
        }

        dismiss();
    }
}
