package com.prilenor.tv.module.exit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talrizo.core.cache.info.InfoCache;
import com.prilenor.tv.R;
import com.prilenor.tv.module.user.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ExitAppActivityTest {

    @Test
    public void cancelKeepsTheAppAndConfirmClosesEveryScreen() {
        // recommendations an earlier test of this JVM loaded stay in the singleton
        ReflectionHelpers.setField(InfoCache.getInstance(), "mainRecommends", null);
        // Opened first so it sits below the prompt: cancel must leave it running, confirm must
        // finish it too.
        ProfileActivity below = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ExitAppActivity exit = Robolectric.buildActivity(ExitAppActivity.class).setup().get();
        // no recommendation loaded: the prompt with the QR image
        assertNotNull(exit.findViewById(R.id.qr_image));
        // Focus starts on cancel, so OK on the remote dismisses by default.
        assertTrue(exit.findViewById(R.id.cancel).isFocused());

        exit.findViewById(R.id.cancel).performClick();
        assertTrue(exit.isFinishing());
        assertFalse(below.isFinishing());

        // A new prompt, since the first one is already finishing.
        ExitAppActivity again = Robolectric.buildActivity(ExitAppActivity.class).setup().get();
        again.findViewById(R.id.confirm).performClick();
        assertTrue(again.isFinishing());
        assertTrue(below.isFinishing());
    }
}
