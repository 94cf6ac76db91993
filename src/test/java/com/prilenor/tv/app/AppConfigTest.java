package com.prilenor.tv.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void eachStoreChannelGetsItsPaymentChannelAndTheFlagsOfItsSdk() {
        AppConfig dangbei = new AppConfig(AppConfig.CHANNEL_DANGBEI);
        assertTrue(dangbei.getPaymentChannel() instanceof DangbeiPaymentChannel);
        assertTrue(dangbei.isDangbeiChannel());
        // The Ali variant is a separate channel name with its own payment channel class.
        assertFalse(dangbei.isDangbeiAli());

        AppConfig alidb = new AppConfig(AppConfig.CHANNEL_ALIDB);
        assertTrue(alidb.getPaymentChannel() instanceof Dangbei2PaymentChannel);
        assertTrue(alidb.isDangbeiAli());

        AppConfig huan = new AppConfig(AppConfig.CHANNEL_HUAN);
        assertTrue(huan.getPaymentChannel() instanceof HuanPaymentChannel);
        assertTrue(huan.isHuanChannel());
        assertTrue(new AppConfig(AppConfig.CHANNEL_LETV).getPaymentChannel() instanceof LetvPaymentChannel);
        assertTrue(new AppConfig(AppConfig.CHANNEL_WANGSU).getPaymentChannel() instanceof WsPaymentChannel);
        assertTrue(new AppConfig(AppConfig.CHANNEL_WANGSU).isAppSpeed());

        AppConfig jsdx = new AppConfig(AppConfig.CHANNEL_JSDX);
        assertTrue(jsdx.isJsdxMember());
        assertTrue(jsdx.isShowProductName());
        assertTrue(jsdx.getPaymentChannel() instanceof CommonQrPaymentChannel);
    }

    @Test
    public void anUnlistedChannelIsThePlainQrBuildWithOnePaymentChannelObject() {
        // Any channel name not in the list falls back to the plain QR build.
        AppConfig other = new AppConfig("tv_yoga_unknown");
        assertTrue(other.getPaymentChannel() instanceof CommonQrPaymentChannel);
        // Every call returns the same object, so state kept in the channel, such as the recorded
        // start time, persists between calls.
        assertSame(other.getPaymentChannel(), other.getPaymentChannel());
        assertFalse(other.isDangbeiChannel() || other.isDangbeiAli() || other.isHuanChannel() || other.isLetv()
                || other.isAppSpeed() || other.isJsdxMember() || other.isUsdCurrency());
    }
}
