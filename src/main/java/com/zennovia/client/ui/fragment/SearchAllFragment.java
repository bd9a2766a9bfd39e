/*
 * Shows a combined search result for one keyword in six sections, each with a short list and a
 * "more" view that holds the section's total. A changed key from setKeyString, or progressLogic
 * once the view exists, sends one GET carrying the keyword. The reply is parsed into a
 * SearchAllInfo kept in allInfo, passed to the SearchActivity host and bound section by section in
 * setData. Tapping a section's "more" view asks the host to switch fragments by index. Replies for
 * a keyword that has since been replaced are dropped.
 */
package com.zennovia.client.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.linearlistview.LinearListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.SearchArticleAdapter;
import com.zennovia.client.adapter.SearchEssaysAdapter;
import com.zennovia.client.adapter.SearchMusicAdapter;
import com.zennovia.client.adapter.SearchTingAdapter;
import com.zennovia.client.adapter.SearchTopicAdapter;
import com.zennovia.client.adapter.SearchUserAdapter;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.SearchAllInfo;
import com.zennovia.client.ui.activity.SearchActivity;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

public class SearchAllFragment extends BaseFragment {

    private static final String TAG = SearchAllFragment.class.getSimpleName();

    /**
     * Inflated once and kept across view re-creation, so the child views found in initView and
     * their listeners stay valid.
     */
    private View rootView;
    /**
     * Becomes true when onCreateView first returns; before that, setKeyString only stores the key
     * and progressLogic sends nothing.
     */
    private boolean isPrepared;

    private LinearListView userListView;
    private LinearListView tagListView;
    private LinearListView tingListView;
    private LinearListView articleListView;
    private LinearListView topicListView;
    private LinearListView musicListView;

    private TextView userCountTextView;
    private TextView essaysCountTextView;
    private TextView tingCountTextView;
    private TextView articleCountTextView;
    private TextView topicCountTextView;
    private TextView musicCountTextView;

    private View moreUserView;
    private View moreEssaysView;
    private View moreTingView;
    private View moreArticleView;
    private View moreTopicView;
    private View moreMusicView;

    /**
     * The keyword of the latest setKeyString call; each request compares its own captured copy
     * against it to drop late replies.
     */
    private String key;
    /**
     * Latest parsed result, overwritten on each successful reply before its null check.
     */
    private SearchAllInfo allInfo;

