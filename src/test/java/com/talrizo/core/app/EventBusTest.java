package com.talrizo.core.app;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class EventBusTest {

    /**
     * Records "event=data" strings, so one list shows both the order of delivery and each payload.
     */
    static class Recorder implements EventBus.EventListener {
        final List<String> got = new ArrayList<String>();

        @Override
        public void onEvent(String event, Object data) {
            got.add(event + "=" + data);
        }
    }

    @Test
    public void deliversPostedEventsToTheirListenersUntilUnregistered() {
        Recorder recorder = new Recorder();
        EventBus.getInstance().register(recorder, "TEST_A");
        EventBus.getInstance().register(recorder, "TEST_A");
        EventBus.getInstance().register(recorder, "TEST_B");

        EventBus.getInstance().post("TEST_A", 1);
        EventBus.getInstance().post("TEST_C", 2);
        // Null data is passed through as is and prints as "null".
        EventBus.getInstance().post("TEST_B", null);
        // unregister takes only the listener and drops it from every event it was registered for.
        EventBus.getInstance().unregister(recorder);
        EventBus.getInstance().post("TEST_A", 3);

        // registered twice for TEST_A, delivered once; nothing for an event it did not ask for,
        // nothing after unregister
        assertEquals("[TEST_A=1, TEST_B=null]", recorder.got.toString());
    }
}
