package com.prilenor.tv.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.prilenor.tv.R;
import com.prilenor.tv.server.BackendServer;
import com.talrizo.core.account.AccountManager;
import com.talrizo.core.app.EventBus;
import com.talrizo.core.config.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Test
    public void theProfileShowsTheUserAndLogoutEndsTheSession() throws Exception {
        BackendServer backend = BackendServer.start(BackendServer.configuredPort());
        try {
            AccountManager.getInstance().loginByUsername(RuntimeEnvironment.getApplication(), "13800000001", "yoga1234", null);
            for (int i = 0; i < 50 && !UserSession.getInstance().isLoggedIn(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            assertTrue(UserSession.getInstance().isLoggedIn());

            ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
            assertEquals("Lin", ((TextView) profile.findViewById(R.id.nickname)).getText().toString());

            final List<String> events = new ArrayList<String>();
            EventBus.EventListener listener = new EventBus.EventListener() {
                @Override
                public void onEvent(String event, Object data) {
                    events.add(event);
                }
            };
            EventBus.getInstance().register(listener, "NOTIFICATION_LOGOUT");
            profile.findViewById(R.id.logout_btn).performClick();
            Dialog prompt = ShadowDialog.getLatestDialog();
            prompt.findViewById(R.id.confirm).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertFalse(UserSession.getInstance().isLoggedIn());
            assertTrue(events.contains("NOTIFICATION_LOGOUT"));
            assertTrue(profile.isFinishing());
            EventBus.getInstance().unregister(listener);
        } finally {
            backend.stop();
        }
    }
}
