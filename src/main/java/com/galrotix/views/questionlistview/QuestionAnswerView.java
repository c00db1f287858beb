/*
 * Renders one reply of a question thread as a compound LinearLayout: author name, time, text,
 * avatar, reward badges and a grid of attached image thumbnails. setResponseData is the entry
 * point; it fills the text views, starts the avatar load, and rebuilds the thumbnail grid through
 * clearImageViews and then addImageViewList. imageList, titleList, imageViewList,
 * preDrawListenerList and rectList are kept index-aligned, and each tapped thumbnail hands
 * imageList, rectList and its own index to ImageShowActivity. When the avatar callback reports
 * state 1, applyRotation, DisplayNextView and Swap run a two-stage flip of the avatar frame.
 * Tapping the avatar of a type "1" reply posts a doctor-detail request and, on success, opens a
 * dialog through DialogUtil.
 */
package com.galrotix.views.questionlistview;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galrotix.R;
import com.galrotix.activity.home.ImageShowActivity;
import com.galrotix.bean.AnswerModel;
import com.galrotix.bean.DoctorModel;
import com.galrotix.bean.PutExtraImageUrlModel;
import com.galrotix.bean.RepliesModel;
import com.galrotix.common.DataManager;
import com.galrotix.https.HttpListener;
import com.galrotix.https.VolleyUtil;
import com.galrotix.utils.DialogUtil;
import com.galrotix.utils.DipUtil;
import com.galrotix.utils.LogUtil;
import com.galrotix.utils.Screen;
import com.galrotix.utils.StringUtil;
import com.galrotix.utils.UnicodeUtil;
import com.galrotix.utils.ViewHolder;
import com.galrotix.views.image.HttpImageView;
import com.galrotix.views.image.IHttpImageCallbak;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionAnswerView extends LinearLayout {
    private static final String TAG = "QuestionDescriptionView";

    private Context context;

    private TextView tv_description, tv_money, tv_name, tv_time;
    private HttpImageView iv_avar;
    private LinearLayout image_frame;
    private HttpImageView expandedImageView;

    private Animator mCurrentAnimator;
    private int mShortAnimationDuration;

    private LinearLayout llFlower, llFlag, llMoney;

    private TextView tvFlower, tvFlag, tv_old_money;

    /**
     * Access names of the current reply's images, in reply order; each entry's position is the tag
     * stored on its thumbnail.
     */
    private List<String> imageList = new ArrayList<String>();
    private List<String> titleList = new ArrayList<String>();

    /**
     * Image views that carry a pre-draw listener, appended in the same order as
     * preDrawListenerList so clearImageViews can pair them by index.
     */
    private List<HttpImageView> imageViewList = new ArrayList<HttpImageView>();

    /**
     * Screen-space bounds of each thumbnail, refreshed on every pre-draw and indexed by the
     * thumbnail's tag; passed to ImageShowActivity together with imageList.
     */
    private List<Rect> rectList = new ArrayList<Rect>();
    // The pre-draw handler of each entry of imageViewList, removed with it in clearImageViews.
    private List<ViewTreeObserver.OnPreDrawListener> preDrawListenerList = new ArrayList<ViewTreeObserver.OnPreDrawListener>();

    private AnswerModel mAnswerModel;

    private LinearLayout frame_image_top_linearlayout, frame_image_bottom_linearlayout, frame_image_linearlayout;

    private DataManager dataManager;
    private String doctorID;
    private DoctorModel doctorModel;

    /**
     * Extra height added to medicine thumbnails, on top of their square width, to make room for
     * the title text under the image.
     */
    private static final int HEIGHT_OFFSET = DipUtil.dipToPixels(20);
    private LinearLayout ll_avar, ll_avar_loading;
    private FrameLayout fl_avar;

    public QuestionAnswerView(Context context) {
        super(context);
        initializeView(context);
    }

    public QuestionAnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView(context);
    }

    public String getDoctorID() {
        return doctorID;
    }

    public void setDoctorID(String doctorID) {
        this.doctorID = doctorID;
    }

    private View frame_view;

    /**
     * Called from both constructors, so every child reference is bound before any setter or
     * setResponseData call.
     */
    private void initializeView(Context context) {
        this.context = context;
        mShortAnimationDuration = getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        // Passing this as the root attaches the inflated layout directly as children of this
        // LinearLayout, so the ViewHolder lookups below search that tree.
        frame_view = LayoutInflater.from(context).inflate(R.layout.view_question_answer, this);
        frame_image_top_linearlayout = ViewHolder.init(frame_view, R.id.frame_image_top_linearlayout);
        frame_image_bottom_linearlayout = ViewHolder.init(frame_view, R.id.frame_image_bottom_linearlayout);
        frame_image_linearlayout = ViewHolder.init(frame_view, R.id.frame_image_linearlayout);
        iv_avar = ViewHolder.init(frame_view, R.id.iv_avar);
        tv_description = ViewHolder.init(frame_view, R.id.tv_description);
        tv_money = ViewHolder.init(frame_view, R.id.tv_money);
        tv_name = ViewHolder.init(frame_view, R.id.tv_name);
        tv_time = ViewHolder.init(frame_view, R.id.tv_time);
        ll_avar_loading = ViewHolder.init(frame_view, R.id.ll_avar_loading);
        ll_avar = ViewHolder.init(frame_view, R.id.ll_avar);
        fl_avar = ViewHolder.init(frame_view, R.id.fl_avar);

        llFlower = ViewHolder.init(frame_view, R.id.llFlower);
        llFlag = ViewHolder.init(frame_view, R.id.llFlag);
        tvFlower = ViewHolder.init(frame_view, R.id.tvFlower);
        tvFlag = ViewHolder.init(frame_view, R.id.tvFlag);
        llMoney = ViewHolder.init(frame_view, R.id.llMoney);
        tv_old_money = ViewHolder.init(frame_view, R.id.tv_old_money);
        dataManager = DataManager.getInstance(context);
    }


    /**
     * Chooses the thumbnail builder from the reply type: "1" builds titled medicine tiles, any
     * other value builds plain images. It expects imageList and titleList to be filled already and
     * of equal size, and an empty list just hides the image area.
     */
    private void addImageViewList(String type) {
        if (imageList.size() == 0) {
            frame_image_linearlayout.setVisibility(View.GONE);
        } else {
            frame_image_linearlayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < imageList.size(); i++) {
                if (type.equals("1")) {
                    addMedicineImageView(imageList.size(), i);
                } else {
                    addImageView(imageList.size(), i);
                }
            }
        }

    }

    /**
     * Builds one plain thumbnail, adds it to the top row for positions 0 to 3 and to the bottom
     * row otherwise, then wires its tap handler and its bounds tracking.
     */
    private void addImageView(int size, int positon) {
        // Every width is a share of this value. If it came to 888 px, one image gets 444, two get
        // 444 each, three get 296 each, and with five or more every tile, top or bottom, gets 222.
        int max_width = Screen.getInstance().widthPixels - DipUtil.dipToPixels(64);
        final HttpImageView image = new HttpImageView(context);
        image.setPadding(DipUtil.dipToPixels(4), DipUtil.dipToPixels(4), DipUtil.dipToPixels(4), DipUtil.dipToPixels(4));
        image.loadHttpImage("https://www.medapp.example/file/accessImg.api?accessName=" + imageList.get(positon));
        ViewGroup.LayoutParams layoutParams;
        int width;
        // Only the first four images go in the top row, so with more than four images the top row
        // keeps the quarter width to match the bottom row.
        if (positon < 4) {
            if (size == 1) {
                width = max_width / 2;
            } else if (size < 5) {
                width = max_width / size;
            } else {
                width = max_width / 4;
            }
            layoutParams = new ViewGroup.LayoutParams(width, width);
            image.setLayoutParams(layoutParams);
            frame_image_top_linearlayout.addView(image);
        } else {
            width = max_width / 4;
            layoutParams = new ViewGroup.LayoutParams(width, width);
            image.setLayoutParams(layoutParams);
            frame_image_bottom_linearlayout.addView(image);
        }
        // The tag holds the image's position, which the click handler and the pre-draw listener
        // both read back as the index into imageList and rectList.
        image.setTag(positon);
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast to Activity below means this view must sit in an Activity context;
                // overridePendingTransition(0, 0) turns off the default window animation for the
                // viewer launch.
                Integer index = (Integer) v.getTag();
                Intent pushImageShow = new Intent(context, ImageShowActivity.class);
                pushImageShow.putExtra("image_urls", new PutExtraImageUrlModel(imageList, rectList, index));
                context.startActivity(pushImageShow);
                ((Activity) context).overridePendingTransition(0, 0);
            }
        });
        // Re-measures the thumbnail's global visible rect before every frame, so rectList holds
        // current screen bounds when a tap occurs. The listener returns true so drawing goes on.
        ViewTreeObserver.OnPreDrawListener preDrawListener =
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        Integer index = (Integer) image.getTag();
                        // Updates the existing Rect in place when this index already has a slot,
                        // and appends a new one otherwise.
                        if (index < rectList.size()) {
                            image.getGlobalVisibleRect(rectList.get(index));
                        } else {
                            Rect rect = new Rect();
                            image.getGlobalVisibleRect(rect);
                            rectList.add(rect);
                        }
                        return true;
                    }
                };
        image.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        // Kept so clearImageViews can detach this listener, since it would otherwise stay
        // registered on the view tree observer after the thumbnail is removed.
        preDrawListenerList.add(preDrawListener);
        imageViewList.add(image);
    }

    /**
     * Same layout and tracking rules as addImageView, but wraps the image in an
     * AddLoadingMedicineImageView with a decoded title. Taps, tags and bounds are all taken from
     * the inner image view rather than the container.
     */
    private void addMedicineImageView(int size, int positon) {
        int max_width = Screen.getInstance().widthPixels - DipUtil.dipToPixels(64);
        final AddLoadingMedicineImageView container = new AddLoadingMedicineImageView(context);
        container.setPadding(DipUtil.dipToPixels(4), DipUtil.dipToPixels(4), DipUtil.dipToPixels(4), DipUtil.dipToPixels(4));
        container.getView_image().setBackgroundResource(0);
        container.getView_image().loadHttpImage("https://www.medapp.example/file/accessImg.api?accessName=" + imageList.get(positon));
        // Reads titleList at the same position, so titleList must have at least as many entries as
        // imageList.
        container.getTv_title().setText(UnicodeUtil.decodeString(titleList.get(positon)));
        ViewGroup.LayoutParams layoutParams;
        int width;
        if (positon < 4) {
            if (size == 1) {
                width = max_width / 2;
            } else if (size < 5) {
                width = max_width / size;
            } else {
                width = max_width / 4;
            }
            // The tile stays as wide as a plain thumbnail but grows HEIGHT_OFFSET taller, so the
            // title does not eat into the square image area.
            layoutParams = new ViewGroup.LayoutParams(width, HEIGHT_OFFSET + width);
            container.setLayoutParams(layoutParams);
            frame_image_top_linearlayout.addView(container);
        } else {
            width = max_width / 4;
            layoutParams = new ViewGroup.LayoutParams(width, HEIGHT_OFFSET + width);
            container.setLayoutParams(layoutParams);
            frame_image_bottom_linearlayout.addView(container);
        }
        // The container's tag is read by the pre-draw listener below, and the inner image's tag by
        // the click handler; both carry the same position.
        container.setTag(positon);
        container.getView_image().setTag(positon);
        container.getView_image().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer index = (Integer) v.getTag();
                Intent pushImageShow = new Intent(context, ImageShowActivity.class);
                pushImageShow.putExtra("image_urls", new PutExtraImageUrlModel(imageList, rectList, index));
                context.startActivity(pushImageShow);
                ((Activity) context).overridePendingTransition(0, 0);
            }
        });
        ViewTreeObserver.OnPreDrawListener preDrawListener =
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        Integer index = (Integer) container.getTag();
                        if (index < rectList.size()) {
                            container.getView_image().getGlobalVisibleRect(rectList.get(index));
                        } else {
                            Rect rect = new Rect();
                            container.getView_image().getGlobalVisibleRect(rect);
                            rectList.add(rect);
                        }
                        return true;
                    }
                };
        container.getView_image().getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        preDrawListenerList.add(preDrawListener);
        imageViewList.add(container.getView_image());
    }

    public HttpImageView getIv_avar() {
        return iv_avar;
    }

    public TextView getTv_description() {
        return tv_description;
    }

    public TextView getTv_money() {
        return tv_money;
    }

    public void setImage_frame(LinearLayout image_frame) {
        this.image_frame = image_frame;
    }

    public void setExpandedImageView(HttpImageView expandedImageView) {
        this.expandedImageView = expandedImageView;
    }


    /**
     * Replaces everything shown with the given reply. Name, avatar, reward and images are each set
     * from scratch, except that the reward views are left untouched when a rewarded type "2" reply
     * has no reward info.
     */
    public void setResponseData(RepliesModel model) {
        LogUtil.d("           " + model.getReply().getContent());
        tv_description.setText(UnicodeUtil.decodeString(model.getReply().getContent()));
        // Reply type "1" gets a fixed prefix before the name and a clickable avatar. Type "3"
        // shows the raw name. Any other type falls back to a fixed label when the name is blank.
        if (model.getReply().getReplyType().equals("1")) {
            tv_name.setText("示例医疗-" + model.getReply().getName());
            iv_avar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // doctorID is read at tap time, so setDoctorID only needs to run before the
                    // user taps; without it a toast appears and no request is sent.
                    if (doctorID != null) {
                        requestDoctorDetailData(dataManager.readTempData("access_token"), doctorID);
                    } else {
                        dataManager.showToast("医生ID为空");
                    }
                }
            });
        } else if (model.getReply().getReplyType().equals("3")) {
            tv_name.setText(model.getReply().getName());
        } else {
            if (StringUtil.isBlank(model.getReply().getName())) {
                tv_name.setText("示例医疗-用户");
            } else {
                tv_name.setText(model.getReply().getName());
            }
        }
        tv_time.setText(model.getReply().getCreateDate());
        // The callback's state 1 starts the avatar flip with position -1, so Swap ends with
        // ll_avar visible and ll_avar_loading hidden.
        iv_avar.loadHttpImage("https://www.medapp.example/file/accessImg.api?accessName=" + model.getReply().getHeadImg(), new IHttpImageCallbak() {
            @Override
            public void httpImageStatedChange(int state) {
                if (state == 1) {
                    applyRotation(-1, 360, 270, fl_avar, ll_avar, ll_avar_loading);
                }
            }
        });
        // Reward badges apply only to rewarded replies of type "2"; every other reply hides both
        // the legacy amount line and the money row.
        if (model.getReply().getIsReward().equals("true") && model.getReply().getReplyType().equals("2")) {
            if (model.getRewardInfo() != null && !model.getRewardInfo().equals("")) {
                // A reward limit of exactly "0.0" hides both reward rows whatever the reward type
                // is.
                if (model.getReply().getRewardLimit().equals("0.0")) {
                    tv_old_money.setVisibility(View.GONE);
                    llMoney.setVisibility(View.GONE);
                } else {
                    // An empty reward type, or type "4", shows only the legacy line: a grey label
                    // followed by the red limit amount.
                    if (TextUtils.isEmpty(model.getRewardInfo().getType())) {
                        tv_old_money.setVisibility(View.VISIBLE);
                        llMoney.setVisibility(View.GONE);
                        dataManager.setTextViewColor(tv_old_money, "答谢", Color.argb(255, 80, 80, 80), " ￥" + model.getReply().getRewardLimit(), Color.RED);
                    } else {
                        // Types "5", "2" and "3" show the money row. "5" shows both the flower and
                        // the flag counters. "2" shows only flowers, filled from getCount. "3"
                        // shows only the flag, also from getCount. Type "1" hides both rows.
                        if (model.getRewardInfo().getType().equals("4")) {
                            tv_old_money.setVisibility(View.VISIBLE);
                            llMoney.setVisibility(View.GONE);
                            dataManager.setTextViewColor(tv_old_money, "答谢", Color.argb(255, 80, 80, 80), " ￥" + model.getReply().getRewardLimit(), Color.RED);
                        } else if (model.getRewardInfo().getType().equals("5")) {
                            tv_old_money.setVisibility(View.GONE);
                            llMoney.setVisibility(View.VISIBLE);
                            tv_money.setText("￥" + model.getRewardInfo().getMoney());
                            llFlower.setVisibility(View.VISIBLE);
                            llFlag.setVisibility(View.VISIBLE);
                            tvFlower.setVisibility(View.VISIBLE);
                            tvFlower.setText(model.getRewardInfo().getFlowers());
                            tvFlag.setVisibility(View.VISIBLE);
                            tvFlag.setText(model.getRewardInfo().getPanents());
                        } else if (model.getRewardInfo().getType().equals("1")) {
                            tv_old_money.setVisibility(View.GONE);
                            llMoney.setVisibility(View.GONE);
                        } else if (model.getRewardInfo().getType().equals("2")) {
                            tv_old_money.setVisibility(View.GONE);
                            llMoney.setVisibility(View.VISIBLE);
                            tv_money.setText("￥" + model.getRewardInfo().getMoney());
                            llFlag.setVisibility(View.GONE);
                            llFlower.setVisibility(View.VISIBLE);
                            tvFlower.setVisibility(View.VISIBLE);
                            tvFlower.setText(model.getRewardInfo().getCount());
                        }
                        // Written as a separate if rather than else-if, but a type string can
                        // match only one of these values, so the branches never overlap.
                        if (model.getRewardInfo().getType().equals("3")) {
                            tv_old_money.setVisibility(View.GONE);
                            llMoney.setVisibility(View.VISIBLE);
                            tv_money.setText("￥" + model.getRewardInfo().getMoney());
                            llFlower.setVisibility(View.GONE);
                            llFlag.setVisibility(View.VISIBLE);
                            tvFlag.setVisibility(View.VISIBLE);
                            tvFlag.setText(model.getRewardInfo().getCount());
                        }
                    }
                }
            }
        } else {
            tv_old_money.setVisibility(View.GONE);
            llMoney.setVisibility(View.GONE);
        }
        // Clears the previous reply's lists, listeners and thumbnail views first, so the lists
        // below start empty and each new thumbnail's tag lines up with its rectList slot.
        clearImageViews();
        for (int i = 0; i < model.getReplyImages().size(); i++) {
            imageList.add(model.getReplyImages().get(i).getAccessName());
            titleList.add(model.getReplyImages().get(i).getTitle());
        }
        addImageViewList(model.getReply().getReplyType());
    }

    /**
     * Resets every index-aligned list and the two thumbnail rows, and hides the image area until
     * addImageViewList shows it again.
     */
    private void clearImageViews() {
        imageList.clear();
        // Relies on imageViewList and preDrawListenerList being appended together, so entry i of
        // each belongs to the same thumbnail.
        for (int i = 0; i < imageViewList.size(); i++) {
            imageViewList.get(i).getViewTreeObserver().removeOnPreDrawListener(preDrawListenerList.get(i));
        }
        preDrawListenerList.clear();
        imageViewList.clear();
        rectList.clear();
        titleList.clear();
        frame_image_top_linearlayout.removeAllViews();
        frame_image_bottom_linearlayout.removeAllViews();
        frame_image_linearlayout.setVisibility(View.GONE);
    }

    /**
     * Starts the first half of a 3D rotation on the container view; the second
     * half is started by {@link Swap} once this one ends.
     *
     * @param position  passed on to {@link Swap}; -1 shows zero_list_a, otherwise zero_list_b
     * @param start     the start angle at which the rotation must begin
     * @param end       the end angle of the rotation
     */
    private void applyRotation(int position, float start, float end, FrameLayout mainFL, LinearLayout zero_list_a, LinearLayout zero_list_b) {
        // Find the center of the container
        final float centerX = mainFL.getWidth() / 2.0f;
        final float centerY = mainFL.getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Anim rotation =
                new Anim(start, end, centerX, centerY, 0.0f, true);
        // The first stage runs 300 ms with acceleration and does not keep its end state;
        // DisplayNextView takes over when it ends. With start 360 and end 270 from the avatar
        // callback, the frame turns a quarter turn before the layers swap.
        rotation.setDuration(300);
        rotation.setFillAfter(false);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView(position, true, mainFL, zero_list_a, zero_list_b));

        mainFL.startAnimation(rotation);
    }

    /**
     * This class listens for the end of the first half of the animation.
     * It then posts a {@link Swap} that switches the views and runs the second half.
     */
    private class DisplayNextView implements Animation.AnimationListener {

        private int position;
        private boolean flipping;
        private FrameLayout mainFL;
        private LinearLayout zero_list_a;
        private LinearLayout zero_list_b;

        /**
         * Creates a new listener to swap views as soon as the animation ends.
         */
        public DisplayNextView(int pos, boolean flipping, FrameLayout mainFL, LinearLayout zero_list_a, LinearLayout zero_list_b) {
            this.flipping = flipping;
            this.position = pos;
            this.mainFL = mainFL;
            this.zero_list_a = zero_list_a;
            this.zero_list_b = zero_list_b;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Posting defers the swap to a later pass of the UI message loop, so the visibility
            // change and the next animation start outside the ending animation's callback.
            mainFL.post(new Swap(position, mainFL, zero_list_a, zero_list_b));
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    private class Swap implements Runnable {

        private int position;
        private LinearLayout zero_list_a;
        private LinearLayout zero_list_b;
        private FrameLayout mainFL;

        public Swap(int pos, FrameLayout mainFL, LinearLayout zero_list_a, LinearLayout zero_list_b) {
            position = pos;
            this.zero_list_a = zero_list_a;
            this.zero_list_b = zero_list_b;
            this.mainFL = mainFL;
        }

        @Override
        public void run() {
            final float centerX = mainFL.getWidth() / 2.0f;
            final float centerY = mainFL.getHeight() / 2.0f;
            Anim rotation;

            // A non-negative position shows zero_list_b and turns 270 to 360; -1 shows zero_list_a
            // and turns 90 back to 0. The visibility change happens just as the second stage
            // starts.
            if (position > -1) {
                rotation = new Anim(270, 360, centerX, centerY, 0.0f, false);

                zero_list_a.setVisibility(View.GONE);
                zero_list_b.setVisibility(View.VISIBLE);
            } else {
                rotation = new Anim(90, 0, centerX, centerY, 0.0f, false);
                zero_list_a.setVisibility(View.VISIBLE);
                zero_list_b.setVisibility(View.GONE);
            }

            // The second stage runs twice as long as the first (600 ms against 300 ms) and
            // decelerates.
            rotation.setDuration(600);
            rotation.setFillAfter(false);
            rotation.setInterpolator(new DecelerateInterpolator());

            mainFL.startAnimation(rotation);

        }
    }

    // Request DoctorDetailData
    private void requestDoctorDetailData(String accessToken, String doctorId) {

        // Both values are sent as POST form parameters; the access token comes from DataManager's
        // temp data under "access_token".
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        params.put("doctorId", doctorId);

        VolleyUtil.getIntance().httpPost(
                context,
                "https://www.medapp.example/api/context/doctorDetail.api",
                params,
                new HttpListener() {
                    @Override
                    public void onResponseJson(JSONObject response) {
                        super.onResponseJson(response);
                        // Only state 1 counts as success: the result string is parsed into
                        // DoctorModel, kept in doctorModel, and handed to DialogUtil with the
                        // avatar view. Any other state is ignored without feedback, and transport
                        // errors are only logged.
                        if (response.getIntValue("state") == 1) {
                            doctorModel = JSON.parseObject(response.getString("result"), DoctorModel.class);
                            DialogUtil.getInstance(context).createDoctorDialog(iv_avar, doctorModel);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        LogUtil.d("咨询详情请求失败：" + error);
                    }
                },
                false
        );
    }
}
