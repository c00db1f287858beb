/*
 * Full-screen image viewer: it reads image names, thumbnail rectangles and a start index from a
 * PutExtraImageUrlModel extra and builds one HttpImageView per image in a ViewPager. The start
 * image zooms from its thumbnail rectangle to the full screen, and the other images load only
 * after that animation ends. Back, a quick tap or a photo tap plays the reverse zoom toward the
 * current page's rectangle and finishes on completion. Touching a page attaches a
 * PhotoViewAttacher for pinch zoom. The save button writes the current page's bitmap to the media
 * store. position, startScale, current_position and mCurrentAnimator are shared by the page
 * listener, both animations and the touch handlers.
 */
package com.galrotix.activity.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrotix.R;
import com.galrotix.activity.base.BaseActivity;
import com.galrotix.bean.PutExtraImageUrlModel;
import com.galrotix.utils.LogUtil;
import com.galrotix.utils.Screen;
import com.galrotix.utils.ViewHolder;
import com.galrotix.views.HackyViewPager;
import com.galrotix.views.image.HttpImageView;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片查看器
 */
public class ImageShowActivity extends BaseActivity implements View.OnLongClickListener, View.OnClickListener {
    private static final String TAG = "ImageShowActivity";
    private int mShortAnimationDuration;
    private HackyViewPager mViewPager;
    private View container;
    private ImageViewPagerAdapter adapter;
    private List<HttpImageView> httpImageViewList = new ArrayList<>();
    /**
     * Thumbnail-to-screen ratio along the matching axis, recomputed by measureStartScale; it is
     * the start scale when showing and the end scale when hiding.
     */
    private float startScale;//放大缩放比例
    /**
     * The full screen rectangle at origin 0,0, the target of the show animation.
     */
    private Rect finalBounds;
    /**
     * Net page count moved since opening: each step to a lower page adds one and each step to a
     * higher page subtracts one. hideAnimtor shifts its X target by this many screen widths.
     */
    private int current_position = 0;
    private List<String> imageList = new ArrayList<>();//图片列表

