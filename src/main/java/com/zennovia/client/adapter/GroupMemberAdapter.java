package com.zennovia.client.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennovia.client.R;
import com.zennovia.client.model.UserInfo;

import java.util.List;

/**
 * The members of a group as its manager sees them (GroupMemberManagerActivity): avatar and name,
 * and a button that takes the member out of the group and, once the server agrees, off the list.
 */
public class GroupMemberAdapter extends ItemListAdapter<UserInfo> {

    private String groupId;

    public GroupMemberAdapter(Context context, List<UserInfo> data, String groupId) {
        super(context, R.layout.adapter_group_member, data);
        this.groupId = groupId;
    }

    @Override
    protected void bind(View row, final UserInfo member) {
        ((TextView) row.findViewById(R.id.adapter_group_member_name_tx)).setText(member.getUname());
        Glide.with(getContext()).load(member.getIcon()).dontAnimate()
                .into((ImageView) row.findViewById(R.id.adapter_group_member_head_img));
        removeOnClick(row.findViewById(R.id.adapter_group_member_del_tx), "http://api2.example/group/member_del", member,
                "groupid", groupId, "uid", member.getUid());
    }
}
