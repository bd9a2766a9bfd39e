/*
 * Drives an editor list in which each GraphicInfo is shown either as a text block or as an image,
 * depending on whether it has an image url. Text in row 0 acts as the title, with its own EditText
 * and a description view shown while it is empty; other text rows use the content EditText. Edits
 * are written straight back into the GraphicInfo by a TextWatcher kept in the EditText's tag, and
 * that watcher is removed before each rebind. Image rows load through Universal Image Loader. The
 * listener's imageComplete is called when the item at lastImagePosition finishes loading, or right
 * away when that index is -1. Long-pressing an image offers replace or remove through the
 * listener.
 */
package com.zennovia.client.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zennovia.client.R;
import com.zennovia.client.model.GraphicInfo;

import java.util.List;

public class GraphicAdapter extends BaseAdapter {

    private static final String TAG = GraphicAdapter.class.getName();
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private List<GraphicInfo> data;
    private GraphicListener listener;
    /**
     * Holds the index of the last image-type item, or -1 when there is none; the load callback
     * compares it with the item's current index.
     */
    private int lastImagePosition = -1;

    public GraphicAdapter(Context context, List<GraphicInfo> data, GraphicListener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
        this.inflater = LayoutInflater.from(this.context);
        this.imageLoader = ImageLoader.getInstance();
        // Images are decoded as RGB_565 at two bytes per pixel and cached on disk only, so a
        // rebound row reloads from the disk cache rather than memory.
        this.options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_default)
                .showImageOnFail(R.drawable.ic_default)
                .showImageOnLoading(R.drawable.ic_default)
                .cacheOnDisk(true)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // data must be non-null here, because checkImagePosition calls size() on it immediately.
        checkImagePosition();
    }

    public GraphicListener getListener() {
        return this.listener;
    }

    /**
     * Scans every item and keeps the last index whose type is image; for example, types
     * [0,1,0,1,0] give 3, and a list with no images gives -1. Call it after the list changes so
     * the completion check compares against the right index.
     */
    public void checkImagePosition() {
        this.lastImagePosition = -1;
        for (int i = 0; i < this.data.size(); i++) {
            if (getType(this.data.get(i)) == 1) {
                this.lastImagePosition = i;
            }
        }
    }

    /**
     * Sets the index without scanning, so the caller must pass an index that matches data, or -1.
     */
    public void setImagePosition(int imagePosition) {
        this.lastImagePosition = imagePosition;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.data.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        return this.data.get(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return position;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup root) {
        ItemHolder holder;
        if (convertView == null) {
            holder = new ItemHolder();
            // The row is inflated without a parent, so the layout params declared on the root of
            // item_graphic_layout are not applied.
            convertView = this.inflater.inflate(R.layout.item_graphic_layout, null);
            holder.contentEditText = (EditText) convertView.findViewById(R.id.item_graphic_ed);
            holder.titleDescText = (TextView) convertView.findViewById(R.id.item_graphic_title_desc_tx);
            holder.titleLayout = convertView.findViewById(R.id.item_graphic_title_layout);
            holder.contentImage = (ImageView) convertView.findViewById(R.id.item_graphic_img);
            holder.textLayout = convertView.findViewById(R.id.item_graphic_text_layout);
            holder.imageLayout = convertView.findViewById(R.id.item_graphic_img_layout);
            holder.titleEditText = (EditText) convertView.findViewById(R.id.item_graphic_title);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        GraphicInfo graphicInfo = this.data.get(position);
        // Every section is hidden first because a recycled row may still show the sections of its
        // previous item; showText or showImage then reveals only what it needs.
        holder.titleLayout.setVisibility(View.GONE);
        holder.textLayout.setVisibility(View.GONE);
        holder.imageLayout.setVisibility(View.GONE);
        holder.titleEditText.setVisibility(View.GONE);
        holder.contentEditText.setVisibility(View.GONE);
        // The old watchers are detached before any setText below; otherwise setting the new item's
        // text would fire the previous item's watcher and overwrite that item's content.
        removeEditListener(holder.titleEditText);
        removeEditListener(holder.contentEditText);
        // getType returns only 0 or 1, so every row takes one of the two branches.
        switch (getType(graphicInfo)) {
            case 0:
                showText(holder, position, graphicInfo);
                break;
            case 1:
                showImage(holder, position, graphicInfo);
                break;
        }
        return convertView;
    }

    private void showText(ItemHolder holder, int position, GraphicInfo graphicInfo) {
        holder.textLayout.setVisibility(View.VISIBLE);
        // Only the first row can be a title; it uses titleEditText instead of contentEditText.
        if (position == 0) {
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.titleEditText.setVisibility(View.VISIBLE);
            // An empty title shows the description view in its place; the watcher hides that view
            // again as soon as the field is edited.
            if (!TextUtils.isEmpty(graphicInfo.getContent())) {
                holder.titleEditText.setText(graphicInfo.getContent());
                holder.titleDescText.setVisibility(View.GONE);
            } else {
                holder.titleEditText.setText("");
                holder.titleDescText.setVisibility(View.VISIBLE);
            }
        } else {
            holder.titleEditText.setVisibility(View.GONE);
            // Only the last row gets the edit hint; other rows clear it so a recycled view does
            // not keep a stale hint.
            if (position == this.data.size() - 1) {
                holder.contentEditText.setHint("     点此编辑文本");
            } else {
                holder.contentEditText.setHint("");
            }
            holder.contentEditText.setVisibility(View.VISIBLE);
            holder.contentEditText.setText(graphicInfo.getContent());
        }
        // The watchers are attached after the text has been set, so the setText calls above do not
        // write back into graphicInfo.
        setEditListener(holder.titleEditText, graphicInfo, position, holder.titleDescText);
        setEditListener(holder.contentEditText, graphicInfo, position, holder.titleDescText);
    }

    private void showImage(final ItemHolder holder, int position, final GraphicInfo info) {
        holder.imageLayout.setVisibility(View.VISIBLE);
        setLongClickEvent(info, holder.contentImage);
        // When the last scan found no image, or -1 was set directly, imageComplete is reported as
        // soon as an image row is bound rather than after a load.
        if (this.lastImagePosition == -1) {
            this.listener.imageComplete();
        }
        // A local path takes precedence, and the remote image url is used only when the local one
        // is empty.
        String localUrl = info.getLocalUrl();
        if (TextUtils.isEmpty(localUrl)) {
            localUrl = info.getImageUrl();
        }
        this.imageLoader.displayImage(localUrl, holder.contentImage, this.options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // indexOf matches with equals and returns the first hit; it is evaluated when
                // loading ends, so it uses the list and lastImagePosition as they stand then, not
                // as they were at bind time.
                if (GraphicAdapter.this.data.indexOf(info) == GraphicAdapter.this.lastImagePosition) {
                    GraphicAdapter.this.listener.imageComplete();
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private void setEditListener(final EditText editText, final GraphicInfo graphicInfo, final int position, final TextView titleDescText) {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change writes the full current text into the item; in row 0 the
                // description view is hidden after any edit, even one that empties the field.
                graphicInfo.setContent(editText.getText().toString());
                if (position == 0) {
                    titleDescText.setVisibility(View.GONE);
                }
            }
        };
        editText.addTextChangedListener(watcher);
        // Storing the watcher in the tag lets removeEditListener find and detach it on the next
        // bind, so these EditTexts' tags are used only for this purpose.
        editText.setTag(watcher);
    }

    private void removeEditListener(EditText editText) {
        Object tag = editText.getTag();
        if (tag instanceof TextWatcher) {
            editText.removeTextChangedListener((TextWatcher) tag);
            editText.setTag(null);
        }
    }

    private void setLongClickEvent(final GraphicInfo info, final ImageView imageView) {
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                GraphicAdapter.this.showTipDialog(imageView, info);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    private void showTipDialog(final ImageView imageView, final GraphicInfo info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle("");
        // Option index 0 replaces the image and 1 removes it, so the order of entries in
        // pic_options must match; any other index is ignored.
        builder.setItems(R.array.pic_options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        GraphicAdapter.this.listener.replaceImage(info);
                        return;
                    case 1:
                        GraphicAdapter.this.listener.removeImage(info);
                        return;
                    default:
                        return;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Returns 1 when the image url is non-empty and 0 otherwise, whatever the content; for
     * example, content "abc" with a non-empty image url gives 1.
     */
    private int getType(GraphicInfo graphicInfo) {
        if (graphicInfo.getContent() == null || graphicInfo.getContent().equals("")) {
        }
        if (graphicInfo.getImageUrl() == null || graphicInfo.getImageUrl().equals("")) {
            return 0;
        }
        return 1;
    }

    private class ItemHolder {
        public EditText titleEditText;
        public View titleLayout;
        public TextView titleDescText;
        public EditText contentEditText;
        public ImageView contentImage;
        public View textLayout;
        public View imageLayout;

        private ItemHolder() {
        }
    }

    /**
     * Callbacks to the hosting screen; this adapter calls imageComplete from image binding and
     * loading, and calls replaceImage and removeImage from the long-press dialog.
     */
    public interface GraphicListener {
        void imageComplete();

        void removeImage(GraphicInfo graphicInfo);

        void replaceComplete();

        void replaceImage(GraphicInfo graphicInfo);
    }
}
