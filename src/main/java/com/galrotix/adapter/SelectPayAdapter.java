/*
 * Builds a fixed menu of three payment choices. Each row's content comes from its position alone,
 * and the elements of the data list are never read. Each case sets every view it touches, so a
 * recycled row is fully overwritten.
 */
package com.galrotix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrotix.R;
import com.galrotix.bean.BaseModel;
import com.galrotix.utils.ViewHolder;

import java.util.List;

public class SelectPayAdapter<T extends BaseModel> extends Adapter {

	@SuppressWarnings("unused")
	public SelectPayAdapter(Context context, List dataList) {
		super(context, dataList);
	}

	@Override
	public View getAdapterViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_select_pay_item, null);
		}
		ImageView iv_type = ViewHolder.get(convertView, R.id.iv_type);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_description = ViewHolder.get(convertView, R.id.tv_description);
		ImageView iv_selected = ViewHolder.get(convertView, R.id.iv_selected);
		RelativeLayout rl_frame = ViewHolder.get(convertView, R.id.rl_frame);

		// Positions 0 and 1 get the item selector background, while position 2 gets a plain colour
		// resource. The selection tick is hidden on all three. A position above 2 matches no case
		// and returns the view as it was inflated or recycled.
		switch (position) {

		case 0:
			rl_frame.setBackgroundResource(R.drawable.item_selector);
			iv_selected.setVisibility(View.GONE);
			iv_type.setBackgroundResource(R.drawable.payment_icon_aipay);
			tv_name.setText("支付宝支付");
			tv_description.setText("推荐有支付宝账号的用户使用");
			break;
		case 1:
			rl_frame.setBackgroundResource(R.drawable.item_selector);
			iv_selected.setVisibility(View.GONE);
			iv_type.setBackgroundResource(R.drawable.payment_icon_wechat);
			tv_name.setText("微信支付");
			tv_description.setText("推荐安装微信5.0及以上版本");
			break;
		case 2:
			rl_frame.setBackgroundResource(R.color.reveal_color);
			iv_selected.setVisibility(View.GONE);
			iv_type.setBackgroundResource(R.drawable.payment_icon_bank);
			tv_name.setText("银行卡支付");
			tv_description.setText("支付储蓄卡信用卡，无需开通网银");
			break;
		}

		return convertView;
	}
}
