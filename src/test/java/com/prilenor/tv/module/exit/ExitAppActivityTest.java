package com.prilenor.tv.module.exit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.prilenor.tv.R;
import com.prilenor.tv.module.user.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitAppActivityTest {

    @Test
    public void cancelKeepsTheAppAndConfirmClosesEveryScreen() {
        ProfileActivity below = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ExitAppActivity exit = Robolectric.buildActivity(ExitAppActivity.class).setup().get();
        // no recommendation loaded: the prompt with the QR image
        assertNotNull(exit.findViewById(R.id.qr_image));
        assertTrue(exit.findViewById(R.id.cancel).isFocused());

        exit.findViewById(R.id.cancel).performClick();
        assertTrue(exit.isFinishing());
        assertFalse(below.isFinishing());

        ExitAppActivity again = Robolectric.buildActivity(ExitAppActivity.class).setup().get();
        again.findViewById(R.id.confirm).performClick();
        assertTrue(again.isFinishing());
        assertTrue(below.isFinishing());
    }
}
