/*
 * Lists the shared PlayList singleton with its current entry marked, over a blurred copy of the
 * current item's image. setListener makes this activity the ImageSwitcher's factory, so the
 * switcher's views come from makeView; progressLogic sets the title, starts the image load and
 * binds a PlayListAdapter to the playlist's entries and index. Glide delivers the image later, and
 * its target callback hands it to the switcher.
 */
package com.zennovia.client.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zennovia.client.R;
import com.zennovia.client.adapter.PlayListAdapter;
import com.zennovia.client.player.PlayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class PlayListActivity extends BaseActivity implements ViewSwitcher.ViewFactory{

    private static final String TAG = PlayListActivity.class
            .getSimpleName();

    private TextView titleTextView;
    private View backView;
    private ListView listView;
    private ImageSwitcher imageSwitcher;

    @Override
    protected int getLayoutResource() {
        openFullScreen();
        return R.layout.activity_play_list;
    }

    @Override
    protected void initView() {
        titleTextView = (TextView)findViewById(R.id.title_bar_title_tx);
        backView = findViewById(R.id.title_bar_back_view);
        listView = (ListView)findViewById(R.id.play_list);
        imageSwitcher = (ImageSwitcher)findViewById(R.id.play_list_image_switcher);

    }

    @Override
    protected void setListener() {
        backView.setOnClickListener(this);
        // Must be registered before loadImage can deliver a drawable, because the switcher builds
        // its two child views through makeView.
        imageSwitcher.setFactory(this);
    }

    @Override
    protected void progressLogic() {
        titleTextView.setText("播放列表");
        // Only starts the request; the image is set later in the Glide callback.
        loadImage();
        PlayListAdapter adapter = new PlayListAdapter(this, PlayList.getInstance().getList());
        listView.setAdapter(adapter);
        // The current index is set after binding, and the notify redraws rows so the playing entry
        // is marked.
        adapter.setIndex(PlayList.getInstance().getIndex());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_view:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public View makeView() {
        ImageView imageView = new ImageView(this);
        // CENTER_CROP fills the whole switcher and crops the edges instead of leaving empty bands.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    public void loadImage() {
        // With no current item or an empty image URL nothing is requested and the background stays
        // empty.
        if (PlayList.getInstance().getCurrent() != null
                && !TextUtils.isEmpty(PlayList.getInstance().getCurrent().getImgUrl())) {
            try {
                Glide.with(this).load(PlayList.getInstance().getCurrent().getImgUrl())
                        .bitmapTransform(new Transformation[]{new BlurTransformation(this, 25, 2)})
                        .into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation animation) {
                                showImage(resource,animation);
                            }
                            public void showImage(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                                imageSwitcher.setImageDrawable(resource);
                            }
                        });
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

}
