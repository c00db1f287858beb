/*
 * Full-width dropdown of children from history, shown under an anchor view. The window owns one
 * list that is also given to the adapter: show replaces its contents in place and notifies the
 * adapter, so onItemClick's position indexes the same data the rows display. The popup is
 * focusable, accepts outside touches and has a background drawable, so taps outside it close it.
 */
package com.galrotix.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galrotix.adapter.ChildHistoryAdapter;
import com.galrotix.bean.BaseModel;
import com.galrotix.common.DataManager;
import com.galrotix.dao.ChildBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史就诊孩子选择弹窗，显示在锚点控件下方；点击一个孩子回调 childSelectUpdate 并关闭
 */
public class ChildHistoryShowPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	private Activity activity;
	private ListView listView;
	/**
	 * Changed only by clear and addAll in show, so it stays the same object that was passed to the
	 * adapter's constructor.
	 */
	private List<ChildBean> dataList = new ArrayList<ChildBean>();
	private ChildHistoryAdapter<BaseModel> adapter;
	private IChildHistorySelectCallback callback;

	public ChildHistoryShowPopupWindow(Activity activity) {
		super(activity);
		this.activity = activity;
		listView = new ListView(activity);
		listView.setBackgroundColor(Color.WHITE);
		adapter = new ChildHistoryAdapter<BaseModel>(activity, dataList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		setContentView(listView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setIChildHistorySelectCallback(IChildHistorySelectCallback callback) {
		this.callback = callback;
	}

	/**
	 * 在 anchor 下方显示孩子列表
	 */
	public void show(View anchor, List<ChildBean> childList) {
		// A null or empty list shows a toast and leaves the window as it was, including any rows
		// from an earlier show.
		if (childList == null || childList.size() == 0) {
			DataManager.getInstance(activity).showToast("暂无历史记录");
			return;
		}
		dataList.clear();
		dataList.addAll(childList);
		adapter.notifyDataSetChanged();
		showAsDropDown(anchor);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (callback != null) {
			// With no callback registered, a tap only closes the popup.
			callback.childSelectUpdate(dataList.get(position));
		}
		dismiss();
	}

	public interface IChildHistorySelectCallback {
		void childSelectUpdate(ChildBean data);
	}
}
