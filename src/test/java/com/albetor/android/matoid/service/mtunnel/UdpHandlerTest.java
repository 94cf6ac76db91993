package com.albetor.android.matoid.service.mtunnel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class UdpHandlerTest {

    @Test
    public void withoutTheNativeLibraryTheHandlerEndsAtOnceAndStopsQuietly() throws Exception {
        UdpHandler handler = new UdpHandler();
        // Robolectric loads no native library, so the handler has to cope without it.
        assertFalse(UdpHandler.isLoadLibSucceed());
        handler.start();
        // A bounded wait: a handler stuck in its loop fails the test instead of hanging it.
        handler.join(2000);
        assertFalse(handler.isAlive());
        handler.terminate();
    }
}
