package com.zennovia.client.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zennovia.client.R;
import com.zennovia.client.model.TalkInfo;

import java.util.List;

/**
 * The talks of a group as its manager sees them (GroupTalkManagerActivity): each row has a delete
 * button that deletes the talk from the group and, once the server agrees, from the list.
 */
public class GroupTalkAdapter extends ItemListAdapter<TalkInfo> {

    private String groupId;

    public GroupTalkAdapter(Context context, List<TalkInfo> data, String groupId) {
        super(context, R.layout.adapter_group_talk, data);
        this.groupId = groupId;
    }

    @Override
    protected void bind(View row, final TalkInfo talk) {
        ((TextView) row.findViewById(R.id.adapter_group_talk_title_tx)).setText(talk.getTitle());
        ((TextView) row.findViewById(R.id.adapter_group_talk_user_name_tx))
                .setText(talk.getUserinfo() != null ? talk.getUserinfo().getUname() : "");
        removeOnClick(row.findViewById(R.id.adapter_group_talk_del_tx), "http://api.example/group/posts_del", talk,
                "groupid", groupId, "contentid", talk.getContentid());
    }
}
