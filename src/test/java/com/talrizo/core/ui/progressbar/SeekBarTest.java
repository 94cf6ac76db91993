package com.talrizo.core.ui.progressbar;

import com.talrizo.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SeekBarTest {

    @Test
    public void theLayoutsBarColourPaintsTheProgressAndTheTrackKeepsItsOwn() {
        SeekBar bar = new SeekBar(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.seekBarColor, "#ff2196f3").build());
        assertEquals(0xff2196f3, bar.progressPaint.getColor());
        assertEquals(0xffebebec, bar.bgPaint.getColor());
    }
}
