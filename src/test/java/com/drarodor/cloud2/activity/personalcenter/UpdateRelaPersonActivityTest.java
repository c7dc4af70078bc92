/*
 * Robolectric test that the patient-detail screen shows the fields passed as extras and derives
 * sex from the ID number. It also checks that the title-bar more button is hidden and that the
 * screen finishes on back.
 */
package com.drarodor.cloud2.activity.personalcenter;

import static com.drarodor.cloud2.ScreenTestSupport.start;
import static com.drarodor.cloud2.ScreenTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.drarodor.cloud2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateRelaPersonActivityTest {
    @Test
    public void showsPatientWithSexFromIdCard() {
        // The 15-digit ID ends in 4, and that last position is even, so the sex shows 女.
        UpdateRelaPersonActivity activity = start(UpdateRelaPersonActivity.class, "username", "李丽",
                "useridcard", "110101920515124", "userphone", "13800000000",
                "usercardtype", "医保卡", "usercardnum", "YB001");
        assertEquals("李丽", text(activity, R.id.username));
        assertEquals("110101920515124", text(activity, R.id.tv_idcard));
        assertEquals("13800000000", text(activity, R.id.tv_phonenumber));
        assertEquals("医保卡", text(activity, R.id.cardstype));
        assertEquals("YB001", text(activity, R.id.cardnumber));
        assertEquals("女", text(activity, R.id.sex));
        assertEquals("就诊人信息", text(activity, R.id.tv_titlebar));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_more).getVisibility());
        activity.findViewById(R.id.iv_backtitle).performClick();
        assertTrue(activity.isFinishing());

        // With no ID-card extra the sex shows 男, matching IdCardUtils.getSex for null.
        assertEquals("男", text(start(UpdateRelaPersonActivity.class, "username", "张三"), R.id.sex));
    }
}
