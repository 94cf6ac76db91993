package com.talrizo.core.app;

import com.prilenor.tv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class AnnotationUtilTest {

    @Test
    public void bindsLayoutViewsAndClicksByNameAndUnbindsOnDestroy() {
        ActivityController<TestPageActivity> controller = Robolectric.buildActivity(TestPageActivity.class).setup();
        TestPageActivity page = controller.get();

        // The field is bound by the name "text" to the same view instance that R.id.text finds.
        assertSame(page.findViewById(R.id.text), page.text);
        page.text.performClick();
        assertEquals(1, page.clicks);

        controller.pause().stop().destroy();
        // Destroying the page clears the bound fields, so this only holds after destroy().
        assertNull(page.text);
    }
}
