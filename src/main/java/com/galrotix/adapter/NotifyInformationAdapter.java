/*
 * Renders NotifyModel entries as adapter_notify_information_item rows showing the title, the
 * content decoded by UnicodeUtil, and the notice time converted by StringUtil.getTimeDescription.
 * A mode flag selects question or system notices, and changing it through updateNotifyType calls
 * notifyDataSetChanged so that rows are bound again under the new mode.
 */
package com.galrotix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrotix.R;
import com.galrotix.bean.BaseModel;
import com.galrotix.bean.NotifyModel;
import com.galrotix.utils.StringUtil;
import com.galrotix.utils.UnicodeUtil;
import com.galrotix.utils.ViewHolder;

import java.util.List;

public class NotifyInformationAdapter<T extends BaseModel> extends Adapter {
	/**
	 * Starts as QUESTION and changes only through updateNotifyType.
	 */
	private NOTIFY_TYPE type = NOTIFY_TYPE.QUESTION;
	
	public enum NOTIFY_TYPE{
		QUESTION,
		SYSTEM
	}
	
	public NotifyInformationAdapter(Context context, List dataList) {
		super(context, dataList);
	}
	
	public void updateNotifyType(NOTIFY_TYPE type){
		this.type = type;
		notifyDataSetChanged();
	}
	
	public NOTIFY_TYPE getType() {
		return type;
	}

	@Override
	public View getAdapterViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		// The cast requires each element of dataList to be a NotifyModel.
		NotifyModel model = (NotifyModel) dataList.get(position);
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_notify_information_item, null);
		}
		TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
		TextView tv_description = ViewHolder.get(convertView, R.id.tv_description);
		if(type == NOTIFY_TYPE.QUESTION){
			tv_title.setText(model.getTitle());
			tv_description.setText(UnicodeUtil.decodeString(model.getContent()));
		}else{
			tv_title.setText(model.getTitle());
			tv_description.setText(UnicodeUtil.decodeString(model.getContent()));
		}
		// The raw notice time goes through StringUtil.getTimeDescription, and the result replaces
		// the time text on every bind.
		tv_time.setText(StringUtil.getTimeDescription(model.getNoticeTime()));
		return convertView;
	}

}
