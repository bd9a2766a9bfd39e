/*
 * Shows a list of top-level comments as rows, each with text or a voice clip, an optional image
 * cover, a praise count and a nested reply list, and sends row taps to one shared popup menu.
 * Tapping a row or its praise icon stores that comment in globalCommentInfo, and the popup's
 * praise, report and delete callbacks come back to this adapter and act on whichever comment was
 * stored last. Each action sends one request through ApiClient; praise and delete then change the
 * backing list in place and call notifyDataSetChanged so rows rebind, while report only shows a
 * toast. Voice playback goes through the VoicePlayerUtil singleton, and currentPosition plus view
 * tags keep its feedback on the right recycled row.
 */
package com.zennovia.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.linearlistview.LinearListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zennovia.client.R;
import com.zennovia.client.app.GlobalApp;
import com.zennovia.client.http.ApiClient;
import com.zennovia.client.model.CommentInfo;
import com.zennovia.client.model.ResultInfo;
import com.zennovia.client.model.UserInfo;
import com.zennovia.client.ui.activity.CommentActivity;
import com.zennovia.client.ui.activity.ImageActivity;
import com.zennovia.client.ui.activity.MyCafeActivity;
import com.zennovia.client.ui.activity.SecondCommentActivity;
import com.zennovia.client.ui.popupwindow.CommentPopupWindow;
import com.zennovia.client.utils.DateUtil;
import com.zennovia.client.utils.DensityUtil;
import com.zennovia.client.utils.DialogUtil;
import com.zennovia.client.utils.Md5Util;
import com.zennovia.client.utils.NetworkUtils;
import com.zennovia.client.utils.ToastUtils;
import com.zennovia.client.utils.VoicePlayerUtil;
import com.zennovia.client.view.WaveView.WaveformView;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.List;

public class CommentAdapter extends BaseAdapter implements CommentPopupWindow.CommentActionListener {

	private Context mContext;
	private List<CommentInfo> data;
	
	private CommentPopupWindow.ReplyListener listener;
	private String authorId;
	private String contactId;

	private LayoutInflater mInflater;
	/**
	 * One popup is made in the constructor and shared by every row, so the row that opened it last
	 * decides which comment it acts on.
	 */
	private CommentPopupWindow popupWindow;

	/**
	 * 用户全局的变量 防止串
	 */
	private CommentInfo globalCommentInfo;
	
	/**
	 * 记录点击的播放按钮
	 */
	private int currentPosition = -1;
	
	/**
	 * The adapter registers itself as the popup's action listener, so the popup's praise, report
	 * and delete choices run doGood, doReport and deleteComment here; the reply listener goes to
	 * the popup and to each nested reply adapter.
	 */
	public CommentAdapter(Context context, List<CommentInfo> data, CommentPopupWindow.ReplyListener replyListener, String authorId, String contactId) {
		this.mContext = context;
		this.data = data;
		this.listener = replyListener;
		this.contactId = contactId;
		this.authorId = authorId;
		mInflater = LayoutInflater.from(context);

		popupWindow = new CommentPopupWindow(context);
		popupWindow.setReplyListener(listener);
		popupWindow.setActionListener(this);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The id is just the list position, so it changes when a comment is removed above it.
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewgroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.adapter_topic_comment, viewgroup, false);
			holder.commentList = (LinearListView) view.findViewById(R.id.adapter_comment_second_list);
			holder.userLayout = view.findViewById(R.id.adapter_comment_user_layout);
			holder.nameText = (TextView) view.findViewById(R.id.adapter_comment_name_tx);
			holder.contentText = (TextView) view.findViewById(R.id.adapter_comment_content_tx);
			holder.headImage = (CircleImageView) view.findViewById(R.id.adapter_comment_head_img);
			holder.timeText = (TextView) view.findViewById(R.id.adapter_comment_time_tx);
			holder.coverImage = (ImageView) view.findViewById(R.id.adapter_comment_cover_img);
			holder.imageLayout = view.findViewById(R.id.adapter_comment_image_view);
			holder.pageText = (TextView) view.findViewById(R.id.adapter_comment_page_tx);
			holder.goodCountText = (TextView) view.findViewById(R.id.adapter_comment_good_count_tx);
			holder.goodImage = (ImageView) view.findViewById(R.id.adapter_comment_good_img);
			holder.allSecondCommentLayout = view.findViewById(R.id.adapter_comment_all_second_comment);
			holder.allSecondCommentText = (TextView) view.findViewById(R.id.adapter_comment_all_second_comment_tx);
			holder.voiceLayout = view.findViewById(R.id.adapter_comment_voice_view);
			holder.voiceStateImage = (ImageView) view.findViewById(R.id.adapter_comment_voice_state_img);
			holder.voiceTimeText = (TextView) view.findViewById(R.id.adapter_comment_voice_time_tx);
			holder.voiceLineLayout = view.findViewById(R.id.adapter_comment_voice_line_view);
			holder.waveView = (WaveformView) view.findViewById(R.id.adapter_comment_voice_wave_view);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Listeners below capture this object and position, so each click acts on the comment
		// bound at bind time, not on whatever the row shows later.
		final CommentInfo info = data.get(position);
		