    private Animator mCurrentAnimator;
    /**
     * Thumbnail bounds indexed like imageList; measureStartScale widens these rectangles in place.
     */
    private List<Rect> rectList = new ArrayList<>();
    /**
     * Index of the current page, first read from the intent and then updated on every page scroll.
     */
    private int position = 0;
    private List<PhotoViewAttacher> attacherList = new ArrayList<>();
    /**
     * Time of the last ACTION_DOWN, used to tell taps under 300 ms from longer presses.
     */
    private long current_click_time;
    private TextView tv_save;
    private TextView tv_page_number;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_show_layout);
        // The order matters: initializeView reads the intent extras and installs the adapter,
        // initializeData needs position and imageList for the page label, and initializeViewPager
        // fills the shared view list.
        initializeView();
        initializeData();
        initializeViewPager();
    }

    @Override
    protected void initializeView() {
        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        container = ViewHolder.init(this, R.id.container);
        mViewPager = ViewHolder.init(this, R.id.mViewPager);
        tv_page_number = ViewHolder.init(this, R.id.tv_page_number);
        // Keeps up to 8 pages on each side attached, so most image views stay in the pager.
        mViewPager.setOffscreenPageLimit(8);
        adapter = new ImageViewPagerAdapter(httpImageViewList);
        mViewPager.setAdapter(adapter);
        //设置最终大小
        finalBounds = new Rect();
        finalBounds.left = 0;
        finalBounds.top = 0;
        finalBounds.right = Screen.getInstance().widthPixels;
        finalBounds.bottom = Screen.getInstance().heightPixels;
        //获取传递的图片列表
        imageList = ((PutExtraImageUrlModel) getIntent().getParcelableExtra("image_urls")).getImage_urls();
        rectList = ((PutExtraImageUrlModel) getIntent().getParcelableExtra("image_urls")).getRects();
        position = ((PutExtraImageUrlModel) getIntent().getParcelableExtra("image_urls")).getPosition();
        tv_save = ViewHolder.init(this, R.id.tv_save);
        tv_save.setOnClickListener(this);
    }

    /**
     * 图片初始化
     */
    private void initializeViewPager() {

        for (int i = 0; i < imageList.size(); i++) {
            HttpImageView httpImageView = new HttpImageView(this);
            // Pivot 0,0 anchors scaling at the top-left corner, which lines up with the X/Y
            // animation to a rectangle's left and top.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100);
            httpImageView.setLayoutParams(layoutParams);
            httpImageView.setPivotX(0);
            httpImageView.setPivotY(0);
            httpImageViewList.add(httpImageView);
        }
        // The adapter holds the same list object, so this notification is enough to show the new
        // views.
        adapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(position);
        mViewPager.setClipChildren(false);//不裁剪子View
        current_position = 0;
        // Starts with the intent's index; the show animation runs on that image alone.
        zoomImageFromThumb(httpImageViewList.get(position), rectList.get(position), finalBounds);

    }

    @Override
    public boolean onLongClick(View v) {
        LogUtil.d("保存图片到本地");
        return false;
    }

    @Override
    protected void initializeData() {
        tv_page_number.setText((position + 1) + "/" + imageList.size());
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires many times during a drag, but current_position changes only
                // when the reported page differs from position.
                if (page < position) {
                    current_position++;
                } else if (page > position) {
                    current_position--;
                }
                position = page;
                tv_page_number.setText((page + 1) + "/" + imageList.size());
                // A rectangle already widened by an earlier call has the screen's aspect ratio, so
                // further calls shift it by about zero pixels.
                measureStartScale(rectList.get(position));
            }

            @Override
            public void onPageSelected(int page) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 网络加载图片
     *
     * @param expanded_image
     * @param startBounds
     * @param finalBounds
     */
    private void zoomImageFromThumb(HttpImageView expanded_image, Rect startBounds, Rect finalBounds) {
        // A running animation is cancelled so two animations never drive the same view properties.
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }
        // Only the current image is loaded here; the others load when the show animation ends.
        expanded_image.loadHttpImage("http://www.medapp.example/file/accessImg.api?accessName=" + imageList.get(position));
        measureStartScale(startBounds);
        showAnimtor(expanded_image);//显示动画
    }


    @Override
    public void finish() {
        super.finish();
        // Removes the window transition, because the zoom-out already animated the exit.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Does not call super; the activity closes from the hide animation's end listener.
        hideAnimtor(httpImageViewList.get(position));
    }

    /**
     * 计算放大缩小比例
     *
     * @param startBounds
     */
    private void measureStartScale(Rect startBounds) {
        // The rectangle is widened along one axis to match the screen's aspect ratio. For a
        // 1080x1920 screen (0.5625) and a 200x200 thumbnail (1.0), the vertical branch runs:
        // startScale is 200/1080 ≈ 0.185, startHeight ≈ 355.6, deltaHeight ≈ 77.8, and top and
        // bottom each move out by 77 after int truncation.
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {
            // Extend start bounds horizontally
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left = (int) (startBounds.left -
                    deltaWidth);
            startBounds.right = (int) (startBounds.right +
                    deltaWidth);
        } else {
            // Extend start bounds vertically
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top = (int) (startBounds.top -
                    deltaHeight);
            startBounds.bottom = (int) (startBounds.bottom +
                    deltaHeight);
        }
    }


    /**
     * 显示大图动画
     *
     * @param expanded_image
     */
    private void showAnimtor(final HttpImageView expanded_image) {
        AnimatorSet set = new AnimatorSet();
        // Moves from the thumbnail corner to 0,0 while scaling from startScale to 1, so the image
        // grows out of its thumbnail.
        set.play(ObjectAnimator.ofFloat(expanded_image, View.X,
                rectList.get(position).left,
                finalBounds.left))
                .with(ObjectAnimator.ofFloat(expanded_image, View.Y,
                        rectList.get(position).top,
                        finalBounds.top))
                .with(ObjectAnimator.ofFloat(expanded_image,
                        View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(expanded_image,
                        View.SCALE_Y, startScale, 1f));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new AnticipateOvershootInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentAnimator = null;
                for (int i = 0; i < httpImageViewList.size(); i++) {
                    if (i != position) {
                        // The remaining pages load only after the first zoom completes; a
                        // cancelled show animation skips this.
                        httpImageViewList.get(i).loadHttpImage("http://www.medapp.example/file/accessImg.api?accessName=" + imageList.get(i));
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

            }
        });
        set.start();
        mCurrentAnimator = set;
    }

    /**
     * 隐藏
     * @param expanded_image
     */
    private void hideAnimtor(final HttpImageView expanded_image) {
        // The scale is captured before cancelling, so a cancel or later page scroll cannot change
        // the target mid-animation.
        final float startScaleFinal = startScale;
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }

        AnimatorSet set = new AnimatorSet();
        // The target X is the thumbnail's left edge minus one screen width per page counted in
        // current_position.
        set.play(ObjectAnimator.ofFloat(expanded_image, View.X,
                rectList.get(position).left - Screen.getInstance().widthPixels * current_position))
                .with(ObjectAnimator.ofFloat(expanded_image,
                        View.Y, rectList.get(position).top))
                .with(ObjectAnimator
                        .ofFloat(expanded_image, View.SCALE_X, startScaleFinal))
                .with(ObjectAnimator
                        .ofFloat(expanded_image,
                                View.SCALE_Y, startScaleFinal));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                expanded_image.setVisibility(View.GONE);
                mCurrentAnimator = null;
                // Only a completed hide closes the activity; a cancelled one just hides the view.
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                expanded_image.setVisibility(View.GONE);
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationStart(Animator animation) {

            }
        });
        set.start();
        mCurrentAnimator = set;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                Drawable drawable = httpImageViewList.get(position).getDrawable();
                // Until the network image has arrived the drawable is not a BitmapDrawable, so
                // saving is refused with a toast.
                if (!(drawable instanceof BitmapDrawable)) {
                    dataManager.showToast("图片还没有加载完成");
                    break;
                }
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                // Every save uses the same fixed title and description strings.
                MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", "description");
                LogUtil.d("保存图片到本地 " + position);
                dataManager.showToast("保存成功");
                break;

        }
    }


    /**
     * Pages come from the pre-built shared view list, so instantiateItem adds and destroyItem
     * removes existing views instead of creating them.
     */
    public class ImageViewPagerAdapter extends PagerAdapter {

        private List<HttpImageView> httpImageViewList;

        public ImageViewPagerAdapter(List<HttpImageView> httpImageViewList) {
            this.httpImageViewList = httpImageViewList;
        }


        @Override
        public int getCount() {
            return httpImageViewList.size();

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView(httpImageViewList.get(position));

        }


        @Override

        public Object instantiateItem(ViewGroup container, final int position) {
            container.addView(httpImageViewList.get(position));
            // The tag stores the page index so the touch listener can find its own view.
            httpImageViewList.get(position).setTag(Integer.valueOf(position));
            httpImageViewList.get(position).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Integer index = (Integer) v.getTag();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            current_click_time = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_UP:
                            // A press shorter than 300 ms closes the viewer. A longer press
                            // creates a PhotoViewAttacher for zooming. Inside onPhotoTap, position
                            // is the instantiateItem parameter, not the activity field.
                            if (System.currentTimeMillis() - current_click_time < 300) {
                                hideAnimtor(httpImageViewList.get(index));
                            } else {
                                httpImageViewList.get(index).setScaleType(ImageView.ScaleType.MATRIX);
                                PhotoViewAttacher attacher = new PhotoViewAttacher(httpImageViewList.get(index));
                                attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                                    @Override
                                    public void onPhotoTap(View view, float x, float y) {
                                        hideAnimtor(httpImageViewList.get(position));
                                    }
                                });
                                attacher.update();
                            }
                            break;
                        default:
                            //缩放功能
                            httpImageViewList.get(index).setScaleType(ImageView.ScaleType.MATRIX);
                            PhotoViewAttacher attacher = new PhotoViewAttacher(httpImageViewList.get(index));
                            attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                                @Override
                                public void onPhotoTap(View view, float x, float y) {
                                    hideAnimtor(httpImageViewList.get(position));
                                }
                            });
                            attacher.update();
                            break;
                    }
                    // Returning true consumes every touch event on the page view.
                    return true;
                }
            });

            return httpImageViewList.get(position);

        }

    }
}
