/*
 * Lists saved drafts, each row showing a title, a description and a date. Each row's edit icon
 * opens WriteActivity with the draft's id and the type value 4. The delete icon asks for
 * confirmation and then deletes the draft through DraftDbManager. The row is removed from the list
 * and the view redrawn only when exactly one database row was deleted.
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

import com.zennovia.client.R;
import com.zennovia.client.db.DraftDbManager;
import com.zennovia.client.model.DraftInfo;
import com.zennovia.client.ui.activity.WriteActivity;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.ToastUtils;

import java.util.List;

public class DraftAdapter extends BaseAdapter {
    private static final String TAG = GraphicAdapter.class.getName();
    private Context context;
    private LayoutInflater inflater;
    private List<DraftInfo> data;
    private DraftDbManager draftManager;

    public DraftAdapter(Context context, List<DraftInfo> data, DraftDbManager draftManager) {
        this.context = context;
        this.data = data;
        this.draftManager = draftManager;

        inflater = LayoutInflater.from(context);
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Listeners are reattached on every bind, so a recycled row's icons always act on the
        // draft now shown in it.
        DraftViewHolder holder;
        if (convertView == null) {
            holder = new DraftViewHolder();
            convertView = inflater.inflate(R.layout.adapter_draft, null);

            holder.titleText = (TextView) convertView.findViewById(R.id.adapter_draft_title_tx);
            holder.descText = (TextView) convertView.findViewById(R.id.adapter_draft_desc_tx);
            holder.dateText = (TextView) convertView.findViewById(R.id.adapter_draft_date_tx);

            holder.deleteImage = (ImageView) convertView.findViewById(R.id.adapter_draft_delete_img);
            holder.editImage = (ImageView) convertView.findViewById(R.id.adapter_draft_edit_img);

            convertView.setTag(holder);
        } else {
            holder = (DraftViewHolder) convertView.getTag();
        }

        final DraftInfo draft = data.get(position);
        holder.titleText.setText(draft.getTitle());
        holder.descText.setText(draft.getDesc());
        holder.dateText.setText(draft.getDateString());

        deleteDraft(holder.deleteImage, draft);
        editDraft(holder.editImage, draft);

        return convertView;
    }

    private class DraftViewHolder {
        private TextView titleText;
        private TextView descText;
        private TextView dateText;

        private ImageView deleteImage;
        private ImageView editImage;
    }

    private void editDraft(View view, final DraftInfo draft) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;

                intent = new Intent(context, WriteActivity.class);
                intent.putExtra("extra_draft_id", draft.getId());
                intent.putExtra("extra_type", 4);
                context.startActivity(intent);
            }
        });
    }

    private void deleteDraft(View view, final DraftInfo draft) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(draft);
            }
        });
    }

    private void showDeleteDialog(final DraftInfo draft) {
        DialogUtil.showConfirmDialog(context, "您确定要删除这篇草稿么?", new DialogUtil.ConfirmListener() {
            @Override
            public void sure() {
                // Example: a result of 1 removes the row and shows the success toast. A result of
                // 0, or more than 1, leaves the list unchanged and shows the failure toast.
                int count = draftManager.delete(draft);
                if (count == 1) {
                    ToastUtils.showToast(context, "操作成功");
                    // Removal uses equals on the list passed to the constructor, so the caller's
                    // list shrinks as well.
                    data.remove(draft);
                    notifyDataSetChanged();
                } else {
                    ToastUtils.showToast(context, "操作失败");
                }
            }

            @Override
            public void cancel() {

            }
        });
    }
}
