package com.prilenor.tv.module.user;

import static com.prilenor.tv.module.user.AccountScreens.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prilenor.tv.R;
import com.talrizo.core.app.EventBus;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

/** D5: the gift login shows its QR and, once the user has logged in, closes with the gift. */
@RunWith(RobolectricTestRunner.class)
public class NewGiftLoginActivityTest {

    @Rule
    public final AccountScreens screens = new AccountScreens();

    @Test
    public void closesWithTheGiftOnceLoggedIn() throws Exception {
        final NewGiftLoginActivity page = screens.start(NewGiftLoginActivity.class);
        final LazyLoadingImageView qr = (LazyLoadingImageView) page.findViewById(R.id.qrImage);
        // Waiting for the QR means the page's poll is running before anyone logs in.
        waitFor(() -> qr.getUrl() != null && qr.getUrl().contains("/qr/login-"));
        final AtomicBoolean gift = new AtomicBoolean();
        // The listener is registered before the login so the gift notification cannot be missed.
        EventBus.EventListener listener = (event, data) -> gift.set(true);
        EventBus.getInstance().register(listener, "NOTIFICATION_TV_NEW_GIFT");
        assertFalse(page.isFinishing());

        // The login goes through screens, not the page, so the page must notice a login made
        // elsewhere, finish, and post the gift.
        screens.login("13800000002", "lotus5678");
        waitFor(page::isFinishing);
        assertTrue(gift.get());
        EventBus.getInstance().unregister(listener);
    }
}
