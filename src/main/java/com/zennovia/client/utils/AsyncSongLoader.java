/*
 * Fetches one song's details by id on a background thread and hands the result to a callback
 * through a Handler created on the calling thread. A response with valid data is parsed into an
 * OnlineSong and sent as a loaded message. An invalid response, a null parse result or any caught
 * exception sends a not-found message instead. Each call gets its own handler bound to its own
 * callback, so the shared instance holds no per-request state.
 */
package com.zennovia.client.utils;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.OnlineSong;
import com.selvanix.core.api.ApiResponse;
import com.selvanix.core.exceptions.AuthExpiredException;
import com.selvanix.core.exceptions.ResponseErrorException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * 加载歌曲信息
 */
public class AsyncSongLoader {
	public static final String METHOD_SONG_DETAIL = "song.detail";
	private static final String TAG = AsyncSongLoader.class.getSimpleName();
	private static AsyncSongLoader instance;
	private static final int MSG_SONG_LOADED = 0x11;
	private static final int MSG_SONG_NOT_FOUND = 0x12;
	private static final String KEY_ONLINE_SONG = "onlineSong";

	public static AsyncSongLoader getInstance() {
		if (instance == null) {
			instance = new AsyncSongLoader();
		}
		return instance;
	}

	/**
	 * The handler is built here with the default constructor, so this must be called on a thread
	 * with a Looper. The callback then runs on that thread and receives null whenever the song was
	 * not found or the request failed.
	 */
	public void loadSong(final long song_id, final SongCallback callback) {
		final SongLoadHandler handler = new SongLoadHandler(callback);
		// This message object is used only for a successful result; failures send fresh empty
		// messages with the not-found code.
		final Message msg = new Message();
		new Thread(new Runnable() {

			@Override
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("song_id", song_id);
				try {
					String json = GlobalApp.mXiamiSDK.xiamiSDKRequest(
							METHOD_SONG_DETAIL, params);
					if (!TextUtils.isEmpty(json)) {
						Gson gson = GsonHelper.getInstance().getGson();
						ApiResponse xiamiApiResponse = gson.fromJson(
								json, ApiResponse.class);
						// An invalid response is reported as not found, without the toast that an
						// empty response gets.
						if (GsonHelper.getInstance().hasValidData(
								xiamiApiResponse)) {
							LogUtil.log(TAG, xiamiApiResponse.getData().toString());
							OnlineSong song = gson.fromJson(
									xiamiApiResponse.getData(), OnlineSong.class);
							if (song != null) {
								msg.what = MSG_SONG_LOADED;
								Bundle bundle = new Bundle();
								bundle.putSerializable(KEY_ONLINE_SONG, song);
								msg.setData(bundle);
								handler.sendMessage(msg);
							}else{
								handler.sendEmptyMessage(MSG_SONG_NOT_FOUND);
							}
						}else{
							handler.sendEmptyMessage(MSG_SONG_NOT_FOUND);
						}
					} else {
						// An empty response shows a toast and reports null to the callback. The
						// caught exceptions below also report null.
						ToastUtils.showToast(GlobalApp.mContext, "未查询到歌曲");
						handler.sendEmptyMessage(MSG_SONG_NOT_FOUND);
					}

				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_SONG_NOT_FOUND);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_SONG_NOT_FOUND);
				} catch (AuthExpiredException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_SONG_NOT_FOUND);
				} catch (ResponseErrorException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_SONG_NOT_FOUND);
				}

			}
		}).start();
	}

	public interface SongCallback {
		public void songLoaded(OnlineSong onlineSong);
	}

	@SuppressLint("HandlerLeak")
	private static class SongLoadHandler extends Handler {
		private SongCallback callback;

		public SongLoadHandler(SongCallback callback) {
			this.callback = callback;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SONG_LOADED:
				OnlineSong onlineSong = (OnlineSong) msg.getData().get(
						KEY_ONLINE_SONG);
				callback.songLoaded(onlineSong);
				// Runs after the callback and needs a non-null song, which holds because the
				// sender checks for null before sending this code.
				LogUtil.log(TAG, onlineSong.getListenFile());
				break;

			case MSG_SONG_NOT_FOUND:
				callback.songLoaded(null);
				break;
			// Any other code is handled like not found and reports null.
			default:
				callback.songLoaded(null);
				break;
			}
		}
	}
}
