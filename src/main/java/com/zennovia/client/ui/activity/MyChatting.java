/*
 * Customizes the IM chat page for one-to-one chats. getCustomTitleView builds the title bar with
 * the peer's profile name. It also stores the conversation, context, host fragment and contact in
 * fields that the popup menu callbacks read later. The "more" button lazily creates one
 * ChattingPopupWindow and registers this object as its listener, so deleteConversation, addBlack
 * and reportAndBlack can only be reached after the title view has been built. Blacklisting goes
 * through the IM contact service and reporting posts to a web endpoint; both ask for confirmation
 * first and report results by toast.
 */
package com.zennovia.client.ui.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.ui.popupwindow.ChattingPopupWindow;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.Md5Util;
import com.zennovia.client.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

public class MyChatting extends IMChattingPageUI implements ChattingPopupWindow.ChattingActionListener{

    /**
     * The peer of the conversation, set in getCustomTitleView and read by addBlackList and report.
     */
    private IYWContact contact;
    /**
     * Created on the first tap of the "more" button and reused afterwards; every menu callback
     * closes it before acting.
     */
    private ChattingPopupWindow chattingPopupWindow;
    private Context mContext;
    private Fragment fragment;
    private YWConversation conversation;

    public MyChatting(Pointcut pointcut) {
        super(pointcut);
    }

    @Override
    public View getCustomTitleView(final Fragment hostFragment, final Context mContext, LayoutInflater inflater, YWConversation conversation) {
        this.conversation = conversation;
        this.mContext = mContext;
        fragment = hostFragment;
        // The cast requires a P2P conversation body; any other body type throws ClassCastException
        // here.
        contact = ((YWP2PConversationBody) conversation.getConversationBody()).getContact();
        View view = inflater.inflate(R.layout.include_chatting_title, null);
        TextView titleText = (TextView) view.findViewById(R.id.title_bar_title_tx);
        titleText.setTextColor(mContext.getResources().getColor(R.color.color_57ad68));//设置title字体的颜色
        // The profile lookup can return null or an empty show name; in that case the title keeps
        // the layout's default text.
        IYWContact targetContact = GlobalApp.mApp.getIMKit().getContactService().getContactProfileInfo(contact.getUserId(),contact.getAppKey());
        if(targetContact!=null && !TextUtils.isEmpty(targetContact.getShowName())){
            titleText.setText(targetContact.getShowName());
        }
        view.findViewById(R.id.title_bar_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes the whole host activity, not just the fragment.
                hostFragment.getActivity().finish();
            }
        });
        view.findViewById(R.id.title_bar_more_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lazy creation builds the popup and sets its listener once per page, however
                // often the button is tapped.
                if(chattingPopupWindow == null){
                    chattingPopupWindow = new ChattingPopupWindow(mContext);
                    chattingPopupWindow.setListener(MyChatting.this);
                }
                chattingPopupWindow.show(view);
            }
        });
        return view;
    }

    @Override
    public void deleteConversation() {
        chattingPopupWindow.close();
        // The conversation is deleted before the activity is finished, so the list screen no
        // longer shows it when the user returns.
        GlobalApp.mApp.getIMKit().getConversationService().deleteConversation(conversation);
        fragment.getActivity().finish();
    }

    @Override
    public void addBlack() {
        chattingPopupWindow.close();
        // Only sure() acts; cancel() leaves everything as it was.
        DialogUtil.showConfirmDialog(mContext, "你确定要加入黑名单吗?", new DialogUtil.ConfirmListener() {
            @Override
            public void sure() {
                addBlackList();
            }

            @Override
            public void cancel() {

            }
        });
    }

    @Override
    public void reportAndBlack() {
        chattingPopupWindow.close();
        DialogUtil.showConfirmDialog(mContext, "你确定要加入黑名单并且举报吗?", new DialogUtil.ConfirmListener() {
            @Override
            public void sure() {
                // The two steps run independently: report() is sent even when addBlackList returns
                // early for the fixed user id or its callback reports an error.
                addBlackList();
                report();
            }

            @Override
            public void cancel() {

            }
        });
    }


    private void addBlackList(){
        // This fixed user id is refused with a toast, and the contact service is never called for
        // it.
        if(TextUtils.equals(contact.getUserId(),"片刻living")){
            ToastUtils.showToast(mContext,"对不起客服无法拉黑");
            return;
        }
        // The call is asynchronous; only success or error is shown, and progress updates are
        // ignored.
        GlobalApp.mApp.getIMKit().getContactService().addBlackContact(contact.getUserId(), contact.getAppKey(), new IWxCallback() {
            @Override
            public void onSuccess(Object... arg0) {
                ToastUtils.showToast(mContext,"加入黑名单成功");
            }

            @Override
            public void onProgress(int arg0) {
            }

            @Override
            public void onError(int arg0, String arg1) {
                ToastUtils.showToast(mContext,"加入黑名单失败");
            }
        });
    }

    private void report(){
        RequestParams params = new RequestParams();
        // contentid carries the peer's user id, sent with type 2.
        params.put("contentid",contact.getUserId());
        params.put("type",2);
        ApiClient.post("https://api5.example/version5.0/pub/report.php",params,new TextHttpResponseHandler(){

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtils.showToast(mContext,"举报失败");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s){
                try{
                    ResultInfo info = JSON.parseObject(s, ResultInfo.class);
                    // A successful report is silent; only a server-side failure shows its error
                    // message, and parse exceptions are just printed.
                    if(!info.isSuccess()){
                        ToastUtils.showToast(mContext,info.getErrorMsg());
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取要使用的sig
     */
    public String getSigString(String parameter) {
        // When logged out, "0" is used as the prefix. Example: uid "12", password "ab", parameter
        // "x" hashes "12abx" with Md5Util.md5 and returns "?sig=" followed by that hash.
        String sig = "0";
        if (GlobalApp.mApp.isLogin()) {
            UserInfo userInfo = GlobalApp.mApp.getUserInfo();
            sig = userInfo.getUid() + userInfo.getPassword();
        }
        return "?sig=" + Md5Util.md5(sig + parameter);
    }
}
