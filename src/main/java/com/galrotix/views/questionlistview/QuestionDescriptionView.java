/*
 * Renders the header of a question page: symptom text, requested help, patient details, author and
 * date, an optional video link, flower and pennant counts, a share button, and a grid of question
 * images. setResponseData fills the text views, then clearImageViews and addImageViewList rebuild
 * the image rows from the model's image access names. Just before it draws, each image view
 * records its on-screen bounds into rectList. A tap passes the image names, those bounds and the
 * tapped index to ImageShowActivity. The share menu reads questionDetailModel and questionID, so
 * setResponseData and setQuestionID are expected to run before the user taps share.
 */
package com.galrotix.views.questionlistview;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrotix.R;
import com.galrotix.activity.home.ImageShowActivity;
import com.galrotix.bean.PutExtraImageUrlModel;
import com.galrotix.bean.QuestionDetailModel;
import com.galrotix.bean.QuestionModel;
import com.galrotix.common.DataManager;
import com.galrotix.utils.DialogUtil;
import com.galrotix.utils.DipUtil;
import com.galrotix.utils.Screen;
import com.galrotix.utils.StringUtil;
import com.galrotix.utils.ViewHolder;
import com.galrotix.views.image.HttpImageView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class QuestionDescriptionView extends LinearLayout {

    private static final String TAG = "QuestionDescriptionView";

    private TextView tv_description;
    private TextView tv_help;
    private TextView tv_information;
    private TextView tv_time;
    private TextView tvFlower, tvFlag, tvViewPlay;
    private ImageView ivShare;
    private LinearLayout frame_image_top_linearlayout;
    private LinearLayout frame_image_bottom_linearlayout;
    private LinearLayout frame_image_linearlayout;

    private Context context;
    private DialogUtil dialogUtil;
    private DataManager dataManager;

    /**
     * Access names of the current question's images, in display order; an entry's index is the tag
     * of the view built for it.
     */
    private List<String> imageList = new ArrayList<>();
    /**
     * Global visible bounds of each image view, indexed like imageList and refreshed by the
     * pre-draw handlers; handed to ImageShowActivity on tap.
     */
    private List<Rect> rectList = new ArrayList<>();
    /**
     * Image views currently in the two rows, in creation order, kept so their pre-draw handlers
     * can be detached later.
     */
    private List<HttpImageView> imageViewList = new ArrayList<>();
    // The pre-draw handler of each entry of imageViewList, removed with it in clearImageViews.
    private List<ViewTreeObserver.OnPreDrawListener> preDrawListenerList = new ArrayList<>();

    private View frame_view;
    private int mShortAnimationDuration;
    private HttpImageView expandedImageView;
    private Animator mCurrentAnimator;
    private LinearLayout image_frame;
    private IWXAPI iwxapi;
    private String questionID;
    private QuestionDetailModel questionDetailModel;
    private QuestionModel mQuestionModel;

    public QuestionDescriptionView(Context context) {
        super(context);
        initializeView(context);
    }

    public QuestionDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView(context);
    }

    private void initializeView(Context context) {
        this.context = context;
        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        dialogUtil = DialogUtil.getInstance(context);
        dataManager = DataManager.getInstance(context);
        // Creates the WeChat API handle and registers the app with it; the same handle is passed
        // to every share call below.
        iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        // Inflating with this view as root attaches the layout under it and returns the root, so
        // frame_view is this view itself.
        frame_view = LayoutInflater.from(context).inflate(R.layout.view_question_description, this);
        frame_image_top_linearlayout = ViewHolder.init(frame_view, R.id.frame_image_top_linearlayout);
        frame_image_bottom_linearlayout = ViewHolder.init(frame_view, R.id.frame_image_bottom_linearlayout);
        frame_image_linearlayout = ViewHolder.init(frame_view, R.id.frame_image_linearlayout);
        tv_description = ViewHolder.init(frame_view, R.id.tv_description);
        tv_information = ViewHolder.init(frame_view, R.id.tv_information);
        tv_time = ViewHolder.init(frame_view, R.id.tv_time);
        tv_help = ViewHolder.init(frame_view, R.id.tv_help);
        tvFlower = ViewHolder.init(frame_view, R.id.tvFlower);
        tvFlag = ViewHolder.init(frame_view, R.id.tvFlag);
        ivShare = ViewHolder.init(frame_view, R.id.ivShare);
        tvViewPlay = ViewHolder.init(frame_view, R.id.tvViewPlay);
        ivShare.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sharing is offered only once the question has a doctor name; otherwise a toast
                // is shown instead of the dialog.
                if (TextUtils.isEmpty(questionDetailModel.getDoctorName())) {
                    dataManager.showToast("暂无医生回复!");
                } else {
                    // The three listeners handle the dialog's three choices in order: two WeChat
                    // shares that differ only in their first argument, then copying a share link.
                    dialogUtil.createShareDialog(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialogUtil.cancelShareDialog();
                            dataManager.wechatShareQuestion(0, iwxapi, questionID, questionDetailModel.getDigest(), questionDetailModel.getDescription());

                        }
                    }, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialogUtil.cancelShareDialog();
                            dataManager.wechatShareQuestion(1, iwxapi, questionID, questionDetailModel.getDigest(), questionDetailModel.getDescription());
                        }
                    }, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialogUtil.cancelShareDialog();
                            // Uses the text-only ClipboardManager from android.text; the copied
                            // link is the share endpoint with the question id appended.
                            ClipboardManager c = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            String url = "http://www.clinic.example/api/share_question?questionId=" + questionID;
                            c.setText(url);
                            dataManager.showToast("链接已复制到粘贴板");
                        }
                    }, ivShare);
                }

            }
        });
    }

    public void setQuestionID(String questionID) {
        this.questionID = questionID;
    }

    private void addImageViewList() {
        // With no images the whole image area is hidden; otherwise one view is built per image,
        // and each is told the total count so it can size itself.
        if (imageList.size() == 0) {
            frame_image_linearlayout.setVisibility(View.GONE);
        } else {
            frame_image_linearlayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < imageList.size(); i++) {
                addImageView(imageList.size(), i);
            }
        }
    }

    private void addImageView(int size, final int positon) {
        // Row width available for images: the screen width in pixels minus 16 dp.
        int max_width = Screen.getInstance().widthPixels - DipUtil.dipToPixels(16);
        final HttpImageView image = new HttpImageView(context);
        image.setPadding(DipUtil.dipToPixels(4), DipUtil.dipToPixels(4), DipUtil.dipToPixels(4), DipUtil.dipToPixels(4));
        image.loadHttpImage("http://www.clinic.example/file/accessImg.api?accessName=" + imageList.get(positon));
        // The first four images share the top row. Example with max_width 1000: one image gets
        // 500, three images get 333 each, and five or more get 250 each.
        if (positon < 4) {
            int width = 0;
            if (size == 1) {
                width = max_width / 2;
            } else {
                if (size < 5) {
                    width = max_width / size;
                } else {
                    width = max_width / 4;
                }
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, width);
            image.setLayoutParams(layoutParams);
            frame_image_top_linearlayout.addView(image);
        } else {
            // Images from index 4 onward go into the bottom row at a quarter of max_width each,
            // e.g. 250 when max_width is 1000.
            int width = max_width / 4;
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, width);
            image.setLayoutParams(layoutParams);
            frame_image_bottom_linearlayout.addView(image);
        }
        // The tag carries the image's index, so the click and pre-draw handlers can find its
        // entries in imageList and rectList.
        image.setTag(positon);
        image.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Integer index = (Integer) v.getTag();
                Intent pushImageShow = new Intent(context, ImageShowActivity.class);
                pushImageShow.putExtra("image_urls", new PutExtraImageUrlModel(imageList, rectList, index));
                // The cast below requires context to be an Activity; a transition of 0, 0 turns
                // off the default window animation when ImageShowActivity opens.
                context.startActivity(pushImageShow);
                ((Activity) context).overridePendingTransition(0, 0);
            }
        });

        ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Runs before every draw pass. The rect at the image's index is refreshed in
                // place. If the list is not yet that long, a new rect is appended, which is how
                // entries first appear. Returning true lets the draw go ahead.
                Integer index = (Integer) image.getTag();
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
        // The handler is stored at the same index as its view, so clearImageViews can detach
        // exactly this one later.
        image.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        preDrawListenerList.add(preDrawListener);
        imageViewList.add(image);
    }

    public void setImage_frame(LinearLayout image_frame) {
        this.image_frame = image_frame;
    }

    public void setExpandedImageView(HttpImageView expandedImageView) {
        this.expandedImageView = expandedImageView;
    }

    public void setResponseData(final QuestionDetailModel responseData) {
        questionDetailModel = responseData;
        tv_description.setText("症状描述：" + responseData.getDescription());
        // Blank help text falls back to a fixed label that points the reader to the symptom
        // description.
        if (!StringUtil.isBlank(responseData.getHelp())) {
            tv_help.setText("所需帮助：" + responseData.getHelp());
        } else {
            tv_help.setText("所需帮助：见症状描述");
        }
        tv_information.setText("(" + responseData.getSickName() + "," + responseData.getSex() + "," + responseData.getAge() + ")");
        // Without a real user name, a fixed app-user label is shown as the author.
        if (StringUtil.isBlank(responseData.getUserRealName())) {
            tv_time.setText("来自 示例应用-用户 " + responseData.getCreateDate());
        } else {
            tv_time.setText("来自 " + responseData.getUserRealName() + " " + responseData.getCreateDate());
        }

        // The play link appears only when the model has a video URL; tapping it sends a VIEW
        // intent typed video/mp4 so an installed player can open it.
        if (!StringUtil.isBlank(responseData.getVideo())) {
            tvViewPlay.setVisibility(View.VISIBLE);
            tvViewPlay.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(responseData.getVideo());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "video/mp4");
                    // 分别调用系统不同的播放器
                    context.startActivity(intent);
                }
            });
        } else {
            tvViewPlay.setVisibility(View.GONE);
        }
        tvFlower.setText(responseData.getFlowers());
        tvFlag.setText(responseData.getPennants());
        // Clearing first drops the previous question's names, views, bounds and pre-draw handlers,
        // so repeated calls do not add to the old grid.
        clearImageViews();
        // getQuestionImages must be non-null; an empty list leaves the image area hidden.
        for (int i = 0; i < responseData.getQuestionImages().size(); i++) {
            imageList.add(responseData.getQuestionImages().get(i).getAccessName());
        }
        addImageViewList();
    }

    private void clearImageViews() {
        imageList.clear();
        // imageViewList and preDrawListenerList share indexes, so each view loses exactly the
        // handler that was added with it.
        for (int i = 0; i < imageViewList.size(); i++) {
            imageViewList.get(i).getViewTreeObserver().removeOnPreDrawListener(preDrawListenerList.get(i));
        }
        preDrawListenerList.clear();
        imageViewList.clear();
        rectList.clear();
        frame_image_top_linearlayout.removeAllViews();
        frame_image_bottom_linearlayout.removeAllViews();
        frame_image_linearlayout.setVisibility(View.GONE);
    }
}
