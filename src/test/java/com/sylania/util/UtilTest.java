/*
 * Checks fen-to-yuan text, the ID card check digit and the empty-text default for an absent
 * preference.
 */
package com.sylania.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilTest {

    @Test
    public void fenBecomesYuan() {
        // 1234 fen is 12.34 yuan; 5 fen keeps its leading zeros as 0.05.
        assertEquals("12.34", AmountUtil.changeF2Y(1234));
        assertEquals("0.05", AmountUtil.changeF2Y(5));
    }

    @Test
    public void idCardCheckDigitIsVerified() {
        // The same number passes with check digit X and fails with 1.
        assertEquals("1", IDCardUtil.IDCardValidate("11010519491231002X"));
        assertNotEquals("1", IDCardUtil.IDCardValidate("110105194912310021"));
    }

    @Test
    public void absentPreferenceIsEmptyText() {
        assertEquals("", PerferenceUtil.get(RuntimeEnvironment.getApplication(), "no_such_key"));
    }
}