    public void setKeyString(String key) {
        // TextUtils.equals treats two nulls as equal, so repeating the current key, or null after
        // null, sends no request. Example: setting "ab" twice fetches once.
        if (!TextUtils.equals(this.key, key)) {
            this.key = key;
            if (isPrepared) {
                getDataFromServer();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and wiring run only on the first call; later calls return the same view with
        // the lists it already shows.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_all, container, false);
            initView(rootView);
            setListener();
        }
        // A reused view may still sit in the container of an earlier call, and Android throws if a
        // view that has a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        isPrepared = true;
        return rootView;
    }

    @Override
    protected void initView(View view) {
        userListView = (LinearListView) view.findViewById(R.id.fragment_search_all_user_list);
        tagListView = (LinearListView) view.findViewById(R.id.fragment_search_all_tag_list);
        tingListView = (LinearListView) view.findViewById(R.id.fragment_search_all_ting_list);
        articleListView = (LinearListView) view.findViewById(R.id.fragment_search_all_article_list);
        topicListView = (LinearListView) view.findViewById(R.id.fragment_search_all_topic_list);
        musicListView = (LinearListView) view.findViewById(R.id.fragment_search_all_music_list);

        userCountTextView = (TextView) view.findViewById(R.id.fragment_search_all_user_count_tx);
        essaysCountTextView = (TextView) view.findViewById(R.id.fragment_search_all_essays_count_tx);
        tingCountTextView = (TextView) view.findViewById(R.id.fragment_search_all_ting_count_tx);
        articleCountTextView = (TextView) view.findViewById(R.id.fragment_search_all_article_count_tx);
        topicCountTextView = (TextView) view.findViewById(R.id.fragment_search_all_topic_count_tx);
        musicCountTextView = (TextView) view.findViewById(R.id.fragment_search_all_music_count_tx);

        moreUserView = view.findViewById(R.id.fragment_search_all_more_user_view);
        moreEssaysView = view.findViewById(R.id.fragment_search_all_more_essays_view);
        moreTingView = view.findViewById(R.id.fragment_search_all_more_ting_view);
        moreArticleView = view.findViewById(R.id.fragment_search_all_more_article_view);
        moreTopicView = view.findViewById(R.id.fragment_search_all_more_topic_view);
        moreMusicView = view.findViewById(R.id.fragment_search_all_more_music_view);
    }

    @Override
    protected void setListener() {
        // Passing this requires the fragment to be a View.OnClickListener, which BaseFragment
        // provides; all six views share the one listener, and onClickEvent tells them apart by id.
        moreUserView.setOnClickListener(this);
        moreEssaysView.setOnClickListener(this);
        moreTingView.setOnClickListener(this);
        moreArticleView.setOnClickListener(this);
        moreTopicView.setOnClickListener(this);
        moreMusicView.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        // Without an inflated view there is nothing to bind results to, so no request is sent.
        if (isPrepared) {
            getDataFromServer();
        }
    }

    @Override
    protected void onClickEvent(View view) {
        // Each "more" view hands its own index to the host; the cast assumes the fragment sits in
        // a SearchActivity and throws ClassCastException otherwise.
        switch (view.getId()) {
            case R.id.fragment_search_all_more_user_view:
                ((SearchActivity) getActivity()).setCurrentFragment(1);
                break;
            case R.id.fragment_search_all_more_essays_view:
                ((SearchActivity) getActivity()).setCurrentFragment(2);
                break;
            case R.id.fragment_search_all_more_ting_view:
                ((SearchActivity) getActivity()).setCurrentFragment(3);
                break;
            case R.id.fragment_search_all_more_article_view:
                ((SearchActivity) getActivity()).setCurrentFragment(4);
                break;
            case R.id.fragment_search_all_more_topic_view:
                ((SearchActivity) getActivity()).setCurrentFragment(5);
                break;
            case R.id.fragment_search_all_more_music_view:
                ((SearchActivity) getActivity()).setCurrentFragment(6);
                break;
        }
    }

    private void getDataFromServer() {
        RequestParams requestParams = new RequestParams();
        // The keyword is captured at send time. Example: the user sets "a", then "ab" before the
        // first reply; when the "a" reply arrives, requestKey "a" no longer equals key "ab", so
        // both callbacks ignore it.
        final String requestKey = key;
        requestParams.put("keyword", requestKey);
        ApiClient.get("https://api5.app.example/version5.0/search/listOfAll.php", requestParams,
                new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // getActivity returns null once the fragment is detached, so the toast
                        // also needs an attached fragment.
                        if (TextUtils.equals(requestKey, key) && getActivity() != null) {
                            ToastUtils.showToast(getActivity(), "网络异常,请稍后重试");
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        if (!TextUtils.equals(requestKey, key)) {
                            return;
                        }
                        try {
                            // Parsing runs in two steps: the ResultInfo wrapper first, then its
                            // data string as SearchAllInfo.
                            ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                            if (resultInfo.isSuccess()) {
                                String data = resultInfo.getData();
                                allInfo = JSON.parseObject(data, SearchAllInfo.class);
                                // A null parse leaves allInfo null and skips setData, so the lists
                                // from the previous keyword stay on screen.
                                if (allInfo != null) {
                                    setData();
                                }
                            } else {
                                // A server-reported failure shows the server's message and leaves
                                // the shown sections unchanged.
                                ToastUtils.showToast(getActivity(), resultInfo.getErrorMsg());
                            }
                        } catch (Exception e) {
                            // Any exception from either parse or from setData is only logged;
                            // sections bound before the throw keep their new content and the rest
                            // keep their old.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Besides the SearchActivity hand-off, each section below follows the same rule. With at least
     * one item, it binds a new adapter, shows the "more" view and shows the total with its unit.
     * Otherwise the list is emptied and the "more" view, which holds the total, is hidden.
     */
    private void setData() {
        ((SearchActivity)getActivity()).setResultSearchResult(allInfo);

        // The host activity gets the whole result before any section is bound. Each section
        // dereferences its group, such as getUser(), without a null check, so every group must be
        // present. Example: a user list of 3 items with total 42 shows three rows and "42"
        // followed by the unit.
        if (allInfo.getUser().getList() != null && allInfo.getUser().getList().size() > 0) {
            userListView.setAdapter(new SearchUserAdapter(getActivity(), allInfo.getUser().getList()));
            moreUserView.setVisibility(View.VISIBLE);
            // The number shown comes from getTotal rather than the list size, so it need not match
            // the rows listed.
            userCountTextView.setText(allInfo.getUser().getTotal() + "人");
        } else {
            // Clearing the adapter removes rows left over from an earlier keyword when this one
            // has none in this section.
            userListView.setAdapter(null);
            moreUserView.setVisibility(View.GONE);
        }

        // This section pairs the collection group with tagListView, SearchEssaysAdapter and
        // essaysCountTextView.
        if (allInfo.getCollection().getList() != null && allInfo.getCollection().getList().size() > 0) {
            tagListView.setAdapter(new SearchEssaysAdapter(getActivity(), allInfo.getCollection().getList()));
            moreEssaysView.setVisibility(View.VISIBLE);
            essaysCountTextView.setText(allInfo.getCollection().getTotal() + "个");
        } else {
            tagListView.setAdapter(null);
            moreEssaysView.setVisibility(View.GONE);
        }

        if (allInfo.getTing().getList() != null && allInfo.getTing().getList().size() > 0) {
            tingListView.setAdapter(new SearchTingAdapter(getActivity(), allInfo.getTing().getList()));
            moreTingView.setVisibility(View.VISIBLE);
            tingCountTextView.setText(allInfo.getTing().getTotal() + "个");
        } else {
            tingListView.setAdapter(null);
            moreTingView.setVisibility(View.GONE);
        }

        if (allInfo.getArticle().getList() != null && allInfo.getArticle().getList().size() > 0) {
            articleListView.setAdapter(new SearchArticleAdapter(getActivity(), allInfo.getArticle().getList()));
            moreArticleView.setVisibility(View.VISIBLE);
            // Articles use their own unit character; users have another, and the remaining four
            // sections share a third.
            articleCountTextView.setText(allInfo.getArticle().getTotal() + "篇");
        } else {
            articleListView.setAdapter(null);
            moreArticleView.setVisibility(View.GONE);
        }

        if (allInfo.getTopic().getList() != null && allInfo.getTopic().getList().size() > 0) {
            topicListView.setAdapter(new SearchTopicAdapter(getActivity(), allInfo.getTopic().getList()));
            moreTopicView.setVisibility(View.VISIBLE);
            topicCountTextView.setText(allInfo.getTopic().getTotal() + "个");
        } else {
            topicListView.setAdapter(null);
            moreTopicView.setVisibility(View.GONE);
        }

        // The music section is bound last; a section's "more" view stays hidden whenever its list
        // is null or empty, whatever its total.
        if (allInfo.getMusic().getList() != null && allInfo.getMusic().getList().size() > 0) {
            musicListView.setAdapter(new SearchMusicAdapter(getActivity(), allInfo.getMusic().getList()));
            moreMusicView.setVisibility(View.VISIBLE);
            musicCountTextView.setText(allInfo.getMusic().getTotal() + "个");
        } else {
            musicListView.setAdapter(null);
            moreMusicView.setVisibility(View.GONE);
        }
    }
}
