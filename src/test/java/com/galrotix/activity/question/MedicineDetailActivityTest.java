package com.galrotix.activity.question;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrotix.Backend;
import com.galrotix.R;
import com.galrotix.utils.UnicodeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** 药品详情：名称、描述(转码还原)和图片都来自 extras */
@RunWith(RobolectricTestRunner.class)
public class MedicineDetailActivityTest {

    @Test
    public void showsTheDecodedNameDescriptionAndThePicture() {
        Backend.start();
        Intent intent = new Intent().putExtra("name", UnicodeUtil.encodeString("小儿止咳糖浆"))
                .putExtra("description", UnicodeUtil.encodeString("每次5ml，一日三次，饭后服用"))
                .putExtra("image_url", "reply_1.png");
        MedicineDetailActivity a = Robolectric.buildActivity(MedicineDetailActivity.class, intent).setup().get();
        assertEquals("锦囊名称：小儿止咳糖浆", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("每次5ml，一日三次，饭后服用", ((TextView) a.findViewById(R.id.tv_description)).getText().toString());
        ImageView picture = a.findViewById(R.id.iv_medicine_image);
        // ImageLoader 把应答攒 100ms 再交给界面
        Backend.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return picture.getDrawable() != null;
        });
    }
}
