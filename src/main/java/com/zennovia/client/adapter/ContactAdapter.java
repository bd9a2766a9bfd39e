/*
 * Binds each conversation entry to a contact row through ItemListAdapter. It reads the other party
 * from getWithuserinfo and the badge text from getUnreadnums.
 */
package com.zennovia.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zennovia.client.R;
import com.zennovia.client.model.ContactInfo;
import com.zennovia.client.model.UserInfo;

import java.util.List;

/**
 * The people one has letters with (ContactActivity): avatar, name, the last letter, its time and
 * the count of unread letters, shown only when there are some.
 */
public class ContactAdapter extends ItemListAdapter<ContactInfo> {

    public ContactAdapter(Context context, List<ContactInfo> data) {
        super(context, R.layout.adapter_contact, data);
    }

    @Override
    protected void bind(View row, ContactInfo contact) {
        UserInfo user = contact.getWithuserinfo();
        if (user != null) {
            ((TextView) row.findViewById(R.id.adapter_contact_name_tx)).setText(user.getUname());
            // Animation is turned off, so a reused row switches straight to the new avatar without
            // a crossfade.
            Glide.with(getContext()).load(user.getIcon()).dontAnimate()
                    .into((ImageView) row.findViewById(R.id.adapter_contact_head_img));
        }
        ((TextView) row.findViewById(R.id.adapter_contact_content_tx)).setText(contact.getContent());
        ((TextView) row.findViewById(R.id.adapter_contact_time_tx)).setText(contact.getAddtime_f());
        String unread = contact.getUnreadnums();
        TextView unreadTx = (TextView) row.findViewById(R.id.adapter_contact_unread_tx);
        // Example: "3" shows the badge, while null, "" and "0" hide it; visibility is set both
        // ways on each bind because rows are reused.
        unreadTx.setVisibility(!TextUtils.isEmpty(unread) && !"0".equals(unread) ? View.VISIBLE : View.GONE);
        // The text is set even when the badge is hidden; only its visibility depends on the count.
        unreadTx.setText(unread);
    }
}
