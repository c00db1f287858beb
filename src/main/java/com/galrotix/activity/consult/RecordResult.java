/*
 * Reads the recording result that the record page returns: a bundle stored in the result intent
 * under RESULT_KEY, holding the video path and an array of thumbnail paths.
 */
package com.galrotix.activity.consult;

import android.content.Intent;
import android.os.Bundle;

public class RecordResult {

    public final static String RESULT_KEY = "qupai.edit.result";
    public final static String XTRA_PATH = "path";
    public final static String XTRA_THUMBNAIL = "thumbnail";
    private final Bundle _Bundle;

    public RecordResult(Intent intent) {
        _Bundle = intent.getBundleExtra(RESULT_KEY);
    }

    public String getPath() {
        return _Bundle.getString(XTRA_PATH);
    }

    public String[] getThumbnail() {
        return _Bundle.getStringArray(XTRA_THUMBNAIL);
    }
}
