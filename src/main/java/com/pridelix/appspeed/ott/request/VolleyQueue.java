/*
 * Holds one process-wide Volley RequestQueue with no cache, created and started on first use
 * through double-checked locking on a volatile field. getOrCreateQueue builds it around the
 * HurlStack it is given; later calls ignore their argument and return the existing queue.
 * getInitialisedQueue never creates the queue, so it logs and returns null until getOrCreateQueue
 * has run.
 */
package com.pridelix.appspeed.ott.request;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.pridelix.appspeed.c.LogUtil2;

public class VolleyQueue {

    private static volatile RequestQueue queue = null;

    public static RequestQueue getOrCreateQueue(HurlStack hurlStack) {
        if (null == queue) {
            // Both methods lock the RequestQueue class. The second null check stops two racing
            // threads from each building a queue.
            synchronized (RequestQueue.class) {
                if (null == queue) {
                    BasicNetwork network = new BasicNetwork(hurlStack);
                    RequestQueue newQueue = new RequestQueue(new NoCache(), network);
                    newQueue.start();
                    // The queue is published only after start(), so other threads reading the
                    // volatile field never see a queue that has not been started.
                    queue = newQueue;
                }
            }
        }
        return queue;
    }

    public static RequestQueue getInitialisedQueue() {
        if (null == queue) {
            synchronized (RequestQueue.class) {
                if (null == queue) {
                    LogUtil2.debug("IRequestQueue", "IRequestQueue is not initialised");
                }
            }
        }
        return queue;
    }

}
