/*
 * Shows one ListView row per product standard, taken from the keys of the product's models map.
 * Each row has a single-select tag flow whose options are that standard's names, ordered by their
 * integer values. mSelectedPosition maps a row index to the chosen value. Once every row has a
 * choice, the values are joined in row order with "-" into a model id and passed to
 * SelectedListen.selected, and clearing a choice calls unSelected. setSelectedModelId presets the
 * choices by splitting such an id, and the listener must be set before rows are drawn because it
 * is called without a null check.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennovia.client.R;
import com.zennovia.client.model.ProductDetailInfo;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class SelectStandardAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Row titles in the iteration order of the models map keys. A row's index here is also its key
     * in mSelectedPosition and its segment index in a model id.
     */
    private List<String> mStandards;

    private ProductDetailInfo mProductDetailInfo;

    private LayoutInflater mInflate;

    /**
     * Maps row position to the value chosen in that row. A row is absent until something in it is
     * chosen or preset through setSelectedModelId.
     */
    private Map<Integer, Integer> mSelectedPosition;

    /**
     * Called from getView and from tag clicks with no null check, so it must be set before the
     * list shows any row.
     */
    private SelectedListen mSelectedListen;

    /**
     * When non-empty, every getView call reports this id to the listener again.
     */
    private String modelId;

    public void setSelectedListen(SelectedListen listen) {
        mSelectedListen = listen;
    }

    /**
     * Segment i of the id becomes the value for row i; for example, "3-7" stores {0:3, 1:7}. A
     * segment that is not an integer makes parseInt throw NumberFormatException. The adapter is
     * not notified here, so rows already on screen show the preset only after they are redrawn.
     */
    public void setSelectedModelId(String id) {
        modelId = id;
        if (!TextUtils.isEmpty(modelId)) {
            ArrayList<LinkedHashSet<Integer>> modelPos = getModelPos();
            for (int i = 0; i < modelPos.size(); i++) {
                // Each set holds exactly one value, so iterator().next() reads that value.
                mSelectedPosition.put(i, modelPos.get(i).iterator().next());
            }
        }
    }

    public SelectStandardAdapter(Context context, ProductDetailInfo detailInfo) {
        mContext = context;
        mProductDetailInfo = detailInfo;
        // Copies the keys so that row positions are fixed by the map's iteration order at
        // construction time.
        mStandards = new ArrayList<>(mProductDetailInfo.getModels().keySet());
        mInflate = LayoutInflater.from(mContext);
        mSelectedPosition = new HashMap<>();
    }

    @Override
    public int getCount() {
        return mStandards.size();
    }

    @Override
    public Object getItem(int position) {
        return mStandards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflate.inflate(R.layout.adapter_select_standard, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Limits each row to at most one chosen tag.
        holder.mFlowLayout.setMaxSelectCount(1);
        holder.mNameTextView.setText(mStandards.get(position));
        // Option name to integer value for this row's standard.
        final LinkedHashMap<String, Integer> map = mProductDetailInfo.getModels().get(mStandards.get(position));
        final List<String> tags = new ArrayList<>();
        List<Map.Entry<String, Integer>> entryList = new ArrayList<>(map.entrySet());
        // Sorts the options by value in ascending order, so tag index i is the i-th smallest
        // value; for example, {"L":2, "S":0, "M":1} yields the tags S, M, L. A null value would
        // make compareTo throw.
        Collections.sort(entryList, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
                return o1.getValue().compareTo(o2.getValue());
            }
        });
        for (int i = 0; i < entryList.size(); i++) {
            tags.add(entryList.get(i).getKey());
        }
        final ViewHolder finalHolder = holder;
        TagAdapter<String> mTagAdapter = new TagAdapter<String>(tags) {
            @Override
            public View getView(FlowLayout parent, int position, String standard) {
                TextView view = (TextView) mInflate.inflate(R.layout.textview_product_standard, finalHolder.mFlowLayout, false);
                view.setText(standard);
                return view;
            }
        };
        holder.mFlowLayout.setAdapter(mTagAdapter);
        // Marks the tag whose value equals the stored choice for this row. If the row has no
        // entry, get returns null, equals is false for every tag, and nothing is marked.
        for (int i = 0; i < tags.size(); i++) {
            if (map.get(tags.get(i)).equals(mSelectedPosition.get(position))) {
                mTagAdapter.setSelectedList(Collections.singleton(i));
            }
        }
        // Reports the preset id on every row draw, so the listener may receive the same id many
        // times.
        if (!TextUtils.isEmpty(modelId)) {
            mSelectedListen.selected(modelId);
        }
        holder.mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View views, int pos, FlowLayout parent) {
                // Tapping the tag that already holds the stored value clears this row's entry.
                // That makes the full-selection count drop, so the listener is told with
                // unSelected.
                if (map.get(tags.get(pos)).equals(mSelectedPosition.get(position))) {
                    // 本条目已经被设置为选中，则需要取消
                    mSelectedPosition.remove(position);
                    mSelectedListen.unSelected();
                } else {
                    mSelectedPosition.put(position, map.get(tags.get(pos)));
                    // The id is built only when every row has a choice. The loop reads keys 0 to
                    // size-1, which works because the keys are row positions and size equals the
                    // row count at this point. For example, rows holding 2 and 5 give "2-5-",
                    // which is trimmed to "2-5".
                    if (mSelectedPosition.size() == mStandards.size()) {
                        String modelId = "";
                        for (int i = 0; i < mSelectedPosition.size(); i++) {
                            modelId += mSelectedPosition.get(i) + "-";
                        }
                        // Drops the trailing "-" that the loop appends after the last value.
                        mSelectedListen.selected(modelId.substring(0, modelId.length() - 1));
                    }
                }
                return true;
            }
        });
        return convertView;
    }

    /**
     * Splits modelId on "-" into one single-element set per segment, in order. It needs a non-null
     * modelId, and its caller checks that the id is non-empty first.
     */
    private ArrayList<LinkedHashSet<Integer>> getModelPos() {
        String[] modelPos = modelId.split("-");
        ArrayList<LinkedHashSet<Integer>> list = new ArrayList<>();
        for (int i = 0; i < modelPos.length; i++) {
            LinkedHashSet<Integer> set = new LinkedHashSet<>();
            set.add(Integer.parseInt(modelPos[i]));
            list.add(set);
        }
        return list;
    }

    /**
     * The fields are filled by the generated binder when ButterKnife.bind runs in the constructor.
     */
    static class ViewHolder {

        @BindView(R.id.adapter_select_standard_name_textView)
        TextView mNameTextView;

        @BindView(R.id.adapter_select_standard_flow_layout)
        TagFlowLayout mFlowLayout;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

    /**
     * Receives the full model id when every row has a choice, and unSelected when a chosen tag is
     * tapped again.
     */
    public interface SelectedListen {
        public void selected(String modelId);

        public void unSelected();
    }

}
