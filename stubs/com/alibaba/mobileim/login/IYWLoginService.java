// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves: only the members this app calls.
// The IM server is a plain stand-in: login succeeds locally and makes the param's user the kit's user.
package com.alibaba.mobileim.login;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;

public class IYWLoginService {
    private final YWIMKit kit;
    private YWLoginState state = YWLoginState.idle;

    public IYWLoginService(YWIMKit kit) {
        this.kit = kit;
    }

    public YWLoginState getLoginState() {
        return state;
    }

    public void login(YWLoginParam param, final IWxCallback callback) {
        kit.setUserId(param.getUserId());
        state = YWLoginState.success;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public void logout(final IWxCallback callback) {
        state = YWLoginState.idle;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
