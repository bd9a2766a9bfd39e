/*
 * Shows the signed-in user's own items of one content type in a RecyclerView, and exposes the ones
 * that are checked. The type picks an endpoint from URLS by index, so type 2 requests the timeline
 * list. onCreateView reads the type from the arguments, builds the adapter over the fragment's
 * list, and starts a GET with the user's uid. The reply's data array replaces the list contents
 * and refreshes the adapter, and getResultList reads the selection back from that adapter.
 */
package com.zennovia.client.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.adapter.ContentAdapter;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.http.ApiUrls;
import com.zennovia.client.model.EssaysContentInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * Content picker page listing the signed-in user's own items of one type (0 ting, 1 article,
 * 2 timeline, 3 music), each with a check box.
 */
public class MyContentFragment extends Fragment {
    /**
     * Indexed by type, so this order must match the type numbers 0 to 3; a type outside that range
     * throws in loadContent.
     */
    private static final String[] URLS = {ApiUrls.tingListByNjUrl, ApiUrls.articleListByUidUrl,
            ApiUrls.timelineListByUidUrl, ApiUrls.musicListByUidUrl};
    /**
     * Overwritten from the arguments in onCreateView, so a page the framework recreates with the
     * no-argument constructor still gets its type.
     */
    protected int type;
    private ArrayList<EssaysContentInfo> list = new ArrayList<>();
    private ContentAdapter adapter;

    /** For the framework, which recreates the page with its arguments. */
    public MyContentFragment() {
    }

    /**
     * Also puts the type in the arguments bundle, which the framework keeps when it recreates the
     * page.
     */
    public MyContentFragment(int type) {
        this.type = type;
        Bundle arguments = new Bundle();
        arguments.putInt("type", type);
        setArguments(arguments);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        type = getArguments().getInt("type");
        View view = inflater.inflate(R.layout.fragment_select_content, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.fragment_select_content_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ContentAdapter(getActivity(), list);
        recyclerView.setAdapter(adapter);
        RequestParams params = new RequestParams();
        // Needs a signed-in user, since the uid is read straight from the app's stored UserInfo.
        params.put("uid", GlobalApp.mApp.getUserInfo().getUid());
        loadContent(params);
        return view;
    }

    /**
     * Resolves the endpoint from type and hands it to load, which makes the request.
     */
    protected void loadContent(RequestParams params) {
        load(URLS[type], params);
    }

    protected void load(String url, RequestParams params) {
        // A failed request is ignored and leaves the list as it was; a reply that is not a success
        // shows its error message.
        ApiClient.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ResultInfo resultInfo = JSON.parseObject(responseString, ResultInfo.class);
                    if (resultInfo.isSuccess()) {
                        List<EssaysContentInfo> data = JSON.parseArray(resultInfo.getData(), EssaysContentInfo.class);
                        // A recreated view loads the items again; they replace the kept ones.
                        list.clear();
                        list.addAll(data);
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showToast(getActivity(), resultInfo.getErrorMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The items checked on this page, in the order they were checked.
     */
    public ArrayList<EssaysContentInfo> getResultList() {
        return adapter.getSelectList();
    }
}
