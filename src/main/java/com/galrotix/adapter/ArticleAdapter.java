/*
 * Fills item_article rows from ArticleModel entries with the title, the digest, the update date
 * behind a fixed label, and a cover image loaded over HTTP through HttpImageView. A recycled row
 * is reused as is, so each bind overwrites every field, the image included, and no data from an
 * earlier article remains.
 */
package com.galrotix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrotix.R;
import com.galrotix.bean.ArticleModel;
import com.galrotix.bean.BaseModel;
import com.galrotix.common.DataManager;
import com.galrotix.utils.ViewHolder;
import com.galrotix.views.image.HttpImageView;

import java.util.List;

public class ArticleAdapter<T extends BaseModel> extends Adapter {

	private DataManager dataManager;

	public ArticleAdapter(Context context, List dataList) {
		super(context, dataList);
		dataManager = DataManager.getInstance(context);
	}

	@Override
	public View getAdapterViewAtPosition(int position, View convertView,
			ViewGroup parent) {
		// Elements of dataList are cast to ArticleModel, so the list must hold only that type.
		ArticleModel model = (ArticleModel) dataList.get(position);
		if (null == convertView) {
			// With a null parent, the layout params on the root of item_article are not applied to
			// the row.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_article, null);
		}
		TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
		TextView tvContent = ViewHolder.get(convertView, R.id.tvContent);
		TextView tvTime = ViewHolder.get(convertView, R.id.tvTime);
		HttpImageView ivImage = ViewHolder.get(convertView, R.id.ivImage);
		tv_title.setText(model.getTitle());
		tvContent.setText(model.getDigest());
		tvTime.setText("晨光医护" + model.getUpdateDate());
		// The cover is fetched only when a cover name exists; otherwise a recycled row's cover is
		// cleared. The name is appended without encoding as the accessName query parameter.
		if (!TextUtils.isEmpty(model.getCoverImage()))
			ivImage.loadHttpImage("http://www.medapp.example/file/accessImg.api?accessName="
					+ model.getCoverImage());
		else
			ivImage.setImageDrawable(null);
		return convertView;
	}

}
