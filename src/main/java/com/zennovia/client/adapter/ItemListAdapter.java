package com.zennovia.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * A list adapter over the list it is given, kept as given (the screen adds pages to it and calls
 * notifyDataSetChanged); each row is inflated from a layout and bound to its item. Rows may take
 * their item off the list once a request about it succeeds.
 */
public abstract class ItemListAdapter<T> extends ArrayAdapter<T> {

    private final int layoutId;

    public ItemListAdapter(Context context, int layoutId, List<T> data) {
        super(context, 0, data);
        this.layoutId = layoutId;
    }

    /** The layout of the row at this position. */
    protected int layoutOf(int position) {
        return layoutId;
    }

    protected abstract void bind(View row, T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutOf(position), parent, false);
        }
        bind(convertView, getItem(position));
        return convertView;
    }

    /**
     * A click on the button sends the signed-in user's request about the item (the params are name,
     * value, name, value ...) and, when the server agrees, takes the item off the list; otherwise
     * says why.
     */
    protected void removeOnClick(View button, final String url, final T item, final String... params) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams requestParams = new RequestParams();
                requestParams.put("auth", GlobalApp.mApp.getUserInfo().getAuth());
                for (int i = 0; i + 1 < params.length; i += 2) {
                    requestParams.put(params[i], params[i + 1]);
                }
                remove(url, requestParams, item);
            }
        });
    }

    private void remove(String url, RequestParams params, final T item) {
        ApiClient.request(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                ToastUtils.show(getContext(), "操作失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                ResultInfo result = JSON.parseObject(response, ResultInfo.class);
                if (result.isSuccess()) {
                    remove(item);
                } else {
                    ToastUtils.show(getContext(), result.getErrorMsg());
                }
            }
        });
    }
}
