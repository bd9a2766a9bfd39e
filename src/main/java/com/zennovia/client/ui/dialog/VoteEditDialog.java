/*
 * Dialog for editing vote options in two tabs, text options and image options, each page holding a
 * LinearListView bound to its own list of Vote objects. The constructor inflates the layout,
 * builds the tabs, seeds two blank text options, inflates both pages and wires the listeners. The
 * image list is seeded lazily the first time its page is selected. The add link appends one blank
 * option to the selected tab's list, up to eight, and the complete button validates that list and
 * hands it to the CompleteVote listener. A small indicator image moves under the tabs as the pager
 * scrolls.
 */
package com.zennovia.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.zennovia.client.R;
import com.zennovia.client.adapter.VoteEditAdapter;
import com.zennovia.client.model.Vote;
import com.zennovia.client.model.VoteDetail;
import com.zennovia.client.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class VoteEditDialog extends Dialog implements ViewPager.OnPageChangeListener,View.OnClickListener{

    private TabLayout mTabLayout;
    private Button mComplete;
    private TextView mAddTextVoteTextView;
    private TextView mAddImgVoteTextView;
    private ViewPager mViewPager;
    private List<String> mTitles;
    private VotePagerAdapter mVotePagerAdapter;
    private List<View> mViews;
    private ImageView mIndicatorImageView;
    private ViewGroup.MarginLayoutParams mLayoutParams;

    /**
     * True until the first window-focus callback, when the views have been laid out and their
     * widths can be read.
     */
    private boolean mIsFirst = true;
    private int mViewPagerWidth;
    private int mIndicatorWidth;

    private VoteEditAdapter mTextAdapter;
    private VoteEditAdapter mImgAdapter;

    private List<Vote> mImgVotes;
    private List<Vote> mTextVotes;

    /**
     * Last computed left margin of the tab indicator.
     */
    private int mMove;

    private Context mContext;

    private CompleteVote mCompleteVote;

    /**
     * Receives the validated option list of the currently selected tab when the user taps
     * complete.
     */
    public static interface CompleteVote {
        void onCompleted(List<Vote> votes);
    }

    /**
     * Must be set before the user taps complete, since the complete handler calls the listener
     * directly.
     */
    public void setCompleteVote(CompleteVote completeVote) {
        mCompleteVote = completeVote;
    }

    public VoteEditDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        setContentView(R.layout.dialog_edit_vote);
        setCanceledOnTouchOutside(true);
        findViewById();
        setListener();
    }

    /**
     * initTitles adds the tabs first so that tab 0 is selected when initVotes seeds the text list,
     * which the text adapter is then built over.
     */
    private void findViewById(){
        mTabLayout = (TabLayout) findViewById(R.id.edit_vote_tabs);
        mComplete = (Button) findViewById(R.id.edit_vote_complete);
        mViewPager = (ViewPager) findViewById(R.id.edit_vote_viewpager);
        mIndicatorImageView = (ImageView) findViewById(R.id.vote_tab_indicator);
        mLayoutParams = (ViewGroup.MarginLayoutParams) mIndicatorImageView.getLayoutParams();

        mImgVotes = new ArrayList<Vote>();
        mTextVotes = new ArrayList<Vote>();

        initTitles();
        initVoteViews();

        mVotePagerAdapter = new VotePagerAdapter();
        mViewPager.setAdapter(mVotePagerAdapter);
        // setupWithViewPager rebuilds the tabs from the adapter's page titles and keeps tab
        // selection in step with the pager.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabsFromPagerAdapter(mVotePagerAdapter);
    }

    private void initTitles(){
        mTitles = new ArrayList<>();
        mTitles.add("文字投票");
        mTitles.add("图片投票");
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitles.get(0)));
        mTabLayout.addTab(mTabLayout.newTab().setText(mTitles.get(1)));

        // Seeds two blank options, both with item number 1, into the selected tab's list, which is
        // the text tab at this point.
        initVotes(1, 2);
    }

    private void initVoteViews(){
        mViews = new ArrayList<>();
        View view0 = LayoutInflater.from(mContext).inflate(R.layout.view_dialog_vote,null);
        LinearListView linearListView = (LinearListView) view0.findViewById(R.id.view_dialog_vote);
        mAddTextVoteTextView = (TextView) view0.findViewById(R.id.vote_add_text);
        mTextAdapter = new VoteEditAdapter(mContext, false, mTextVotes);
        linearListView.setAdapter(mTextAdapter);
        mViews.add(view0);

        View view1 = LayoutInflater.from(mContext).inflate(R.layout.view_dialog_vote,null);
        mAddImgVoteTextView = (TextView) view1.findViewById(R.id.vote_add_text);
        LinearListView linearListView1 = (LinearListView) view1.findViewById(R.id.view_dialog_vote);
        mImgAdapter = new VoteEditAdapter(mContext, true, mImgVotes);
        linearListView1.setAdapter(mImgAdapter);
        mViews.add(view1);
    }

    /**
     * Appends count blank options, all carrying the same item number, to the text or image list
     * according to the selected tab. With no tab selected, nothing is added.
     */
    private void initVotes(int item, int count) {
        for (int i=0; i<count; i++) {
            Vote vote = new Vote();
            VoteDetail detail = new VoteDetail();
            detail.setContent("");
            detail.setImgurl("");
            vote.setDetail(detail);
            vote.setItem(item);
            if (mTabLayout.getSelectedTabPosition() == 0) {
                mTextVotes.add(vote);
            } else if (mTabLayout.getSelectedTabPosition() == 1) {
                mImgVotes.add(vote);
            }
        }
    }

    private void setListener() {
        mComplete.setOnClickListener(this);
        mAddTextVoteTextView.setOnClickListener(this);
        mAddImgVoteTextView.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_vote_complete:
                // Only the visible tab's list is validated and returned; the other tab's options
                // are ignored.
                List<Vote> votes;
                if (mTabLayout.getSelectedTabPosition() == 0) {
                    votes = mTextVotes;
                } else {
                    votes = mImgVotes;
                }
                boolean isEepty = false;
                boolean lengthMoreThan15 = false;
                boolean hasNoImg = false;
                for (int i=0; i<votes.size(); i++) {
                    String content;
                    // In the text tab an option counts as filled when it has text, and in the
                    // image tab when it has an image URL.
                    if (mTabLayout.getSelectedTabPosition() == 0) {
                        content = votes.get(i).getDetail().getContent();
                    } else {
                        content = votes.get(i).getDetail().getImgurl();
                    }
                    if (content.length() > 0) {
                        // The 15-character limit is checked on the option's text in both tabs, so
                        // an image option's text is limited too.
                        if (votes.get(i).getDetail().getContent().length() > 15) {
                            lengthMoreThan15 = true;
                        }
                    } else {
                        if (mTabLayout.getSelectedTabPosition() == 1) {
                            hasNoImg = true;
                        }
                        if (mTabLayout.getSelectedTabPosition() == 0 && votes.get(i).getDetail().getContent().length() <= 0) {
                            isEepty = true;
                        }
                    }
                }
                // Problems are reported one at a time in this order: empty text, missing image,
                // text over 15 characters.
                if (isEepty) {
                    ToastUtils.show(mContext, "你有选项未填哟~");
                } else if (hasNoImg) {
                    ToastUtils.show(mContext, "你有选项没有添加图片哟~");
                } else if (lengthMoreThan15){
                    ToastUtils.show(mContext, "选项文字不能多于15字哟~");
                } else {
                    // The dialog is not dismissed here, and the listener receives the dialog's own
                    // list object.
                    mCompleteVote.onCompleted(votes);
                }
                break;
            case R.id.vote_add_text:
                if (mTabLayout.getSelectedTabPosition() == 0) {
                    // The new option is numbered one past the current count; for example, with 3
                    // text options it gets item 4.
                    initVotes(mTextVotes.size() + 1, 1);
                    // After the eighth option the add link is hidden, which caps each tab at eight
                    // options.
                    if (mTextVotes.size() == 8) {
                        mAddTextVoteTextView.setVisibility(View.GONE);
                    }
                    mTextAdapter.notifyDataSetChanged();
                } else if (mTabLayout.getSelectedTabPosition() == 1) {
                    initVotes(mImgVotes.size() + 1, 1);
                    if (mImgVotes.size() == 8) {
                        mAddImgVoteTextView.setVisibility(View.GONE);
                    }
                    mImgAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mIsFirst) {
            mIsFirst = !mIsFirst;
            // Widths are zero before layout, so they are captured on the first focus change. The
            // page margin is included so the width matches one pager step.
            mViewPagerWidth = mViewPager.getWidth() + mViewPager.getPageMargin();
            mIndicatorWidth = mIndicatorImageView.getWidth();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // At offset 0 the pager is settled and the margin is left as it was.
        if (positionOffset!=0) {
            // Move the tab indicator along with the page scroll
            int bei = 4;
            // Worked example: with a pager width of 800 and an indicator width of 40, position 0
            // at offset 0.5 gives start 200 and a margin of 200 + 200 - 20 = 380.
            int start = (mViewPagerWidth / bei) * (position + 1);
            mMove = (int) (start + (mViewPagerWidth * positionOffset) / 2 - mIndicatorWidth / 2);
            mLayoutParams.leftMargin = mMove;
            mIndicatorImageView.setLayoutParams(mLayoutParams);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Seeds the image list with two blank options the first time its page is shown. By then
        // the tab layout's own page listener, added earlier by setupWithViewPager, has selected
        // tab 1, so initVotes fills the image list.
        if (position == 1 && mImgVotes.size() == 0) {
            initVotes(1, 2);
            mImgAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Serves the two pre-inflated views instead of creating pages, so each view is its own key
     * object.
     */
    public class VotePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViews.get(position));
            super.destroyItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Attaches the cached view and returns it as the key that isViewFromObject compares by
            // identity.
            container.addView(mViews.get(position));
            return mViews.get(position);
        }
    }
}
