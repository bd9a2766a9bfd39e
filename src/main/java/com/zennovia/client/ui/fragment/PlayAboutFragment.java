/*
 * Shows details about the user behind PlayList's current track: name, avatar, collection name, a
 * grid of up to six of that user's other tracks, and an icon for the follow state. setData reads
 * the current track, fills the views and starts two HTTP requests through ApiClient. One request
 * fills the grid; the other, made only when logged in, loads the follow state, and each handler
 * updates the views when its response arrives. Taps open related screens or call follow(), which
 * picks the follow or unfollow endpoint from followState and flips that state when the server
 * reports success. Until getIsFollow answers, followState is 0, so follow() sends a follow
 * request.
 */
package com.zennovia.client.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.PlayAboutTingAdapter;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.TingInfo;
import com.zennovia.client.player.PlayList;
import com.zennovia.client.ui.activity.EssaysActivity;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.ui.activity.MyTingActivity;
import com.zennovia.client.ui.activity.RadioListActivity;
import com.zennovia.client.utils.AnalyticsUtil;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.view.CustomGridView;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayAboutFragment extends BaseFragment {
    private final static String TAG = PlayArticleFragment.class.getSimpleName();
    /**
     * Kept across onCreateView calls so the views, and what setData put in them, survive while the
     * fragment instance lives.
     */
    private View rootView;

    private CircleImageView headImageView;
    private TextView nameTextView;
    private ImageView followImageView;

    private CustomGridView myGridView;
    private TextView collTextView;

    private ImageView allRadioImageView;
    private TextView allTingTextView;

    // 0、3：未关注；1：已关注；2：互相关注
    private int followState;

    /**
     * Set on every onCreateView call; progressLogic only clears it and loads nothing, since data
     * is filled in by setData.
     */
    private boolean isPrepared;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //缓存View 避免多次add
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_play_about, container, false);
            initView(rootView);
            setListener();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            //必须要先移除当前View 否则后续要add时会报IllegalStateException
            parent.removeView(rootView);
        }
        isPrepared = true;
        return rootView;
    }

    @Override
    protected void initView(View view) {
        headImageView = (CircleImageView) view.findViewById(R.id.fragment_play_about_head_img);
        nameTextView = (TextView) view.findViewById(R.id.fragment_play_about_name_tx);
        followImageView = (ImageView) view.findViewById(R.id.fragment_play_about_follow_img);

        myGridView = (CustomGridView) view.findViewById(R.id.play_about_grid);
        collTextView = (TextView) view.findViewById(R.id.play_about_coll_name_tx);


        allRadioImageView = (ImageView) view.findViewById(R.id.play_about_all_radio);
        allTingTextView = (TextView) view.findViewById(R.id.play_about_all_ting);

        // Called after all lookups because it writes to the name, avatar, collection and grid
        // views. Since initView runs only on the first inflate, later onCreateView calls reuse the
        // views without refilling them.
        setData();
    }

    @Override
    protected void setListener() {
        followImageView.setOnClickListener(this);
        headImageView.setOnClickListener(this);
        nameTextView.setOnClickListener(this);
        allRadioImageView.setOnClickListener(this);
        collTextView.setOnClickListener(this);
        allTingTextView.setOnClickListener(this);
    }

    @Override
    protected void progressLogic() {
        if (isPrepared) {
            isPrepared = false;
        }
    }

    @Override
    protected void onClickEvent(View v) {
        // Each case reads PlayList's current track at tap time, so it acts on whatever track is
        // current then, not necessarily the one setData showed.
        switch (v.getId()) {
            case R.id.fragment_play_about_head_img:
            // Avatar and name share one case: open the user's page with their uid, or do nothing
            // when there is no current track or no user info.
            case R.id.fragment_play_about_name_tx: {
                TingInfo current = PlayList.getInstance().getCurrent();
                if (current == null || current.getUserinfo() == null) {
                    break;
                }
                Intent intent = new Intent(getActivity(), MyCafeActivity.class);
                // Reached only when PlayList has a current track with user info.
                intent.putExtra("extra_id", PlayList.getInstance().getCurrent().getUserinfo().getUid());
                startActivity(intent);
            }
            break;
            case R.id.fragment_play_about_follow_img:
                follow();
                break;
            case R.id.play_about_coll_name_tx: {
                TingInfo current = PlayList.getInstance().getCurrent();
                // Uses the same check as setData for showing the collection name; otherwise the
                // tap does nothing.
                if (current != null && current.getCollInfo() != null && !TextUtils.isEmpty(current.getCollInfo().getName())) {
                    Intent intent1 = new Intent(getActivity(), EssaysActivity.class);
                    intent1.putExtra("extra_id", current.getCollInfo().getId());
                    startActivity(intent1);
                }
            }
            break;
            case R.id.play_about_all_ting: {
                TingInfo current = PlayList.getInstance().getCurrent();
                if (current == null || current.getUserinfo() == null) {
                    break;
                }
                // Opens the list of that user's tracks with the same uid as the profile case.
                Intent intent = new Intent(getActivity(), MyTingActivity.class);
                intent.putExtra("extra_id", PlayList.getInstance().getCurrent().getUserinfo().getUid());
                startActivity(intent);
            }
            break;
            case R.id.play_about_all_radio:
                // Does not depend on the current track.
                startActivity(new Intent(getActivity(), RadioListActivity.class));
                break;
        }
    }

    public void setData() {
        // Views are found in initView; before that collTextView is null and the call does nothing.
        // With no current track or no user info, the views keep their previous content.
        if (collTextView != null) {
            TingInfo current = PlayList.getInstance().getCurrent();
            if (current != null && current.getUserinfo() != null) {
                getTingListByNj();
                nameTextView.setText(current.getUserinfo().getUname());
                // A failure while loading the avatar is printed and does not stop the collection
                // name and follow-state steps below.
                try {
                    Glide.with(getActivity())
                            .load(current.getUserinfo().getIcon())
                            .into(headImageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When the new track has no collection name, the label keeps whatever text it
                // already had.
                if (current.getCollInfo() != null && !TextUtils.isEmpty(current.getCollInfo().getName())) {
                    collTextView.setText(current.getCollInfo().getName());
                }
                getIsFollow();
            }
        }
    }

    /**
     * Requests page 1 of six tracks by the current user, passing the current track id as notinId
     * along with a fixed flag of 40. On success a non-empty list replaces the grid adapter. An
     * empty list leaves the old grid in place, a server error shows its message as a toast, and a
     * network failure is ignored.
     */
    private void getTingListByNj() {
        if (PlayList.getInstance().getCurrent() != null && PlayList.getInstance().getCurrent().getUserinfo() != null && PlayList.getInstance().getCurrent().getUserinfo().getUid() != null) {
            NetworkUtils.prepareRequest();
            String url = "https://api.service.example/version5.0/ting/listByNJ.php";
            RequestParams params = new RequestParams();
            params.put("uid", PlayList.getInstance().getCurrent().getUserinfo().getUid());
            params.put("pageNum", 1);
            params.put("pageSize", 6);
            params.put("notinId", PlayList.getInstance().getCurrent().getTingid());
            params.put("flag", 40);
            ApiClient.request(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        // A response that does not parse is caught below and only printed.
                        ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                        if (resultInfo.isSuccess()) {
                            List<TingInfo> tingInfos = JSON.parseArray(resultInfo.getData(), TingInfo.class);
                            if (tingInfos != null && tingInfos.size() > 0) {
                                // A new adapter is set on each non-empty success, replacing the
                                // previous grid contents.
                                myGridView.setAdapter(new PlayAboutTingAdapter(getActivity(), tingInfos));
                            }
                        } else {
                            ToastUtils.showToast(getActivity(), resultInfo.getErrorMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Only runs for a logged-in user; otherwise followState keeps its value and the icon is
     * unchanged. The server returns a map from uid to state, and the entry for the current uid is
     * read.
     */
    private void getIsFollow() {
        if (GlobalApp.mApp.isLogin()) {
            RequestParams params = new RequestParams();
            params.put("uid", PlayList.getInstance().getCurrent().getUserinfo().getUid());
            NetworkUtils.prepareRequest();
            String url = "https://api.service.example/version5.0/attention/isFollowed.php";
            ApiClient.request(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                        if (resultInfo.isSuccess()) {
                            Map<String, Integer> ret = JSON.parseObject(resultInfo.getData(), new TypeReference<Map<String, Integer>>() {
                            });
                            // The uid is read again when the response arrives. A missing entry
                            // unboxes null, throws NullPointerException and lands in the catch,
                            // leaving followState and the icon as they were.
                            int followState = ret.get(PlayList.getInstance().getCurrent().getUserinfo().getUid());
                            PlayAboutFragment.this.followState = followState;
                            LogUtil.log(TAG, "followState:" + followState);
                            LogUtil.log(TAG, JSON.toJSONString(ret));
                            // 0 and 3 both show the plain follow icon; any other value is stored
                            // but leaves the icon unchanged.
                            switch (followState) {
                                case 1:
                                    followImageView.setImageResource(R.drawable.ic_followed);
                                    break;
                                case 2:
                                    followImageView.setImageResource(R.drawable.ic_follow_each_other);
                                    break;
                                case 0:
                                    followImageView.setImageResource(R.drawable.ic_follow);
                                    break;
                                case 3:
                                    followImageView.setImageResource(R.drawable.ic_follow);
                                    break;
                            }
                        } else {
                            ToastUtils.showToast(getActivity(), resultInfo.getErrorMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void follow() {
        // Without login only the login dialog is shown and no request is sent.
        if (!GlobalApp.mApp.isLogin()) {
            DialogUtil.showNotLoginDialog(getActivity());
            return;
        }
        TingInfo current = PlayList.getInstance().getCurrent();
        if (current == null || current.getUserinfo() == null) {
            return;
        }
        RequestParams params = new RequestParams();
        NetworkUtils.prepareRequest();
        String url = "https://api.service.example/version5.0/attention/follow.php";
        params.put("uid", PlayList.getInstance().getCurrent().getUserinfo().getUid());
        // States 1 and 2 mean the user is followed, so the tap unfollows. Otherwise it follows and
        // records an analytics event with the uid, which the unfollow path does not.
        if (followState == 1 || followState == 2) {
            url = "https://api.service.example/version5.0/attention/unfollow.php";
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("uid", PlayList.getInstance().getCurrent().getUserinfo().getUid());
            AnalyticsUtil.trackEvent("pk4_ting_user_follow",map);
        }
        // A network failure changes nothing and shows no message.
        ApiClient.request(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        // Success flips followState between its unfollowed and followed forms: 0
                        // and 1 swap, and 2 and 3 swap, so mutual following is restored when a
                        // state-3 user is followed again. Example: from state 2, a tap unfollows
                        // and gives state 3; a second tap follows and gives state 2. Other values
                        // are left as they are.
                        switch (followState) {
                            case 0:
                                followState = 1;
                                break;
                            case 1:
                                followState = 0;
                                break;
                            case 2:
                                followState = 3;
                                break;
                            case 3:
                                followState = 2;
                                break;
                        }

                        // Redraws the icon with the same mapping getIsFollow uses.
                        switch (followState) {
                            case 1:
                                followImageView.setImageResource(R.drawable.ic_followed);
                                break;
                            case 2:
                                followImageView.setImageResource(R.drawable.ic_follow_each_other);
                                break;
                            case 0:
                                followImageView.setImageResource(R.drawable.ic_follow);
                                break;
                            case 3:
                                followImageView.setImageResource(R.drawable.ic_follow);
                                break;
                        }
                    } else {
                        ToastUtils.showToast(getActivity(), resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
