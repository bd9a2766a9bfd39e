/*
 * Shows one checkbox row per EssaysContentInfo in a RecyclerView. Tapping a row toggles that
 * item's select flag and its checkbox, and adds the item to selectList or removes it. Callers read
 * the checked items through getSelectList.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.zennovia.client.R;
import com.zennovia.client.model.EssaysContentInfo;

import java.util.ArrayList;

public class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ContentViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;

    private ArrayList<EssaysContentInfo> list;

    /**
     * Items the user has checked, in the order they were tapped. It starts empty and is replaced
     * in full by setSelectList.
     */
    private ArrayList<EssaysContentInfo> selectList;

    public ContentAdapter(Context mContext, ArrayList<EssaysContentInfo> list) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        this.list = list;
        selectList = new ArrayList<>();
    }

    @Override
    public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContentViewHolder(mInflater.inflate(R.layout.adapter_content, parent, false));
    }

    @Override
    public void onBindViewHolder(final ContentViewHolder holder, final int position) {
        // The checkbox is always set from the model's flag, because recycled holders still carry
        // the previous item's check state.
        if (list.get(position).isSelect()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        setClickEvent(holder, position);
    }

    private void setClickEvent(final ContentViewHolder holder, final int position) {
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time. The bounds check skips the tap if
                // the list has shrunk since then.
                if (position < list.size()) {
                    if (list.get(position).isSelect()) {
                        holder.checkBox.setChecked(false);
                        list.get(position).setSelect(false);
                        // Removal uses equals, so an equal item elsewhere in selectList may be
                        // removed instead.
                        selectList.remove(list.get(position));
                    } else {
                        holder.checkBox.setChecked(true);
                        list.get(position).setSelect(true);
                        selectList.add(list.get(position));
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public CheckBox checkBox;

        public ContentViewHolder(View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.adapter_content_root_view);
            checkBox = (CheckBox) itemView.findViewById(R.id.adapter_content_check_box);
        }
    }

    /**
     * Returns the adapter's own list, not a copy, so later taps change what the caller holds.
     */
    public ArrayList<EssaysContentInfo> getSelectList() {
        return selectList;
    }

    public void setSelectList(ArrayList<EssaysContentInfo> selectList) {
        this.selectList = selectList;
    }
}
