package com.prilenor.tv.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilenor.tv.R;
import com.talrizo.core.request.RequestCall;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** D2: WeChat QR login; its poll stays unconfirmed on the stand-in and ends with the page. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginActivityTest {

    @Rule
    public final AccountScreens screens = new AccountScreens();

    @Test
    public void showsTheQrAndPollsUntilThePageStops() throws Exception {
        ActivityController<WeChatLoginActivity> controller = screens.start(WeChatLoginActivity.class, new Intent());
        final WeChatLoginActivity page = controller.get();
        final LazyLoadingImageView qr = (LazyLoadingImageView) page.findViewById(R.id.qrImage);
        AccountScreens.waitFor(() -> qr.getUrl() != null && qr.getUrl().contains("/qr/login-"));
        // pollRequest is private and read by reflection, so renaming it breaks this test.
        final Field field = WeChatLoginActivity.class.getDeclaredField("pollRequest");
        field.setAccessible(true);
        // The poll is created after the QR shows, so the field may still be null at first.
        AccountScreens.waitFor(() -> field.get(page) != null);
        RequestCall poll = (RequestCall) field.get(page);

        // After 500 ms the poll must still be open. The server never confirms this login, so a
        // finished poll would mean it ended on its own.
        Thread.sleep(500);
        assertFalse("poll ended", poll.isFinished());
        assertFalse("page closed", page.isFinishing());

        // Stopping the page has to end the poll. The wait fails if it keeps running.
        controller.pause().stop();
        AccountScreens.waitFor(poll::isFinished);
    }

    @Test
    public void loginLinkOpensThePhoneLogin() throws Exception {
        WeChatLoginActivity page = screens.start(WeChatLoginActivity.class);
        // The link has no id of its own and is found by its text among clickable views.
        View link = withText((ViewGroup) page.findViewById(R.id.rootView), page.getString(R.string.user_login_title));
        assertTrue(link.performClick());
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Depth-first search returning the first clickable TextView whose text equals text, or null if
     * none matches.
     */
    private static View withText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText()) && child.isClickable()) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = withText((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
