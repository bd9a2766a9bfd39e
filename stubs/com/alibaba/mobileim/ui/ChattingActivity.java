// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves: only the members this app calls.
// The SDK's chat screen, made in code: the messages of one conversation, a text box and a send
// button. A title bound with AdviceBinder (IMChattingPageUI) replaces the default one; tapping a
// message of the contact asks the contact service's head-click callback which screen to open.
package com.alibaba.mobileim.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactHeadClickCallback;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;

import java.util.ArrayList;
import java.util.List;

public class ChattingActivity extends FragmentActivity {
    public static final String ACTION = "com.alibaba.mobileim.action.CHATTING";
    public static final String EXTRA_OWNER = "com.alibaba.mobileim.extra.OWNER";
    public static final String EXTRA_PEER = "com.alibaba.mobileim.extra.PEER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        if (savedInstanceState == null) {
            Fragment fragment = new ChattingFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        }
    }

    public static class ChattingFragment extends Fragment {
        private YWIMKit kit;
        private YWConversation conversation;
        private ArrayAdapter<String> adapter;
        private List<String[]> shown = new ArrayList<>();
        private final Runnable refresh = new Runnable() {
            @Override
            public void run() {
                show();
            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            kit = YWIMKit.forUser(getArguments().getString(EXTRA_OWNER));
            String peer = getArguments().getString(EXTRA_PEER);
            IYWContact contact = kit.getContactService().getContactProfileInfo(peer, kit.getAppKey());
            conversation = kit.getConversationService().getConversation(
                    contact != null ? contact : new IYWContactService.Contact(peer, kit.getAppKey()));

            LinearLayout root = new LinearLayout(getActivity());
            root.setOrientation(LinearLayout.VERTICAL);
            IMChattingPageUI ui = AdviceBinder.getAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT);
            View title = ui == null ? null : ui.getCustomTitleView(this, getActivity(), inflater, conversation);
            if (title == null) {
                TextView text = new TextView(getActivity());
                text.setText(contact != null && contact.getShowName() != null ? contact.getShowName() : peer);
                title = text;
            }
            root.addView(title);

            ListView list = new ListView(getActivity());
            adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String from = shown.get(position)[0];
                    IYWContactHeadClickCallback callback = kit.getContactService().getContactHeadClickCallback();
                    if (!from.equals(kit.getUserId()) && callback != null) {
                        Intent intent = callback.onShowProfileActivity(from, kit.getAppKey());
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                }
            });
            root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

            LinearLayout inputRow = new LinearLayout(getActivity());
            final EditText input = new EditText(getActivity());
            Button send = new Button(getActivity());
            send.setText("发送");
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = input.getText().toString();
                    if (!TextUtils.isEmpty(text.trim())) {
                        kit.getConversationService().sendMessage(conversation, text);
                        input.setText("");
                        show();
                    }
                }
            });
            inputRow.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            inputRow.addView(send);
            root.addView(inputRow);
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
            shown = conversation.getMessages();
            adapter.clear();
            for (String[] message : shown) {
                // Each message is a plain text row of sender and text, with the user's own
                // messages under a fixed label, rather than the SDK's chat bubbles.
                adapter.add((message[0].equals(kit.getUserId()) ? "我" : message[0]) + ": " + message[1]);
            }
        }
    }
}
