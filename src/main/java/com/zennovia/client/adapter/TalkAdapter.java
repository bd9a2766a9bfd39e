/*
 * Binds each talk to a row of title, text, author name and time through ItemListAdapter's
 * inflate-and-bind path.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zennovia.client.R;
import com.zennovia.client.model.TalkInfo;

import java.util.List;

/**
 * A group's talks (GroupDetailActivity): title, text, author and time of each.
 */
public class TalkAdapter extends ItemListAdapter<TalkInfo> {

    public TalkAdapter(Context context, List<TalkInfo> data) {
        super(context, R.layout.adapter_talk, data);
    }

    /**
     * A talk without user info gets an empty author name, so a reused row does not keep the
     * previous row's name.
     */
    @Override
    protected void bind(View row, TalkInfo talk) {
        ((TextView) row.findViewById(R.id.adapter_talk_title_tx)).setText(talk.getTitle());
        ((TextView) row.findViewById(R.id.adapter_talk_content_tx)).setText(talk.getContent());
        ((TextView) row.findViewById(R.id.adapter_talk_user_name_tx))
                .setText(talk.getUserinfo() != null ? talk.getUserinfo().getUname() : "");
        ((TextView) row.findViewById(R.id.adapter_talk_time_tx)).setText(talk.getAddtime_f());
    }
}
