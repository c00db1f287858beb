/*
 * Shows one doctor reply that lists medicines: the replier's name and date, an avatar, and a list
 * of medicines decoded from the reply's content string. setResponseData fills the header, rebuilds
 * dataList from the content and then sizes lv_medicine to fit every row. When the avatar image
 * reports state 1, applyRotation spins fl_avar through a first half-turn. DisplayNextView posts a
 * Swap when that half ends, and Swap switches which inner layout is visible and plays the closing
 * rotation. Tapping a medicine opens MedicineDetailActivity with that row's name, description and
 * image URL.
 */
package com.galrotix.views.questionlistview;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrotix.R;
import com.galrotix.activity.base.BaseActivity;
import com.galrotix.activity.question.MedicineDetailActivity;
import com.galrotix.adapter.MedicineAnswerShowAdapter;
import com.galrotix.bean.MedicineModel;
import com.galrotix.bean.RepliesModel;
import com.galrotix.bean.ReplyModel;
import com.galrotix.common.DataManager;
import com.galrotix.utils.ViewHolder;
import com.galrotix.views.image.HttpImageView;
import com.galrotix.views.image.IHttpImageCallbak;

import java.util.ArrayList;
import java.util.List;

public class QuestionMedicineAnswerView extends LinearLayout implements AdapterView.OnItemClickListener {

    private Context context;
    private ListView lv_medicine;
    private MedicineAnswerShowAdapter adapter;
    /**
     * The adapter is built on this same list, so every change to it is followed by
     * notifyDataSetChanged.
     */
    private List<MedicineModel> dataList = new ArrayList<MedicineModel>();
    private DataManager dataManager;
    private TextView tv_name;
    private TextView tv_time;
    private HttpImageView iv_avar;
    private LinearLayout ll_avar_loading;
    private LinearLayout ll_avar;
    private FrameLayout fl_avar;
    private View container;
    private ReplyModel replyModel;

    public QuestionMedicineAnswerView(Context context) {
        super(context);
        initializeView(context);
    }

