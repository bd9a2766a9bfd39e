// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves: only the members this app calls.
// The SDK's conversation list, made in code: one row per conversation with its last message;
// tapping a row opens the chat. A bound IMConversationListUI may hide the title.
package com.alibaba.mobileim.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMConversationListUI;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment {
    private YWIMKit kit;
    private ArrayAdapter<String> adapter;
    private List<YWConversation> shown = new ArrayList<>();
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    public static ConversationListFragment newInstance(String owner) {
        ConversationListFragment fragment = new ConversationListFragment();
        Bundle args = new Bundle();
        args.putString(ChattingActivity.EXTRA_OWNER, owner);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        kit = YWIMKit.forUser(getArguments().getString(ChattingActivity.EXTRA_OWNER));
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        IMConversationListUI ui = AdviceBinder.getAdvice(PointCutEnum.CONVERSATION_FRAGMENT_UI_POINTCUT);
        if (ui == null || !ui.needHideTitleView(this)) {
            TextView title = new TextView(getActivity());
            title.setText("消息");
            root.addView(title);
        }
        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IYWContact contact = shown.get(position).getConversationBody().getContact();
                startActivity(kit.getChattingActivityIntent(contact.getUserId()));
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        IYWConversationService.watch(refresh, true);
        show();
    }

    @Override
    public void onPause() {
        super.onPause();
        IYWConversationService.watch(refresh, false);
    }

    private void show() {
        shown = kit.getConversationService().getConversationList();
        adapter.clear();
        for (YWConversation conversation : shown) {
            IYWContact contact = conversation.getConversationBody().getContact();
            List<String[]> messages = conversation.getMessages();
            String name = contact.getShowName() != null ? contact.getShowName() : contact.getUserId();
            // Each row is plain text, the name plus the last message's text, rather than the SDK's
            // own row layout.
            adapter.add(messages.isEmpty() ? name : name + ": " + messages.get(messages.size() - 1)[1]);
        }
    }
}
