/*
 * Static helpers that build and immediately show modal dialogs, either through AlertDialog.Builder
 * with two buttons or as a plain Dialog inflated from a layout and styled by a theme. Choices come
 * back through two callbacks: ConfirmListener for the positive and negative buttons, and
 * VerifyListener, which carries an int that is an action code or a list index depending on the
 * dialog. Nothing is returned to the caller. Each click handler calls its listener without a null
 * check, so callers must pass one. The nested ListDialogAdapter renders the rows for the list
 * dialog and keeps track of the highlighted row.
 */
package com.zennovia.client.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennovia.client.R;
import com.zennovia.client.ui.activity.LoginActivity;

import java.util.List;

/**
 * 弹出框工具类
 */
public class DialogUtil {

    // 输入的内容采用“取消确定”弹出框 showConfirmDialog
    public static void showConfirmDialog(Context context, String message, final ConfirmListener listener) {
        // The title and the button captions are fixed Chinese text. AlertDialog closes itself
        // after either button is clicked, so the positive branch only forwards to listener.sure().
        new AlertDialog.Builder(context).setTitle("温馨提示")
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.sure();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel() runs before the dialog is dismissed, so the listener still sees it on
                // screen. A back press or an outside touch closes the dialog without reaching
                // either callback.
                listener.cancel();
                dialog.dismiss();
            }
        }).show();
    }

    // “继续暂停”弹出框
    public static void showResumePauseDialog(Context context, String message, final ConfirmListener listener) {
        // Same two-button shape as showConfirmDialog, but the positive caption means continue and
        // maps to sure(), while the negative caption means pause and maps to cancel().
        new AlertDialog.Builder(context).setTitle("温馨提示")
                .setMessage(message)
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.sure();
                    }
                }).setNegativeButton("暂停", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This does not call dismiss itself, because the builder closes the dialog after
                // the click anyway.
                listener.cancel();
            }
        }).show();
    }

    // 自定义的弹出框
    public static void showCustomConfirmDialog(final Context context, final ConfirmListener listener, String title, String sure, String cancel, String message) {
        // The caller supplies the title, both captions and the message. showLivingTopicDialog uses
        // this method for its report confirmation.
        new AlertDialog.Builder(context).setTitle(title)
                .setMessage(message)
                .setPositiveButton(sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Here the dialog is dismissed before the callback runs. A listener that
                        // opens another dialog therefore does so after this one is already gone.
                        dialog.dismiss();
                        listener.sure();
                    }
                }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.cancel();
            }
        }).show();
    }

    // 消息弹出框
    public static void showMessageDialog(Context context, String message) {
        // Has no buttons, only a text view that receives the message. Besides back, the way to
        // close it is the outside touch enabled below.
        Dialog dialog = new Dialog(context, R.style.Dialog_Style);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_message, null);
        TextView messageTextView = (TextView) view.findViewById(R.id.dialog_message_tx);
        messageTextView.setText(message);

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    // 转发确认弹出框
    public static void showForwardDialog(Context context, final VerifyListener listener) {
        // Three tappable parts: the sure text reports code 0 and closes, while the close image and
        // the forward view only cancel.
        Dialog dialog = new Dialog(context, R.style.Dialog_Forward_Style);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_forward, null);
        TextView sureTextView = (TextView) view.findViewById(R.id.dialog_sure_textView);
        ImageView closeImageView = (ImageView) view.findViewById(R.id.dialog_close_imageView);
        View forwardView = view.findViewById(R.id.dialog_forward_view);

        // Outside touches are disabled further down, so tapping this view or the close image is
        // what dismisses the dialog without choosing.
        forwardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        sureTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the dialog is cancelled. The code is always 0, since
                // this dialog offers a single action.
                listener.sure(0);
                dialog.cancel();
            }
        });
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    // 更多操作弹出框，select_type为true时显示为回复，否则显示为收藏
    public static void showHomeMoreDialog(Context context, final boolean isOwn, boolean select_type, final VerifyListener listener) {
        // Declared final because the anonymous listeners below capture it.
        final Dialog dialog = new Dialog(context, R.style.Dialog_Forward_Style);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_home_more, null);
        TextView favTextView = (TextView) view.findViewById(R.id.dialog_home_more_fav_textView);
        TextView reportOrDelTextView = (TextView) view.findViewById(R.id.dialog_home_more_report_or_del_textView);
        ImageView closeImageView = (ImageView) view.findViewById(R.id.dialog_home_more_close_imageView);
        View moreView = view.findViewById(R.id.dialog_home_more_view);

        // select_type only changes the first item's label, and a tap on it reports 0 either way.
        // The caller must therefore remember which label it asked for.
        favTextView.setText(select_type ? "回复" : "收藏");
        // Example: with isOwn true the item reads as delete, is colored color_ff4f4f and reports
        // 1. With isOwn false it reads as report, is colored color_333_9b9 and reports 2.
        reportOrDelTextView.setText(isOwn ? "删除" : "举报");
        reportOrDelTextView.setTextColor(context.getResources().getColor(isOwn ? R.color.color_ff4f4f : R.color.color_333_9b9));

        favTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.sure(0);
                dialog.cancel();
            }
        });
        reportOrDelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.sure(isOwn ? 1 : 2);
                dialog.cancel();
            }
        });
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // The surrounding view cancels just like the close image, because outside-touch cancelling
        // is turned off.
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    // 举报内容
    public static void showReportDialog(Context context, final VerifyListener listener) {
        // Uses the same view ids as the home-more dialog, but inflates its own layout with only
        // the report action. A tap reports 1, which is the code showHomeMoreDialog uses for
        // delete, so what the code means depends on which dialog received the listener.
        final Dialog dialog = new Dialog(context, R.style.Dialog_Forward_Style);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_report, null);
        TextView reportTextView = (TextView) view.findViewById(R.id.dialog_home_more_report_or_del_textView);
        ImageView closeImageView = (ImageView) view.findViewById(R.id.dialog_home_more_close_imageView);
        View moreView = view.findViewById(R.id.dialog_home_more_view);

        reportTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.sure(1);
                dialog.cancel();
            }
        });
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    // 秘密说明
    public static void showSecretGuideDialog(Context context) {
        // Informational dialog with no callback. It closes from its know text or from an outside
        // touch.
        Dialog dialog = new Dialog(context, R.style.Dialog_Style);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_secret_guide, null);
        TextView knowTextView = (TextView) view.findViewById(R.id.dialog_secret_know_textView);

        knowTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    // 列表选择弹出框
    public static void showListDialog(Context context, List<String> list, int currentPostion, final VerifyListener listener) {
        // Opens with currentPostion highlighted. A tap moves the highlight, reports the index and
        // then closes the dialog.
        final Dialog dialog = new Dialog(context, R.style.Dialog_Style);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_list, null);
        final ListView listView = (ListView) view.findViewById(R.id.dialog_listView);
        final ListDialogAdapter adapter = new ListDialogAdapter(context, list, currentPostion);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener receives the raw list index; for example, tapping the third row
                // reports 2.
                adapter.changStatus(position);
                listener.sure(position);
                dialog.cancel();
            }
        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    // 未登录提示
    public static void showNotLoginDialog(final Context context) {
        // The close image only cancels. The login image starts LoginActivity from the given
        // context and then cancels.
        final Dialog dialog = new Dialog(context, R.style.Dialog_Style);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_not_login_hint, null);
        ImageView closeImageView = (ImageView) view.findViewById(R.id.dialog_not_login_write_close_img);
        ImageView loginImageView = (ImageView) view.findViewById(R.id.fragment_login_btn);

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        loginImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No FLAG_ACTIVITY_NEW_TASK is added, so this relies on the context being an
                // Activity, which the dialog window also needs.
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
                dialog.cancel();
            }
        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    // 直播专用Dialog
    public static void showLivingTopicDialog(final Context context, String content) {
        // Shows the given content text. Outside touches are disabled, so only the close image, the
        // report text's confirmation or back end it.
        final Dialog dialog = new Dialog(context, R.style.Dialog_Style);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_living_topic, null);
        ImageView closeImageView = (ImageView) view.findViewById(R.id.dialog_living_topic_close_imageView);
        TextView contentTextView = (TextView) view.findViewById(R.id.dialog_living_topic_content_textView);
        TextView reportTextView = (TextView) view.findViewById(R.id.dialog_living_topic_report_textView);

        contentTextView.setText(content);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        reportTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report tap opens a second confirmation on top of this dialog. Either answer
                // also cancels this dialog, and only the confirm branch shows the success toast.
                DialogUtil.showCustomConfirmDialog(context, new ConfirmListener() {
                    @Override
                    public void sure() {
                        ToastUtils.showToast(context, "举报成功");
                        dialog.cancel();
                    }

                    @Override
                    public void cancel() {
                        dialog.cancel();
                    }
                }, "温馨提示", "确认", "取消", "确认要举报本次直播吗?");
            }
        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Two-outcome callback for the AlertDialog helpers: sure() for the positive button, cancel()
     * for the negative one.
     */
    public interface ConfirmListener {
        void sure();

        void cancel();
    }

    /**
     * Single-method callback whose int is an action code or a row index, depending on which dialog
     * received it.
     */
    public interface VerifyListener {
        void sure(int position);
    }

    /**
     * Adapter for showListDialog that shows each string as a row and marks the row at
     * currentPosition as selected.
     */
    public static class ListDialogAdapter extends BaseAdapter {

        private List<String> items;
        private Context context;
        /**
         * Index of the highlighted row. A value outside 0..size-1 leaves every row unhighlighted.
         */
        private int currentPosition;

        public ListDialogAdapter(Context context, List<String> items, int currentPosition) {
            this.items = items;
            this.context = context;
            this.currentPosition = currentPosition;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position, since the rows have no other identity.
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled. A new one is inflated with its child views cached in a
            // ViewHolder tag; otherwise the cached holder is reused so findViewById is skipped.
            if (contentView == null) {
                holder = new ViewHolder();
                contentView = LayoutInflater.from(context).inflate(R.layout.adapter_dialog_list, parent, false);
                holder.textView = (TextView) contentView.findViewById(R.id.adapter_dialog_textView);
                holder.imageView = (ImageView) contentView.findViewById(R.id.adapter_dialog_iamgeView);
                contentView.setTag(holder);
            } else {
                holder = (ViewHolder) contentView.getTag();
            }
            holder.textView.setText(items.get(position));
            // Both branches set the color and the image visibility because a recycled row may
            // still show the previous row's selected state. Without the else branch, stale
            // highlights would remain.
            if (currentPosition == position) {
                holder.textView.setTextColor(context.getResources().getColor(R.color.color_57ac68));
                holder.imageView.setVisibility(View.VISIBLE);
            } else {
                holder.textView.setTextColor(context.getResources().getColor(R.color.color_333333));
                holder.imageView.setVisibility(View.GONE);
            }
            return contentView;
        }

        public void changStatus(int currentPosition) {
            this.currentPosition = currentPosition;
            // Invalidating the data set makes the ListView rebuild its rows, which moves the
            // highlight to the new position.
            notifyDataSetInvalidated();
        }

        /**
         * Holds the row's text and image views and is stored as the row view's tag.
         */
        public class ViewHolder {
            private TextView textView;
            private ImageView imageView;
        }
    }

}
