/*
 * Builds a full-width bottom sheet of text items. builder inflates the layout and creates the
 * dialog window. The setters and add methods record the title, flags and items, and show turns the
 * recorded items into views and displays the dialog. builder must run before any setter, because
 * the setters use the views and dialog it creates. Each call to show appends the recorded items to
 * the layout again.
 */
package com.galrotix.views.ActionSheetDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrotix.R;
import com.galrotix.bean.OfficeModel;
import com.galrotix.utils.DipUtil;
import com.galrotix.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的选项菜单（仿iOS ActionSheet），最下方一行"取消"。
 * 条目点击回调的 which 从1开始（第一条为1）。
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_cancel;
	private LinearLayout lLayout_content;
	private ScrollView sLayout_content;
	/**
	 * Only read when show builds the views, so items added after show do not appear.
	 */
	private List<SheetItem> sheetItemList = new ArrayList<SheetItem>();

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
		// A minimum width equal to the screen width keeps the sheet from shrinking to the width of
		// its text.
		view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
		txt_title = ViewHolder.init(view, R.id.txt_title);
		txt_cancel = ViewHolder.init(view, R.id.txt_cancel);
		lLayout_content = ViewHolder.init(view, R.id.lLayout_content);
		sLayout_content = ViewHolder.init(view, R.id.sLayout_content);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Bottom-left gravity, zero offsets and match-parent width pin the sheet to the bottom
		// edge across the full screen width.
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		lp.y = 0;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		// The title stays hidden unless this is called, and its visibility also decides whether
		// the first item gets a divider above it.
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText(title);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * @param strItem  条目名称
	 * @param color    条目字体颜色，null 时为蓝色
	 * @param listener 点击回调
	 */
	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
		sheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	/**
	 * 一组条目共用一个回调，which 为条目在列表中的位置+1
	 */
	public ActionSheetDialog addSheetItemList(List<String> items, SheetItemColor color, OnSheetItemClickListener listener) {
		// which is the item's position in the whole sheet, so it equals the list position plus one
		// only when nothing was added before this list.
		for (String item : items) {
			addSheetItem(item, color, listener);
		}
		return this;
	}

	/**
	 * 科室列表，显示科室名称，which 为科室在列表中的位置+1
	 */
	public ActionSheetDialog addSheetHospitalItemList(List<OfficeModel> officeList, SheetItemColor color, OnSheetItemClickListener listener) {
		// Numbered the same way as addSheetItemList; each office appears only by its name.
		for (OfficeModel office : officeList) {
			addSheetItem(office.getName(), color, listener);
		}
		return this;
	}

	/**
	 * 设置条目布局
	 */
	private void setSheetItems() {
		int size = sheetItemList.size();
		if (size == 0) {
			return;
		}
		// 条目过多时限制高度，可滚动
		if (size >= 7) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sLayout_content.getLayoutParams();
			// Seven or more items cap the scroll area at half the screen height, e.g. 960 pixels
			// on a 1920-pixel screen; fewer items keep the layout's own height.
			params.height = context.getResources().getDisplayMetrics().heightPixels / 2;
			sLayout_content.setLayoutParams(params);
		}
		for (int i = 1; i <= size; i++) {
			// Final copies give each click listener its own index and item rather than the loop
			// variable.
			final int index = i;
			final SheetItem sheetItem = sheetItemList.get(i - 1);
			// Dividers sit between items, and above the first item only when a visible title is
			// over it.
			if (i > 1 || txt_title.getVisibility() == View.VISIBLE) {
				View line = new View(context);
				line.setBackgroundColor(Color.parseColor("#DDDDDD"));
				lLayout_content.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
			}
			TextView textView = new TextView(context);
			textView.setText(sheetItem.name);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundResource(R.drawable.item_selector);
			SheetItemColor color = sheetItem.color == null ? SheetItemColor.Blue : sheetItem.color;
			// A null color falls back to Blue; each constant's name is a hex string that
			// Color.parseColor reads.
			textView.setTextColor(Color.parseColor(color.getName()));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The sheet closes before the listener runs, so a listener that opens another
					// dialog or screen does not leave this sheet showing.
					dialog.dismiss();
					if (sheetItem.itemClickListener != null) {
						sheetItem.itemClickListener.onClick(index);
					}
				}
			});
			lLayout_content.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DipUtil.dipToPixels(45)));
		}
	}

	public void show() {
		setSheetItems();
		dialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public class SheetItem {
		String name;
		OnSheetItemClickListener itemClickListener;
		SheetItemColor color;

		public SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}

	public enum SheetItemColor {
		Blue("#037BFF"), Red("#FD4A2E");

		private String name;

		private SheetItemColor(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
