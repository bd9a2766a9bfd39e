/*
 * Shows a full-screen song search popup in which typing in the edit field, or tapping the search
 * view, starts a background request for the first page of up to 100 matching songs. The song list
 * comes back to the UI through a Handler. Each search takes a new sequence number, and the handler
 * drops any reply whose number is no longer the latest, so a slow reply to an earlier keyword
 * cannot overwrite a newer one. Tapping a listed song dismisses the popup, hides the keyboard,
 * passes the song to the registered listener and clears the field.
 */
package com.zennovia.client.ui.popupwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennovia.client.R;
import com.zennovia.client.adapter.SongsAdapter;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.model.OnlineSong;
import com.zennovia.client.utils.GsonHelper;
import com.zennovia.client.utils.LogUtil;
import com.zennovia.client.utils.ToastUtils;
import com.selvanix.core.api.ApiResponse;
import com.selvanix.core.exceptions.AuthExpiredException;
import com.selvanix.core.exceptions.ResponseErrorException;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchMusicActionUtil extends PopupWindow implements TextWatcher, 
		OnClickListener,OnItemClickListener {
	private static final String TAG = SearchMusicActionUtil.class
			.getSimpleName();
	public static final String METHOD_SEARCH_SONGS = "search.songs";

	/**
	 * Each search asks only for page 1 with at most 100 songs, and no further pages are ever
	 * requested.
	 */
	private static final int PAGE_SIZE = 100;
	private static final int PAGE_INDEX = 1;

	private View searchView;

	private InputMethodManager imm;

	private EditText nameEditText;

	/**
	 * Receives the tapped song; onItemClick calls it without a null check, so it has to be set
	 * before any result can be clicked.
	 */
	private OnGetSongListener onGetSongListener;
	private SongsAdapter mAdapter;
	private ListView mListView;
	/**
	 * Copy of the last shown result list; ListView positions index into it, and it stays null
	 * until a non-empty result arrives.
	 */
	private List<OnlineSong> mSongs;

	public interface OnGetSongListener {
		void onGetSong(OnlineSong onlineSong);
	}
	
	public OnGetSongListener getOnGetSongListener() {
		return onGetSongListener;
	}

	public void setOnGetSongListener(OnGetSongListener onGetSongListener) {
		this.onGetSongListener = onGetSongListener;
	}

	private Context mContext;

	public SearchMusicActionUtil(Context context) {
		super(context);
		mContext = context;
		init();

	}

	private void init() {

		View rootView = LayoutInflater.from(mContext).inflate(
				R.layout.popu_search_music_action, null);
		// Clicks on the root reach onClick but fall to the default branch, so tapping the root
		// does nothing.
		rootView.setOnClickListener(this);
		// 设置SearchMusicActionUtil的View
		this.setContentView(rootView);
		// 设置SearchMusicActionUtil弹出窗体的宽

		this.setWidth(LayoutParams.MATCH_PARENT);

		// 设置SearchMusicActionUtil弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);

		// 设置SearchMusicActionUtil弹出窗体可点击
		this.setOutsideTouchable(true);
		this.setTouchable(true);
		this.setFocusable(true);

		// 设置SearchMusicActionUtil弹出窗体动画效果
		this.setAnimationStyle(R.style.commentUtilPopupAnimation);

		this.setBackgroundDrawable(new BitmapDrawable());

		imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		findViewById(rootView);

		setListener();
		// Built with the default constructor, so it binds to the Looper of the thread that
		// constructs the popup, and results are handled on that thread.
		mHandler = new ResultHandler();
	}

	private ResultHandler mHandler;

	// Number of the latest search; only its results are shown.
	private int mSearchSeq;

	private void findViewById(View rootView) {
		searchView = rootView.findViewById(R.id.pop_music_search_v);
		nameEditText = (EditText) rootView.findViewById(R.id.pop_music_edit);
		mListView = (ListView) rootView.findViewById(R.id.pop_music_list);
		mListView.setOnItemClickListener(this);
	}

	private void setListener() {
		searchView.setOnClickListener(this);
		nameEditText.addTextChangedListener(this);
	}

	public void show(View anchor) {
		// 设置SearchMusicActionUtil显示的位置
		this.showAtLocation(anchor, Gravity.CENTER, 0, 0);

	}

	public void close() {
		// 让SearchMusicActionUtil消失
		this.dismiss();
	}

	/**
	 * 搜索歌曲
	 */
	private void searchSong() {
		final String keyword = nameEditText.getText().toString().trim();
		// The counter goes up even when the keyword is empty, so clearing the field also voids any
		// request still in flight. For example, typing "ab" sends searches 1 and 2, and deleting
		// both letters moves the counter to 4, so late replies tagged 2 or 3 are ignored.
		final int seq = ++mSearchSeq;
		if(!keyword.equals("")){
			new Thread(new Runnable() {
				@Override
				public void run() {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("key", keyword);
					params.put("limit", PAGE_SIZE);
					params.put("page", PAGE_INDEX);
					try {
						String json = GlobalApp.mXiamiSDK.xiamiSDKRequest(
								METHOD_SEARCH_SONGS, params);
						if(!TextUtils.isEmpty(json)){
							Gson gson = GsonHelper.getInstance().getGson();
							ApiResponse xiamiApiResponse = gson.fromJson(json,
									ApiResponse.class);
							// Without valid data no message is sent, so the popup shows neither a
							// new list nor the no-result toast.
							if (GsonHelper.getInstance().hasValidData(xiamiApiResponse)) {
								// Asking Gson for an ArrayList makes it build one, which is
								// Serializable, so the cast for the Bundle below holds.
								Type listType = new TypeToken<ArrayList<OnlineSong>>(){}.getType();
								List<OnlineSong> songs;
								// The data is re-parsed as a JSONObject to pull out its "songs"
								// array; a missing key throws JSONException, which is caught below
								// and sends nothing.
								JSONObject obj = new JSONObject(xiamiApiResponse.getData().toString());
								LogUtil.log(TAG, obj.get("songs").toString());
								songs = new Gson().fromJson(obj.getString("songs").toString(), listType);
								Message msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putSerializable("song",(Serializable) songs);
								msg.setData(bundle);
								// Tags the reply with the number captured before the thread
								// started, for the staleness check in ResultHandler.
								msg.arg1 = seq;
								mHandler.sendMessage(msg);
								LogUtil.log(TAG, songs.size()+"条结果");
							}
						}
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (AuthExpiredException e) {
						e.printStackTrace();
					} catch (ResponseErrorException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
   

	@SuppressLint("HandlerLeak")
	private class ResultHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Drops replies from any search older than the latest, including one superseded by an
			// emptied field.
			if (msg.arg1 != mSearchSeq) {
				return;
			}
			Bundle bundle = msg.getData();
			List<OnlineSong> songs = (List<OnlineSong>) bundle.getSerializable("song");
			// A null or empty list only shows a no-results toast; the previous list and mSongs
			// stay as they were.
			if(songs != null && songs.size() > 0){
				mSongs = new ArrayList<OnlineSong>();
				mSongs.addAll(songs);
				mAdapter = new SongsAdapter(mContext,songs);
				mListView.setAdapter(mAdapter);
			}else{
				ToastUtils.showToast(mContext, "没有搜索到结果");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_music_search_v:
			searchSong();
			break;

		default:
			break;
		}
	}

	/**
	 * 搜索到对应歌的弹窗点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if(mSongs != null){
			this.dismiss();
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
			onGetSongListener.onGetSong(mSongs.get(arg2));			
			// Clearing the text fires afterTextChanged, which raises the search number with an
			// empty keyword, so no request is sent and any pending reply is discarded.
			nameEditText.setText("");
		}
	}

	/**
	 * Every edit starts its own background thread and request; the sequence check keeps only the
	 * newest reply.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		//最好每次输入一个字就动态显示搜索结果
		searchSong();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	
}