    public QuestionMedicineAnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView(context);
    }

    private void initializeView(Context context) {
        this.context = context;
        container = LayoutInflater.from(context).inflate(R.layout.view_question_medicine_answer, this);
        lv_medicine = ViewHolder.init(container, R.id.lv_medicine);
        adapter = new MedicineAnswerShowAdapter<MedicineModel>(context, dataList);
        lv_medicine.setOnItemClickListener(this);
        lv_medicine.setAdapter(adapter);
        dataManager = DataManager.getInstance(context);
        tv_name = ViewHolder.init(container, R.id.tv_name);
        tv_time = ViewHolder.init(container, R.id.tv_time);
        ll_avar_loading = ViewHolder.init(container, R.id.ll_avar_loading);
        ll_avar = ViewHolder.init(container, R.id.ll_avar);
        fl_avar = ViewHolder.init(container, R.id.fl_avar);
        iv_avar = ViewHolder.init(container, R.id.iv_avar);
    }

    public void setResponseData(RepliesModel model) {
        tv_name.setText("示例应用-" + model.getReply().getName());
        tv_time.setText(model.getReply().getCreateDate());
        // State 1 from the image callback starts the avatar flip; position -1 makes Swap show
        // ll_avar and hide ll_avar_loading.
        iv_avar.loadHttpImage("http://www.clinic.example/file/accessImg.api?accessName=" + model.getReply().getHeadImg(), new IHttpImageCallbak() {

            @Override
            public void httpImageStatedChange(int state) {
                if (state == 1) {
                    applyRotation(-1, 360, 270, fl_avar, ll_avar, ll_avar_loading);
                }
            }
        });
        // Cleared first so a new reply replaces the medicine rows rather than extending them.
        dataList.clear();
        replyModel = model.getReply();
        // Content holds four '&'-separated sections: ids, names, remarks and image URLs. Each is a
        // comma-separated list aligned by index, and the id count sets the row count. Example:
        // "1,2&A,B&x,y&u1,u2" gives two medicines. The limit -1 keeps trailing empty fields, so an
        // empty last entry or section still has its place.
        String[] resultArr = replyModel.getContent().split("&", -1);
        String[] idArr = resultArr[0].split(",", -1);
        String[] nameArr = resultArr[1].split(",", -1);
        String[] remarkArr = resultArr[2].split(",", -1);
        String[] imageArr = resultArr[3].split(",", -1);
        // idArr decides the row count, so the other three sections need at least as many entries
        // as there are ids.
        for (int i = 0; i < idArr.length; i++) {
            MedicineModel medicineModel = new MedicineModel();
            medicineModel.setMedicineId(idArr[i]);
            medicineModel.setMedicineName(nameArr[i]);
            medicineModel.setMedicineDescription(remarkArr[i]);
            medicineModel.setMedicineImageUrl(imageArr[i]);
            dataList.add(medicineModel);
        }
        adapter.notifyDataSetChanged();
        setListViewHeight();
    }

    /**
     * 计算listview的高度的方法
     */
    public void setListViewHeight() {
        // Measures every row the adapter would build and sums their heights, adds one divider
        // between each pair of rows, then fixes the list to that height so it shows all rows
        // without scrolling itself. Example: three rows of 120 px with a 2 px divider give 360 + 4
        // = 364.
        int totalHeight = 0;
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, lv_medicine);
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }
            // The cast to MarginLayoutParams requires the list's parent to supply margin-aware
            // params; the margins are raw pixels, not dp.
            ViewGroup.LayoutParams params = lv_medicine.getLayoutParams();
            params.height = totalHeight + lv_medicine.getDividerHeight() * (adapter.getCount() - 1);
            ((MarginLayoutParams) params).setMargins(20, 10, 20, 10);
            lv_medicine.setLayoutParams(params);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes dataList directly; the cast below requires context to be a
        // BaseActivity.
        Bundle bundle = new Bundle();
        bundle.putString("name", dataList.get(position).getMedicineName());
        bundle.putString("description", dataList.get(position).getMedicineDescription());
        bundle.putString("image_url", dataList.get(position).getMedicineImageUrl());
        ((BaseActivity) context).gotoActivity(MedicineDetailActivity.class, bundle);
    }

    /**
     * Plays the first half of a flip on mainFL around its center, from the start angle to the end
     * angle over 300 ms while speeding up. position is not used here; it is carried to Swap, where
     * it picks whether zero_list_a or zero_list_b ends up visible.
     */
    private void applyRotation(int position, float start, float end, FrameLayout mainFL, LinearLayout zero_list_a,
            LinearLayout zero_list_b) {
        // Find the center of the container
        final float centerX = mainFL.getWidth() / 2.0f;
        final float centerY = mainFL.getHeight() / 2.0f;

        // Create a new rotation with the supplied parameters
        // The animation listener is used to trigger the next animation
        final Anim rotation = new Anim(start, end, centerX, centerY, 0f, true);
        // With fill-after off, the end transform is dropped once this half finishes; Swap then
        // starts the second half from its own angles.
        rotation.setDuration(300);
        rotation.setFillAfter(false);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView(position, true, mainFL, zero_list_a, zero_list_b));

        mainFL.startAnimation(rotation);
    }

    /**
     * Bridges the two halves: when the first rotation ends, it queues a Swap on mainFL's message
     * queue instead of starting the next animation inside the end callback.
     */
    private class DisplayNextView implements Animation.AnimationListener {

        private boolean flipping;

        private int position;
        private FrameLayout mainFL;
        private LinearLayout zero_list_a;
        private LinearLayout zero_list_b;

        public DisplayNextView(int pos, boolean flipping, FrameLayout mainFL, LinearLayout zero_list_a, LinearLayout zero_list_b) {
            this.flipping = flipping;
            position = pos;
            this.mainFL = mainFL;
            this.zero_list_a = zero_list_a;
            this.zero_list_b = zero_list_b;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Post a new "swap" runnable in the container's queue
            mainFL.post(new Swap(position, mainFL, zero_list_a, zero_list_b));
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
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
            // Find the center of the container
            final float centerX = mainFL.getWidth() / 2.0f;
            final float centerY = mainFL.getHeight() / 2.0f;

            // Second half of the rotation, swapping which layout is visible
            final Anim rotation;

            // position -1, as passed from setResponseData, rotates from 90 to 0 and shows
            // zero_list_a; any other value rotates from 270 to 360 and shows zero_list_b.
            // Visibility changes before the rotation starts, so the newly shown layout is the one
            // that turns into view.
            if (position > -1) {
                rotation = new Anim(270, 360, centerX, centerY, 0f, false);
                zero_list_a.setVisibility(View.GONE);
                zero_list_b.setVisibility(View.VISIBLE);
            } else {
                rotation = new Anim(90, 0, centerX, centerY, 0f, false);
                zero_list_a.setVisibility(View.VISIBLE);
                zero_list_b.setVisibility(View.GONE);
            }
            // The second half lasts 600 ms and slows down, against 300 ms of speeding up for the
            // first half.
            rotation.setDuration(600);
            rotation.setFillAfter(false);
            rotation.setInterpolator(new DecelerateInterpolator());
            mainFL.startAnimation(rotation);
        }
    }
}
