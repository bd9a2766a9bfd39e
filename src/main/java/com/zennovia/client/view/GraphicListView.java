/*
 * Builds a vertical list of rows straight from a BaseAdapter, wrapping each adapter view in its
 * own vertical LinearLayout container. setAdapter calls notifyChange, which discards every row and
 * rebuilds one container per adapter position; add, delete and replace then edit a single row in
 * place, so callers must keep the adapter's data and the child positions in step. Row clicks
 * report the container's index at click time with the adapter item at that index. replace writes
 * text or loads an image, signalling the GraphicAdapter's listener through replaceComplete.
 */
package com.zennovia.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zennovia.client.R;
import com.zennovia.client.adapter.GraphicAdapter;
import com.zennovia.client.model.GraphicInfo;

public class GraphicListView extends LinearLayout {
    /**
     * Must be set through setAdapter before notifyChange, add or replace run; replace also
     * requires a GraphicAdapter.
     */
    private BaseAdapter adapter;
    private MyOnItemClickListener onItemClickListener;
    //保存设定的图片、视频、文字顶部的边距
    private int Margin=0;
    //ListView页面的上下文
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public GraphicListView(Context context) {
        this(context, null);
    }

    public GraphicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttr(attrs);
        this.context=context;
        //创建一个图片下载类的对象
        this.imageLoader=ImageLoader.getInstance();
        //定义读取的图像的配置文件
        this.options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_default)
                .showImageOnFail(R.drawable.ic_default)
                .showImageOnLoading(R.drawable.ic_default)
                .cacheOnDisk(true)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.EXACTLY)	// 图片的缩放类型
                .bitmapConfig(Bitmap.Config.RGB_565)				// 设定图像的解码类型
                .build();							// 创建
    }


    /**
     * Clears all children and rebuilds every row from the adapter, which must not be null.
     */
    public void notifyChange(){

        //记录需要变更内容的元素在布局中的位置
        int startIndex=0;
        int childCount=getChildCount();

        //删除之前布局内容并重新布局
        if (childCount>0){
            removeAllViews();
        }

        //定义元素的布局参数为全屏
        final LinearLayout.LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        // One params object is shared by every container and child in this loop, so margins set on
        // it apply to all of them.
        for (int i=startIndex;i<adapter.getCount();i++){

            final LinearLayout container=new LinearLayout(getContext());
            //该布局作为图片,视频,播客内容的容器
            container.setLayoutParams(params);
            container.setOrientation(VERTICAL);

            //设置图片、视频、文字顶部的边距
            if (i==startIndex){
                params.setMargins(0,Margin,0,0);
            }else {
                params.setMargins(0,Margin,0,0);
            }

            //读取设定的每个元素的内容，并将其加入刚刚创建的容器中
            View child=adapter.getView(i,null,null);
            // Only middle children get the shared params; the first and last keep the layout
            // params the adapter gave them. With 4 items, positions 1 and 2 get them.
            if (i!=adapter.getCount()-1&&i!=startIndex){
                child.setLayoutParams(params);
            }
            // The position is read with indexOfChild when the click happens, so it stays right
            // after later add or delete calls shift rows.
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener!=null){
                        onItemClickListener.onItemClick(GraphicListView.this, container, indexOfChild(container), adapter.getItem(indexOfChild(container)));
                    }
                }
            });
            container.addView(child);
            //将容器加入对应布局的父布局中
            addView(container,i);
        }
    }

    /**
     * Inserts one row at position using the adapter's view for that same position, so the adapter
     * must already hold the new item; position must lie between 0 and the current child count.
     */
    public void add(final int position){
        //定义元素的布局参数为全屏
        final LinearLayout.LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

        final LinearLayout container=new LinearLayout(getContext());
        //该布局作为图片,视频,播客内容的容器
        container.setLayoutParams(params);
        container.setOrientation(VERTICAL);

        //设置图片、视频、文字顶部的边距
        params.setMargins(0,Margin,0,0);

        final View child=adapter.getView(position, null, null);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener!=null){
                    onItemClickListener.onItemClick(GraphicListView.this, container, indexOfChild(container), adapter.getItem(indexOfChild(container)));
                }
            }
        });
        container.addView(child);
        //将容器加入对应布局的父布局中
        addView(container,position);
    }

    /**
     * Removes only the row view; dropping the item from the adapter is left to the caller.
     */
    public void delete(int position){
        removeViewAt(position);
    }

    /**
     * findViewById searches the row's container for the text and image views. Text items update at
     * once and call replaceComplete; image items call it later, from the image loader.
     */
    public void replace(int position,GraphicInfo info){
        View view = getChildAt(position);
        EditText editText = (EditText) view.findViewById(R.id.item_graphic_ed);
        ImageView imageView = (ImageView) view.findViewById(R.id.item_graphic_img);
        if (getType(info)==0){
            editText.setText(info.getContent());
            ((GraphicAdapter)adapter).getListener().replaceComplete();
        }else{
            showImage(imageView, info);
        }
    }

    /**
     * Loads the item's local URL, not its image URL; replaceComplete fires only on successful
     * completion, not on failure or cancel.
     */
    private void showImage(ImageView iv,GraphicInfo info){
        imageLoader.displayImage(info.getLocalUrl(), iv, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String str, View view) {

            }

            @Override
            public void onLoadingFailed(String str, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String str, View view, Bitmap bitmap) {
                ((GraphicAdapter)adapter).getListener().replaceComplete();
            }

            @Override
            public void onLoadingCancelled(String str, View view) {

            }
        });
    }

    /**
     * Returns 1 when the image URL is non-empty and 0 otherwise, so an item with both text and an
     * image counts as an image, and one with neither counts as text.
     */
    private int getType(GraphicInfo info){
        int type=0;//文本
        if (info.getContent()!=null&&!info.getContent().equals("")){
            type=0;
        }

        if (info.getImageUrl()!=null&&!info.getImageUrl().equals("")){
            type=1;//图片
        }
        return type;
    }

    public void initAttr(AttributeSet attrs){
        setOrientation(VERTICAL);
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        notifyChange();
    }

    public void setOnItemClickListener(MyOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Affects only rows built afterwards by notifyChange or add.
     */
    public void setMargin(int margin) {
        Margin = margin;
    }

    /**
     * parent is this layout, view is the row's container and position its current child index.
     */
    public interface MyOnItemClickListener{
        void onItemClick(ViewGroup parent, View view, int position, Object item);
    }
}
