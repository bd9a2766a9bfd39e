/*
 * Edits the options of a vote being written, either as image options or as text options, in a list
 * where each row has an input, a remove button and, for image options, a picture. Typing writes
 * back into the Vote at the row's position through IndexTextWatcher, and the remove button shrinks
 * or clears the list. Tapping a picture records the position on the host activity and opens its
 * image picker; success later stores an image url on an option. Only one of the two lists is ever
 * set, chosen by the isImg flag.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zennovia.client.R;
import com.zennovia.client.model.Vote;
import com.zennovia.client.ui.activity.WriteActivity;

import java.util.List;

public class VoteEditAdapter extends BaseAdapter implements WriteActivity.CompletedVoteImage {

    private Context mContext;
    private boolean mIsImg;
    private List<Vote> mImgVotes;
    private List<Vote> mTextVotes;

    /**
     * The context must be a WriteActivity or the cast throws ClassCastException; the activity is
     * given this adapter as its image-completion callback.
     */
    public VoteEditAdapter(Context context, boolean isImg, List<Vote> votes) {
        this.mIsImg = isImg;
        this.mContext = context;
        ((WriteActivity) mContext).setCompletedVoteImage(this);

        // The list is held as given and is edited in place by the row controls.
        if (mIsImg) {
            this.mImgVotes = votes;
        } else {
            this.mTextVotes = votes;
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        int size = 0;
        if (mIsImg) {
            if (mImgVotes != null) {
                size = mImgVotes.size();
            }
        } else {
            if (mTextVotes != null) {
                size = mTextVotes.size();
            }
        }
        return size;
    }

    @Override
    public Object getItem(int i) {

        return mIsImg ? mImgVotes.get(i) : mTextVotes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup viewGroup) {
        VoteItemHolder holder;
        if (convertView == null) {
            holder = new VoteItemHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_dialog_vote_item, viewGroup, false);
            holder.point = (ImageView) convertView.findViewById(R.id.vote_item_point);
            holder.addImg = (ImageView) convertView.findViewById(R.id.vote_item_add_img);
            holder.edit = (EditText) convertView.findViewById(R.id.vote_item_edit);
            holder.closeButton = convertView.findViewById(R.id.vote_item_close);
            convertView.setTag(holder);
            // The edit's tag holds the position its row shows now. The watcher is added once per
            // inflated row and reads this tag on every change, so re-tagging a recycled row below
            // redirects its writes to the new position.
            holder.edit.setTag(pos);
            holder.edit.addTextChangedListener(new IndexTextWatcher(holder.edit));
        } else {
            holder = (VoteItemHolder) convertView.getTag();
            holder.edit.setTag(pos);
        }

        if (mIsImg) {
            holder.addImg.setVisibility(View.VISIBLE);
            holder.point.setVisibility(View.GONE);
            String url = mImgVotes.get(pos).getDetail().getImgurl();
            if (!TextUtils.isEmpty(url)) {
                // Load failures are caught and printed so the rest of the row still binds.
                try {
                    Glide.with(mContext).load(url).into(holder.addImg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A reused row drops the picture of the option it showed before.
                Glide.clear(holder.addImg);
            }
            // The picker's click listener is rebound on each bind so it records this row's current
            // position.
            addImg(holder.addImg, pos);

        } else {
            holder.addImg.setVisibility(View.GONE);
            holder.point.setVisibility(View.VISIBLE);
        }

        String content = mIsImg ? mImgVotes.get(pos).getDetail().getContent() : mTextVotes.get(pos).getDetail().getContent();
        // setText fires the row's watcher, which writes the same text back into the vote at the
        // tagged position. An empty option gets a numbered hint, e.g. position 2 shows the numeral
        // for three.
        if (TextUtils.isEmpty(content)) {
            holder.edit.setText("");
            holder.edit.setHint("选项" + getNumberText(pos));
        } else {
            holder.edit.setText(content);
        }

        closeOrClearItem(pos, holder.closeButton);


        return convertView;
    }

    private void addImg(View imageView, final int position) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WriteActivity) mContext).voteImageIndex = position;
                ((WriteActivity) mContext).imagePickDialog.show();
            }
        });
    }


    /**
     * At two or fewer options the click empties the option instead of removing it, so this control
     * never leaves fewer than two rows. With three text options, closing position 1 removes it;
     * closing either of the remaining two then only clears its text.
     */
    private void closeOrClearItem(final int position, View closeImg) {
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mIsImg) {
                    if (mImgVotes.size() <= 2) {
                        mImgVotes.get(position).getDetail().setContent("");
                        mImgVotes.get(position).getDetail().setImgurl("");
                    } else {
                        mImgVotes.remove(position);
                    }
                } else {
                    if (mTextVotes.size() <= 2) {
                        mTextVotes.get(position).getDetail().setContent("");
                    } else {
                        mTextVotes.remove(position);
                    }
                }
                notifyDataSetChanged();
            }
        });
    }




    /**
     * Maps positions 0 to 7 to the Chinese numerals one to eight for the hint; any other position
     * returns null.
     */
    private String getNumberText(int pos) {
        String index = null;
        switch (pos) {
            case 0:
                index = "一";
                break;
            case 1:
                index = "二";
                break;
            case 2:
                index = "三";
                break;
            case 3:
                index = "四";
                break;
            case 4:
                index = "五";
                break;
            case 5:
                index = "六";
                break;
            case 6:
                index = "七";
                break;
            case 7:
                index = "八";
                break;
        }
        return index;
    }

    /**
     * Called through the CompletedVoteImage interface registered in the constructor. Stores the
     * url on the image option at index, numbers it index + 1 (position 0 becomes item 1) and
     * redraws; index must lie inside mImgVotes.
     */
    @Override
    public void success(String url, int index) {
        mImgVotes.get(index).getDetail().setImgurl(url);
        mImgVotes.get(index).setItem(index + 1);
        notifyDataSetChanged();
    }

    /**
     * 内部类，将输入内容写回对应编号的选项
     */
    public class IndexTextWatcher implements TextWatcher {

        /**
         * Overwritten from the view tag before each write, so it follows the position the row
         * currently shows.
         */
        private int index;//当前的编号
        private View view;

        public IndexTextWatcher(View view) {
            this.view = view;
            index = Integer.parseInt(String.valueOf(view.getTag()));
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The tag is re-read because the row may have been recycled for another position since
            // the watcher was created. Text options are numbered here, while image options are
            // numbered in success.
            index = Integer.parseInt(String.valueOf(view.getTag()));
            if (mIsImg) {
                mImgVotes.get(index).getDetail().setContent(editable.toString());
            } else {
                mTextVotes.get(index).getDetail().setContent(editable.toString());
                mTextVotes.get(index).setItem(index + 1);
            }

        }
    }

    /**
     * Caches the row's views in the convertView tag so recycled rows skip findViewById.
     */
    public class VoteItemHolder {
        private ImageView point;
        private ImageView addImg;
        private EditText edit;
        private View closeButton;
    }


}
