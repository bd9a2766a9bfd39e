/*
 * Shows the options of a vote in one of two states. Before voting, each row shows a circle icon,
 * and setCurrentPosition toggles which single row is highlighted. After voting, each row shows its
 * share of the total as a percentage and as a bar sized from the screen width. The most-voted
 * option and the user's own vote get distinct background colors. Totals are computed once in the
 * constructor, so in the voted state the counts must already be in the list when the adapter is
 * built.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennovia.client.R;
import com.zennovia.client.model.Vote;
import com.zennovia.client.utils.DensityUtil;

import java.util.List;

public class VoteListAdapter extends BaseAdapter {

    private Context mContext;
    private List<Vote> mVotes;
    private boolean mIsImg;
    /**
     * -1 means no option is selected.
     */
    private int currentPosition = -1;
    /**
     * Float, so the share divisions below are not integer divisions.
     */
    private float countSum;
    private boolean mIsVoted;
    private int votedIndex = -1;
    /**
     * Stays -1 when every count is zero, since only a count above the running maximum sets it.
     */
    private int mostCountPosition = -1;

    public VoteListAdapter(Context context, boolean isImg, boolean isVoted, List<Vote> votes) {
        this.mIsImg = isImg;
        this.mIsVoted = isVoted;
        this.mContext = context;
        this.mVotes = votes;

        // Totals are only needed for the voted display; countSum is never reset, so getCountSum
        // runs once.
        if (mIsVoted) {
            getCountSum();
        }
    }

    public void setVotedIndex(int votedIndex) {
        this.votedIndex = votedIndex;
    }

    @Override
    public int getCount() {
        return mVotes == null ? 0 : mVotes.size();
    }

    @Override
    public Object getItem(int position) {
        return mVotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sums all counts and records the first position holding the strictly largest count: counts 3,
     * 5, 5 give a sum of 13 and position 1.
     */
    private void getCountSum() {
        int countTmp = 0;
        for (int i = 0; i < mVotes.size(); i++) {
            countSum = countSum + mVotes.get(i).getCount();
            if (mVotes.get(i).getCount() > countTmp) {
                countTmp = mVotes.get(i).getCount();
                mostCountPosition = i;
            }
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VoteListViewHolder holder;
        if (convertView == null) {
            holder = new VoteListViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_vote_list, parent, false);
            holder.point = (ImageView) convertView.findViewById(R.id.vote_item_point);
            holder.addImg = (ImageView) convertView.findViewById(R.id.vote_item_add_img);
            holder.content = (TextView) convertView.findViewById(R.id.vote_item_content);
            holder.countText = (TextView) convertView.findViewById(R.id.vote_after_item_count);
            holder.countView = convertView.findViewById(R.id.vote_after_item_count_view);
            // The layout's original background and bar width are saved once per inflated row, so a
            // recycled row can be returned to them before new values are applied.
            Drawable countBg = holder.countView.getBackground();
            holder.countBgState = countBg == null ? null : countBg.getConstantState();
            holder.countWidth = holder.countView.getLayoutParams().width;
            holder.operationIcon = (ImageView) convertView.findViewById(R.id.vote_item_vote_operal);
            convertView.setTag(holder);
        } else {
            holder = (VoteListViewHolder) convertView.getTag();
        }
        Vote vote = mVotes.get(position);
        if (mIsVoted) {
            holder.countView.setVisibility(View.VISIBLE);
            holder.countText.setVisibility(View.VISIBLE);
            // The share is truncated to a whole percent, so 1 of 3 votes shows 33%; a zero total
            // shows 0% instead of dividing.
            holder.countText.setText(countSum == 0 ? "0%" : (int) ((vote.getCount() / countSum) * 100) + "%");
            holder.operationIcon.setVisibility(View.GONE);
            // A zero count keeps the layout's width without dividing, which avoids 0/0. Otherwise the bar takes
            // its share of 70% of the screen: 2 of 4 votes on a 1080 px screen gives 378 px.
            if (vote.getCount() != 0) {
                ViewGroup.LayoutParams lp = holder.countView.getLayoutParams();
                lp.width = (int) ((vote.getCount() / countSum) * DensityUtil.getScreenWidth(mContext) * 0.7);
                holder.countView.setLayoutParams(lp);
            } else {
                ViewGroup.LayoutParams lp = holder.countView.getLayoutParams();
                lp.width = holder.countWidth;
                holder.countView.setLayoutParams(lp);
            }
            //set counts bg
            holder.countView.setBackgroundDrawable(holder.countBgState == null ? null : holder.countBgState.newDrawable());
            // The user's vote is painted after the most-voted color, so it wins when both fall on
            // the same row.
            if (mostCountPosition == position) {
                holder.countView.setBackgroundColor(mContext.getResources().getColor(R.color.color_fce4bd));
            }
            if (votedIndex == position) {
                holder.countView.setBackgroundColor(mContext.getResources().getColor(R.color.color_cae1ce));
            }
        } else {
            // Only the selected row gets the filled icon and highlighted text, and every other row
            // is reset, which keeps recycled rows correct.
            if (currentPosition == position) {
                holder.operationIcon.setImageResource(R.drawable.ic_vote_circle_after);
                holder.content.setTextColor(mContext.getResources().getColor(R.color.color_57ac68));
            } else {
                holder.operationIcon.setImageResource(R.drawable.ic_vote_circle_before);
                holder.content.setTextColor(mContext.getResources().getColor(R.color.color_666666));
            }
            holder.countView.setVisibility(View.GONE);
            holder.countText.setVisibility(View.GONE);
            holder.operationIcon.setVisibility(View.VISIBLE);
        }

        if (mIsImg) {
            holder.addImg.setVisibility(View.VISIBLE);
            holder.point.setVisibility(View.GONE);
            try {
                Glide.with(mContext).load(vote.getDetail().getImgurl()).dontAnimate().into(holder.addImg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder.addImg.setVisibility(View.GONE);
            holder.point.setVisibility(View.VISIBLE);

            // The cast needs the count view's parent to supply margin layout params. Text rows
            // shift the bar 10 dp left; mIsImg is fixed per adapter, so rows never switch between
            // the two margins.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.countView.getLayoutParams();
            lp.setMargins(DensityUtil.dp2px(mContext, -10.0F), 0, 0, 0);
            holder.countView.setLayoutParams(lp);

        }
        String content = vote.getDetail().getContent();
        holder.content.setText("" + content);
        return convertView;
    }


    /**
     * In the voted state this only records the index and does not redraw. Otherwise tapping the
     * selected row clears it and tapping another selects it: with current 2, pos 2 gives -1 and
     * pos 3 gives 3.
     */
    public void setCurrentPosition(int pos) {
        if (mIsVoted) {
            votedIndex = pos;
        } else {
            currentPosition = currentPosition == pos ? -1 : pos;
            notifyDataSetChanged();
        }

    }

    /**
     * countBgState and countWidth hold the layout's original bar background and width, used to
     * reset recycled rows.
     */
    public class VoteListViewHolder {
        private ImageView point;
        private ImageView addImg;
        private TextView content;
        private View countView;
        private TextView countText;
        private ImageView operationIcon;
        private Drawable.ConstantState countBgState;
        private int countWidth;
    }
}
