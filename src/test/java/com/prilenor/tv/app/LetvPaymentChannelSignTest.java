package com.prilenor.tv.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class LetvPaymentChannelSignTest {

    @Test
    public void signIsMd5OfSortedParamsAndSecret() {
        // HashMap order is arbitrary, so the expected hash only matches if sign sorts the keys
        // itself.
        Map<String, String> params = new HashMap<String, String>();
        params.put("price", "9.90");
        params.put("appKey", "k");
        params.put("externalOrderId", "o1");
        // md5("appKey=k&externalOrderId=o1&price=9.90&key=s"), lower-case hex
        assertEquals("98ac8f544536b1a6c7da8b29c45e25dd", LetvPaymentChannel.sign(params, "s"));
    }
}
