/*
 * ImageView that loads a URL through a caller-supplied Volley ImageLoader. setImageUrl cancels any
 * earlier request and shows the optional default image. On success it sets the bitmap and reports
 * 1; on error it shows the optional error image and reports 0. The default image must be set
 * before setImageUrl, while the error image and callback are read when the result arrives.
 */
package com.galrotix.views.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * 通过Volley的ImageLoader加载网络图片；加载成功回调 1，失败回调 0
 */
public class NetworkImageView extends ImageView {

    /**
     * Zero means no image, since 0 is never a valid resource id.
     */
    private int defaultImageResId;
    private int errorImageResId;
    private IHttpImageCallbak mIHttpImageCallbak;
    private ImageLoader.ImageContainer imageContainer;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultImageResId(int defaultImage) {
        this.defaultImageResId = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        this.errorImageResId = errorImage;
    }

    public void setIHttpImageCallbak(IHttpImageCallbak callbak) {
        this.mIHttpImageCallbak = callbak;
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        // Cancelling the previous container stops an older URL's result from landing on this view
        // when it is reused.
        if (imageContainer != null) {
            imageContainer.cancelRequest();
        }
        if (defaultImageResId != 0) {
            setImageResource(defaultImageResId);
        }
        // ImageLoader.get must run on the main thread. On a cache hit, onResponse fires at once
        // with the bitmap; otherwise it may fire first with a null bitmap.
        imageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // A null bitmap, as in the immediate cache-miss call, is ignored so the default
                // image stays until the real response.
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                    if (mIHttpImageCallbak != null) {
                        mIHttpImageCallbak.httpImageStatedChange(1);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorImageResId != 0) {
                    setImageResource(errorImageResId);
                }
                // The callback gets 0 after the error image, if any, is shown.
                if (mIHttpImageCallbak != null) {
                    mIHttpImageCallbak.httpImageStatedChange(0);
                }
            }
        });
    }
}
