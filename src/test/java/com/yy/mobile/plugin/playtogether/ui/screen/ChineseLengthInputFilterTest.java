/*
 * Checks that ChineseLengthInputFilter counts a Chinese character as two and a Latin letter as
 * one, and that an EditText capped at 6 keeps only what fits.
 */
package com.yy.mobile.plugin.playtogether.ui.screen;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChineseLengthInputFilterTest {

    @Test
    public void chineseCountsTwoAndTheTextIsCutAtTheLimit() {
        assertEquals(5, ChineseLengthInputFilter.calculateLength("陪玩a"));

        EditText text = new EditText(RuntimeEnvironment.getApplication());
        text.setFilters(new InputFilter[]{new ChineseLengthInputFilter(text.getContext(), 6, null)});
        text.setText("ab陪玩一起");
        // The kept text is a and b at 1 each plus 陪 and 玩 at 2 each, 6 in all, so 一起 is cut; the
        // appended c would make 7.
        assertEquals("ab陪玩", text.getText().toString());
        text.append("c");
        assertEquals("ab陪玩", text.getText().toString());
    }
}
