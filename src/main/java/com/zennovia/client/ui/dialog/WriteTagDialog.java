/*
 * Lists tags with their descriptions and reports the tapped tag to a listener before closing. The
 * constructor picks either the built-in lists or the caller's arrays and hands them to the
 * adapter. The click handler then reads the tapped tag back from that same array by row position.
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

public class WriteTagDialog extends Dialog implements AdapterView.OnItemClickListener{
    private Context context;
    private ListView listView;
    /**
     * Default tags, paired by index with desc below; both arrays have 15 entries.
     */
    private String[] tags = new String[]{"早安故事", "晚安故事", "奇妙物语", "生活范", "在路上", "浮世汇", "破万卷", "审片室", "诗", "角儿", "读心术", "片刻Talk", "视觉系", "片刻趴", "其他"};
    private String[] desc = new String[]{"小说与非虚构", "情感治愈随笔", "1-7分钟的惊奇故事", "有关生活的纪实散文", "游记", "社会现象，职场指南，生活观，历史", "名家经典短篇，书评与摘抄", "影评", "出神入化的回车键", "真实人物传记", "心理学", "人物访谈", "组图", "线下活动", "无法归类"};
    private WriteTagSelectListener selectListener;

    private TagDialogAdapter adapter;
    private TextView textView;

    private int type;

    public WriteTagDialog(Context context, int theme,int type, String[] tags, String[] desc, TextView textView) {
        super(context, theme);
        this.context = context;
        this.textView = textView;
        this.type = type;
        setContentView(R.layout.dialog_write_tag);
        // The caller's arrays replace the defaults only when type is 1; for any other type the
        // tags and desc arguments are ignored.
        if (type == 1) {
            this.tags = tags;
            this.desc = desc;
        }
        adapter = new TagDialogAdapter(this.tags, this.desc, context, type);
        setCanceledOnTouchOutside(true);
        initView();
        setListener();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.dialog_write_tag_list);
        listView.setAdapter(adapter);
    }

    private void setListener() {
        listView.setOnItemClickListener(this);
    }

    public void setSelectListener(WriteTagSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (selectListener != null) {
            // Row index i maps straight into tags, so the adapter has to show its rows in the same
            // order as this array.
            selectListener.onSelect(tags[i]);
        }
        // Closes whether or not a listener was set.
        dismiss();
    }

    public interface WriteTagSelectListener {
        void onSelect(String tag);
    }
}
