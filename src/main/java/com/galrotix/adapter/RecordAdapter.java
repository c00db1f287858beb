/*
 * Renders each question record as a list row showing the title or an 'under review...' notice, a
 * reply summary, the relative creation time, sex and age, a thanks badge and an unread counter.
 * getAdapterViewAtPosition reuses the recycled row when one is passed and otherwise inflates the
 * question-item layout. It then fills every field from the QuestionModel at that position. Several
 * counts arrive as strings and are parsed as integers to choose between branches.
 */
package com.galrotix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrotix.R;
import com.galrotix.bean.BaseModel;
import com.galrotix.bean.QuestionModel;
import com.galrotix.common.DataManager;
import com.galrotix.utils.DipUtil;
import com.galrotix.utils.Frame;
import com.galrotix.utils.StringUtil;
import com.galrotix.utils.ViewHolder;

import java.util.List;

public class RecordAdapter<T extends BaseModel> extends Adapter {

	DataManager dataManager;

	public RecordAdapter(Context context, List dataList) {
		super(context, dataList);
		dataManager = DataManager.getInstance(context);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getAdapterViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		// The raw list is cast per element, so it must hold QuestionModel objects; any other type
		// fails here with ClassCastException.
		QuestionModel model = (QuestionModel) dataList.get(position);
		// A reused row still holds the previous record's content, which is why every field below
		// is set on each call in both branches of each choice.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_question_ask_item, null);
		}
		TextView tv_description = ViewHolder.get(convertView,
				R.id.tv_description);

		TextView tv_information = ViewHolder.get(convertView,
				R.id.tv_information);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		TextView tv_money = ViewHolder.get(convertView, R.id.tv_money);
		TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
		TextView tvNoRead = ViewHolder.get(convertView, R.id.tvNoRead);
		// A null or empty title shows the red 'under review...' notice instead. Both branches set
		// the colour so that a reused row never keeps the other state's colour.
		if (!TextUtils.isEmpty(model.getTitle())) {
			tv_description.setText(model.getTitle());
			tv_description.setTextColor(context.getResources().getColor(
					R.color.text_color));
		} else {
			tv_description.setText("正在审核中...");
			tv_description.setTextColor(context.getResources().getColor(
					R.color.red));
		}

		// The reply count must be a decimal integer string. With more than zero replies the
		// doctor's name is placed before the count, as in '-Name 3'; with zero only the count is
		// shown.
		if (Integer.parseInt(model.getDoctorReplaySize()) > 0) {
			tv_information.setText("彩虹育儿-" + model.getDoctorName() + " "
					+ model.getDoctorReplaySize() + "回复");
		} else {
			tv_information.setText("彩虹育儿 " + model.getDoctorReplaySize() + "回复");
		}

		tv_time.setText(StringUtil.getTimeDescription(model.getCreateDate()));
		tv_title.setText(model.getSex() + "，" + model.getAge());
		// A positive reward count picks a thanked badge: green when getUserIsReward is anything
		// but the exact string 'false', and the reward background otherwise. The badge is sized 52
		// by 60 dp to fit two text lines, against 52 by 40 dp for the single 'not thanked' line.
		if (Integer.parseInt(model.getRewardSize()) > 0) {
			if (!model.getUserIsReward().equals("false")) {
				tv_money.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.history_bg_thanks_green));

			} else {
				tv_money.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.answered_bg_reward));
			}

			Frame.measureViewSize(tv_money, DipUtil.dipToPixels(52.0F),
					DipUtil.dipToPixels(60.0F));
			tv_money.setText("已答谢\n￥" + model.getRemarkLimit());
		} else {
			tv_money.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.answered_bg_not));
			Frame.measureViewSize(tv_money, DipUtil.dipToPixels(52.0F),
					DipUtil.dipToPixels(40.0F));
			tv_money.setText("未答谢"

			);
		}
		// The unread count is trimmed before parsing. INVISIBLE rather than GONE keeps the badge's
		// space in the layout.
		if (Integer.parseInt(model.getUserUnreadSize().trim()) > 0) {
			tvNoRead.setVisibility(View.VISIBLE);
			tvNoRead.setText(model.getUserUnreadSize());
		} else {
			tvNoRead.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}
}