		if(info.getReplyList() != null && info.getReplyList().size() > 0) {
			
			holder.commentList.setVisibility(View.VISIBLE);
			// A new nested adapter is built on every bind because the recycled row may have held
			// another comment's replies.
			holder.commentList.setAdapter(new CommentSecondAdapter(mContext, info, listener, authorId, false));
			
			// The "show all" link appears only past three replies; for example five replies gives
			// the text with 5 in it, and tapping opens SecondCommentActivity with the comment,
			// topic id, author id and this row's index.
			if(info.getReplyList().size() > 3){
				holder.allSecondCommentLayout.setVisibility(View.VISIBLE);
				holder.allSecondCommentText.setText("查看全部" + data.get(position).getReplyList().size() + "条评论");
				holder.allSecondCommentLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, SecondCommentActivity.class);
						intent.putExtra("extra_infor", (Serializable)data.get(position));
						intent.putExtra("extra_id", contactId);
						intent.putExtra("extra_author_id", authorId);
						intent.putExtra("extra_data_index", position);
						// The result request code 101 is only started when the context is a
						// CommentActivity; in any other host the tap does nothing.
						if((Activity)mContext instanceof CommentActivity) {
							((CommentActivity)mContext).startActivityForResult(intent, 101);
						}
					}
				});
			}else{
				holder.allSecondCommentLayout.setVisibility(View.GONE);
			}
		}else{
			holder.commentList.setVisibility(View.GONE);
			holder.allSecondCommentLayout.setVisibility(View.GONE);
		}
		
		// The cover shows only the first image, while pageText shows the total count, for example
		// 4 for four images.
		if (info.getImages() != null && info.getImages().size() > 0) {
			setImageLayout(holder.coverImage);
			holder.pageText.setText(info.getImages().size() + "");
			holder.imageLayout.setVisibility(View.VISIBLE);
			try {
				// Load errors are caught and printed so a bad image address cannot break binding
				// of the rest of the row.
				Glide.with(mContext).load(info.getImages().get(0)).into(holder.coverImage);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			goToPic(holder.coverImage, info.getImages());
			
		} else {
			holder.imageLayout.setVisibility(View.GONE);
		}
		
		// Any isGood above zero counts as praised by the current user.
		if(info.getIsGood() > 0) {
			holder.goodImage.setImageResource(R.drawable.ic_praise_yellow);
		} else {
			holder.goodImage.setImageResource(R.drawable.ic_praise_gray);
		}
		
		// The count is left blank at zero or below rather than showing 0.
		if(info.getGoods() > 0) {
			holder.goodCountText.setText("" + info.getGoods());
		} else {
			holder.goodCountText.setText("");
		}
		
		// A non-empty voice address replaces the text content with the voice player view.
		if(!TextUtils.isEmpty(info.getVoice())) {
			holder.voiceLayout.setVisibility(View.VISIBLE);
			holder.contentText.setVisibility(View.GONE);
			
			// With no stored duration, the length is read from the voice file name by
			// getVoiceTime.
			if(TextUtils.isEmpty(info.getMp3Time())) {
				holder.voiceTimeText.setText(getVoiceTime(info.getVoice()));
			} else {
				holder.voiceTimeText.setText(info.getMp3Time() + "''");
			}
			
			showVoice(holder, info, position);
			
		} else {
			holder.voiceLayout.setVisibility(View.GONE);
			holder.contentText.setVisibility(View.VISIBLE);
			holder.contentText.setText(info.getContent());
		}

		holder.nameText.setText(info.getUserinfo().getUname());
		// addtime is in seconds and is multiplied by 1000 to get the milliseconds the formatter
		// takes; the long literal keeps the product from overflowing int.
		holder.timeText.setText(DateUtil.formatRelative(info.getAddtime() * 1000l));

		try {
			Glide.with(mContext).load(info.getUserinfo().getIcon()).into(holder.headImage);
		} catch (Exception e) {
			e.printStackTrace();
		}

		showAction(view, holder, info, position);
		showGood(holder.goodImage, info);
		
		// The head image opens the user's page only when the user name differs from this fixed
		// literal; otherwise taps on it are turned off.
		if(!info.getUserinfo().getUname().equals("某某某")){
			holder.headImage.setClickable(true);
			goToCafe(holder.headImage, info.getUserinfo().getUid());
		}else{
			holder.headImage.setClickable(false);
		}

		return view;
	}
	
	/**
	 * Binds the play button of one row and starts playback for the bound comment when it is
	 * tapped.
	 */
	private void showVoice(final ViewHolder holder, final CommentInfo info, final int position) {
		// The tag marks which comment this recycled button belongs to now; the playback callbacks
		// below compare against it by identity and ignore events once the row shows another
		// comment.
		holder.voiceStateImage.setTag(info);
		
		// Only rows other than the last one tapped are reset to the idle look, so the playing row
		// keeps its wave view while scrolling rebinds it.
		if(position != currentPosition) {
			holder.voiceStateImage.setImageResource(R.drawable.ic_voice_play_small);
			holder.voiceLineLayout.setVisibility(View.VISIBLE);
			holder.waveView.setVisibility(View.GONE);
		}
		
		holder.voiceStateImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Remembering the tapped position is what lets getView skip resetting this row's
				// player state on later binds.
				currentPosition = position;
				holder.waveView.setVisibility(View.VISIBLE);
				holder.voiceLineLayout.setVisibility(View.GONE);
				
				VoicePlayerUtil.getInstance().play(info.getVoice(), new VoicePlayerUtil.VoiceCallBack() {
					
					@Override
					public void onStart() {
						if(holder.voiceStateImage.getTag() != info) return;
						holder.voiceStateImage.setImageResource(R.drawable.ic_voice_pause_small);
					}
					
					@Override
					public void onProgress(String dtime) {
						if(holder.voiceStateImage.getTag() != info) return;
						holder.voiceTimeText.setText(dtime + "''");
					}
					
					@Override
					public void onPlay() {
						if(holder.voiceStateImage.getTag() != info) return;
						holder.waveView.start();
					}
					
					@Override
					public void onPause() {
						if(holder.voiceStateImage.getTag() != info) return;
						holder.voiceStateImage.setImageResource(R.drawable.ic_voice_play_small);
					}
					
					@Override
					public void onStop() {
						// The wave animation is stopped before the tag check, so it halts even
						// when the row now shows another comment.
						holder.waveView.stop();
						if(holder.voiceStateImage.getTag() != info) return;
						holder.voiceStateImage.setImageResource(R.drawable.ic_voice_play_small);
						if(TextUtils.isEmpty(info.getMp3Time())) {
							holder.voiceTimeText.setText(getVoiceTime(info.getVoice()));
						} else {
							holder.voiceTimeText.setText(info.getMp3Time() + "''");
						}
						
						holder.waveView.setVisibility(View.GONE);
						holder.voiceLineLayout.setVisibility(View.VISIBLE);
					}
				});
			}
		});
	
	}
	
	/**
	 * Takes the text after the last underscore up to the first dot; for example a file named
	 * rec_12.mp3 gives "12''", and a name with no underscore gives "00''".
	 */
	private String getVoiceTime(String voiceUrl) {
		int index = voiceUrl.lastIndexOf('_');
		if(index != -1) {
			// The dot is escaped because split takes a regular expression, where a bare dot
			// matches any character.
			String[] strs = voiceUrl.substring(index + 1).split("\\.");
			return strs[0] + "''";
		}
		return "00''";
	}
	
	/**
	 * Tapping anywhere on the row sets up the shared popup for this comment and opens it beside
	 * the user area.
	 */
	private void showAction(View view, final ViewHolder holder, final CommentInfo info, final int position) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				popupWindow.setReplyCommentInfo(info);
				// Clearing the second-level comment tells the popup this action targets a
				// top-level comment, not a reply.
				popupWindow.setSecondCommentInfo(null);
				
				// Delete is offered if the current user owns the topic (authorId) or wrote this
				// comment; report is offered only for comments by others.
				boolean mine = authorId.equals(GlobalApp.mApp.getUserInfo().getUid());
				boolean mineComment = info.getUserinfo().getUid().equals(GlobalApp.mApp.getUserInfo().getUid());
				popupWindow.showDelete(mine || mineComment);
				popupWindow.showReport(!mineComment);
				if(info.getIsGood() > 0) {
					popupWindow.hasPraise(true);
				} else {
					popupWindow.hasPraise(false);
				}
				// The popup sits 15dp right of and 32dp above the bottom of the user area,
				// converted to pixels for the device density.
				popupWindow.showAsDropDown(holder.userLayout, DensityUtil.dip2px(mContext, 15), -DensityUtil.dip2px(mContext, 32));
				
				// Stored last so that praise, report and delete from the popup act on this
				// comment.
				globalCommentInfo = info;
			}
		});
	}
	
	private void goToCafe(View view, final String userId) {
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, MyCafeActivity.class);
				intent.putExtra("extra_id", userId);
				mContext.startActivity(intent);
			}
		});
	}
	
	/**
	 * Unlike the row tap, the praise icon stores the comment and sends the praise request straight
	 * away, with no popup.
	 */
	private void showGood(View view, final CommentInfo info) {
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				globalCommentInfo = info;
				doGood();
			}
		});
	}

	/**
	 * Opens the image viewer at the first image with the whole list, matching the cover that shows
	 * image 0.
	 */
	private void goToPic(View view, final List<String> images) {
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, ImageActivity.class);
				intent.putExtra("position", 0);
				intent.putExtra("image_list", (Serializable) images);
				NetworkUtils.startActivity((Activity)mContext, intent);
			}
		});
	}
	
	/**
	 * 设置单条图片的尺寸
	 * @param imageView
	 */
	private void setImageLayout(ImageView imageView) {
		// The cover is made as tall as the screen width minus 30dp; for example a 1080px wide
		// screen at density 3 gives 1080 − 90 = 990px.
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.height = DensityUtil.getScreenWidth(mContext) - DensityUtil.dip2px(mContext, 30);
		imageView.setLayoutParams(params);
	}
	
	/**
	 * Sends a praise or unpraise request for the stored comment, picking the endpoint from its
	 * current isGood value.
	 */
	private void doGood() {
		// The comment is taken into a local first, because another tap may replace
		// globalCommentInfo before the response arrives.
		final CommentInfo commentInfo = globalCommentInfo;
		
		String url = "";
		
		if (globalCommentInfo.getIsGood() > 0) {// 取消点赞
			url = "https://api5.service.example/version5.0/comment/delGood.php";
		} else {// 点赞
			url = "https://api5.service.example/version5.0/comment/addGood.php";
		}

		RequestParams mParams = new RequestParams();
		mParams.put("id", globalCommentInfo.getId());
		NetworkUtils.prepareRequest();
		ApiClient.request(url, mParams, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				try {

					ResultInfo result = JSON.parseObject(arg2, ResultInfo.class);
					// The response handler updates the comment captured when the request was
					// sent.
					if (result.isSuccess()) {
						// The local praise state and count are flipped only after the server
						// agrees; for example goods 5 with isGood 0 becomes goods 6 with isGood 1.
						if (commentInfo.getIsGood() == 0) {
							commentInfo.setIsGood(1);
							commentInfo.setGoods(commentInfo.getGoods() + 1);
						} else {
							commentInfo.setGoods(commentInfo.getGoods() - 1);
							commentInfo.setIsGood(0);
						}

						notifyDataSetChanged();

					} else {
						ToastUtils.showToast(mContext, result.getErrorMsg());
					}
				} catch (Exception e) {
					// Parse errors are only printed, so a malformed reply leaves the comment
					// unchanged and shows nothing to the user.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				ToastUtils.showToast(mContext, "网络异常,请稍后重试");
			}
		});
	}
	
	/**
	 * Deletes the stored comment on the server and, on success, removes that same object from the
	 * list.
	 */
	private void deleteComment() {
		final CommentInfo commentInfo = globalCommentInfo;
		RequestParams mParams = new RequestParams();
		mParams.put("id", globalCommentInfo.getId());
		String url = "https://api5.service.example/version5.0/comment/del.php";
		NetworkUtils.prepareRequest();
		ApiClient.request(url, mParams, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {

				try {
					ResultInfo result = JSON.parseObject(arg2, ResultInfo.class);
					// Removal is by object, not by position, so it still finds the right entry if
					// the list shifted while the request was pending.
					if (result.isSuccess()) {

						// 删除成功
						data.remove(commentInfo);
						notifyDataSetChanged();
					} else {
						ToastUtils.showToast(mContext, result.getErrorMsg());
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				ToastUtils.showToast(mContext, "网络异常,请稍后重试");
			}
		});

	}
	
	/**
	 * Reports the stored comment with type 1; the only visible result is a toast.
	 */
	private void doReport() {

		RequestParams mParams = new RequestParams();
		mParams.put("contentid", globalCommentInfo.getId());
		mParams.put("type", 1);
		
		String url = "https://api5.service.example/version5.0/pub/report.php";
		NetworkUtils.prepareRequest();
		ApiClient.request(url, mParams, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {

				try {

					ResultInfo result = JSON.parseObject(arg2, ResultInfo.class);
					if (result.isSuccess()) {
						ToastUtils.showToast(mContext, "举报成功");
					} else {
						ToastUtils.showToast(mContext, result.getErrorMsg());
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				ToastUtils.showToast(mContext, "网络异常,请稍后重试");
			}
		});
	}
	
	private String getSigString(String postData){
		
		String mySig = "0";
		if(GlobalApp.mApp.isLogin()){
			UserInfo userInfo = GlobalApp.mApp.getUserInfo();
			mySig = userInfo.getUid() + userInfo.getPassword();
		}
		
		return "?sig=" + Md5Util.md5(mySig + postData);
	}
	
	/**
	 * Holds the row's child views, found once when a row is inflated and kept in its tag for later
	 * binds.
	 */
	private class ViewHolder {
		private LinearListView commentList;
		private View userLayout;
		private TextView nameText;
		private TextView timeText;
		private TextView contentText;
		private CircleImageView headImage;
		private ImageView coverImage;
		private TextView pageText;
		private View imageLayout;
		private TextView goodCountText;
		private ImageView goodImage;
		private View allSecondCommentLayout;
		private TextView allSecondCommentText;
		private View voiceLayout;
		private ImageView voiceStateImage;
		private TextView voiceTimeText;
		private WaveformView waveView;
		private View voiceLineLayout;
	}
	
	/**
	 * 修改某条评论信息
	 * @param commentInfo
	 * @param position
	 */
	public void setComment(CommentInfo commentInfo, int position) {
		// Replaces the entry at position with the given comment; position must be between 0 and
		// size − 1, or remove throws IndexOutOfBoundsException.
		data.remove(position);
		data.add(position, commentInfo);
		notifyDataSetChanged();
	}

	@Override
	public void praise() {
		// Acts on the comment stored by the last row tap, since the popup passes no comment of its
		// own.
		doGood();
	}

	@Override
	public void look() {
		
	}

	@Override
	public void report() {
		
		// Reporting needs a confirmation first; cancelling sends nothing.
		DialogUtil.showConfirmDialog(mContext, "你确定要举报么?", new DialogUtil.ConfirmListener() {

			@Override
			public void sure() {
				doReport();
			}
			
			@Override
			public void cancel() {
				
			}
		});
	}

	@Override
	public void delete() {
		// Deleting needs a confirmation first; only the confirm button sends the delete request.
		DialogUtil.showConfirmDialog(mContext, "你确定要删除这条评论么?", new DialogUtil.ConfirmListener() {

			@Override
			public void sure() {
				deleteComment();
			}
			
			@Override
			public void cancel() {
				
			}
		});
	}

}
