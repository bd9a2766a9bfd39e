/*
 * Backs a fixed five-row RecyclerView list: the first four rows show a fixed label and the fixed
 * count "10", and the fifth shows a highlighted label with a divider and the number passed to
 * setSelectCount. Each row's click opens a dialog fragment through the host's support fragment
 * manager. Rows 0 to 3 open SelectContentUtil with their row index, and row 4 opens
 * SelectedContentUtil. The context passed in must be a SelectContentActivity, because the click
 * handler casts it to reach the fragment manager.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennovia.client.R;
import com.zennovia.client.ui.activity.SelectContentActivity;
import com.zennovia.client.utils.SelectContentUtil;
import com.zennovia.client.utils.SelectedContentUtil;

public class SelectContentAdapter extends RecyclerView.Adapter<SelectContentAdapter.SelectContentViewHolder> {

    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * Number shown in the last row. It is 0 until setSelectCount is called and is read only while
     * binding position 4.
     */
    private int count;

    public SelectContentAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Only stores the value. The last row shows it after that row is bound again, for example
     * after notifyItemChanged(4) or notifyDataSetChanged().
     */
    public void setSelectCount(int count) {
        this.count = count;
    }

    @Override
    public SelectContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.adapter_select_content, parent, false);
        return new SelectContentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SelectContentViewHolder holder, int position) {
        // Colours and the divider are reset before the switch because holders are recycled.
        // Without this, a holder that last showed row 4 would keep the green text and the visible
        // divider in any other row.
        holder.nameTextView.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        holder.countTextView.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        holder.diverView.setVisibility(View.GONE);
        // Backgrounds alternate by parity: positions 0, 2 and 4 get one shade, and 1 and 3 get the
        // other.
        if (position % 2 == 0) {
            holder.rootView.setBackgroundResource(R.color.color_fbfbfb);
        } else {
            holder.rootView.setBackgroundResource(R.color.color_f1f1f1);
        }
        // Every case re-attaches the click listener with its own position, so a recycled holder
        // never keeps the previous row's target. Only positions 0 to 4 reach here because
        // getItemCount returns 5.
        switch (position) {
            case 0:
                holder.nameTextView.setText("Ting");
                goToContent(holder.rootView, position);
                holder.countTextView.setText("10");
                break;
            case 1:
                holder.nameTextView.setText("文章");
                goToContent(holder.rootView, position);
                holder.countTextView.setText("10");
                break;
            case 2:
                holder.nameTextView.setText("碎片");
                goToContent(holder.rootView, position);
                holder.countTextView.setText("10");
                break;
            case 3:
                holder.nameTextView.setText("音乐");
                goToContent(holder.rootView, position);
                holder.countTextView.setText("10");
                break;
            case 4:
                goToContent(holder.rootView, position);
                holder.diverView.setVisibility(View.VISIBLE);
                holder.nameTextView.setTextColor(mContext.getResources().getColor(R.color.color_57ad68));
                holder.countTextView.setTextColor(mContext.getResources().getColor(R.color.color_57ad68));
                holder.nameTextView.setText("已选内容");
                // The int is turned into text first, because TextView.setText(int) would treat the
                // number as a string resource id.
                holder.countTextView.setText(count + "");
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Must stay in step with the switch in onBindViewHolder, which handles exactly positions 0
        // to 4.
        return 5;
    }

    public class SelectContentViewHolder extends RecyclerView.ViewHolder {

        public View rootView;

        /**
         * Divider view, made visible only for the last row.
         */
        public View diverView;

        public TextView nameTextView;

        public TextView countTextView;

        public SelectContentViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.adapter_select_content_root_view);
            nameTextView = (TextView) itemView.findViewById(R.id.adapter_select_content_name_tx);
            diverView = itemView.findViewById(R.id.adapter_select_content_diver_view);
            countTextView = (TextView) itemView.findViewById(R.id.adapter_select_content_count_tx);
        }
    }

    /**
     * The listener captures the row index. Indices below 4 pass it to SelectContentUtil, and 4
     * opens SelectedContentUtil instead. If mContext is not a SelectContentActivity, the cast
     * throws ClassCastException at click time, not at bind time.
     */
    private void goToContent(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position < 4) {
                    SelectContentUtil dialog = new SelectContentUtil(position);
                    dialog.show(((SelectContentActivity) mContext).getSupportFragmentManager(), "SelectContentUtil");
                } else {
                    SelectedContentUtil dialog = new SelectedContentUtil();
                    dialog.show(((SelectContentActivity) mContext).getSupportFragmentManager(), "selectedContentUtil");
                }
            }
        });
    }

}
