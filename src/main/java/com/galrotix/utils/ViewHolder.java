/*
 * Typed shortcuts for findViewById, plus a per-row cache: get keeps a SparseArray of found views
 * in the row view's tag, so each id is looked up once per recycled row.
 */
package com.galrotix.utils;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;

/**
 * 查找控件
 */
public class ViewHolder {

    public static <T extends View> T init(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static <T extends View> T init(View view, int id) {
        return view.findViewById(id);
    }

    /**
     * 列表行内查找控件，找到的控件缓存在行的tag中
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        // The row's tag must be empty or already hold this SparseArray; any other tag object makes
        // this cast throw.
        SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            convertView.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = convertView.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
