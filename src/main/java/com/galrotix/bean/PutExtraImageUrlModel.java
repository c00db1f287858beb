/*
 * Carries image addresses, the matching screen rectangles and the current index between screens as
 * a Parcelable. writeToParcel writes the three fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.galrotix.bean;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 图片浏览传递数据模型（图片地址列表、缩略图位置列表、当前位置），通过 Intent 传给 ImageShowActivity
 * （只实现 Parcelable，不继承 BaseModel：BaseModel 是 Serializable，putExtra 会有歧义）
 */
public class PutExtraImageUrlModel implements Parcelable {
	private List<String> image_urls;
	private List<Rect> rects;
	/**
	 * Meant to be an index into image_urls; nothing here checks that it is in range.
	 */
	private int position;

	public PutExtraImageUrlModel() {
	}

	/**
	 * position is an Integer that is unboxed on assignment, so passing null throws a
	 * NullPointerException.
	 */
	public PutExtraImageUrlModel(List<String> image_urls, List<Rect> rects, Integer position) {
		this.image_urls = image_urls;
		this.rects = rects;
		this.position = position;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them: strings, then rects, then
	 * position. Changing one order without the other corrupts the data.
	 */
	protected PutExtraImageUrlModel(Parcel in) {
		image_urls = in.createStringArrayList();
		rects = in.createTypedArrayList(Rect.CREATOR);
		position = in.readInt();
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild the object from a Parcel, so
	 * it must stay public static and keep this name.
	 */
	public static final Creator<PutExtraImageUrlModel> CREATOR = new Creator<PutExtraImageUrlModel>() {
		@Override
		public PutExtraImageUrlModel createFromParcel(Parcel in) {
			return new PutExtraImageUrlModel(in);
		}

		@Override
		public PutExtraImageUrlModel[] newArray(int size) {
			return new PutExtraImageUrlModel[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because the object holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringList(image_urls);
		// writeTypedList uses Rect's own Parcelable form, which createTypedArrayList reads back
		// through Rect.CREATOR.
		dest.writeTypedList(rects);
		dest.writeInt(position);
	}

	public List<String> getImage_urls() {
		return image_urls;
	}

	public void setImage_urls(List<String> image_urls) {
		this.image_urls = image_urls;
	}

	public List<Rect> getRects() {
		return rects;
	}

	public void setRects(List<Rect> rects) {
		this.rects = rects;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
