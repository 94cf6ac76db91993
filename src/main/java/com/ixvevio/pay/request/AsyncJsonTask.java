/*
 * Runs a request through AsyncTaskBase, checks the JSON reply's success flag and hands its data
 * string to the subclass's parseData, then reports the outcome to a Callback2 listener. While a
 * task runs it sits in a static map keyed by its listener, which findTask reads. Both completion
 * and cancellation remove that entry.
 */
package com.ixvevio.pay.request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

abstract class AsyncJsonTask extends AsyncTaskBase {

    /**
     * A second task started with the same listener replaces the first task's entry.
     */
    private static volatile Map runningTasks = new HashMap();
    private Callback2 listener;

    public interface Callback2 {
        void onSuccess(Object res);

        void onError(int code, String msg, Throwable error);
    }

    protected void onCancelled(Object rv) {
        notifyCancelled((TaskResult) rv);
    }

    protected void onPostExecute(Object rv) {
        notifyResult((TaskResult) rv);
    }

    synchronized private static void register(Object listener, AsyncJsonTask task) {
        runningTasks.put(listener, task);
    }

    synchronized public static AsyncJsonTask findTask(Object listener) {
        return (AsyncJsonTask) runningTasks.get(listener);
    }

    synchronized private static void unregister(Object listener) {
        runningTasks.remove(listener);
    }

    public AsyncJsonTask(String url, Callback2 listener) {
        super(url);
        this.listener = listener;
    }

    protected final void onPreExecute() {
        register(listener, this);
    }

    protected final TaskResult parseResponse(String url, String result) {
        try {
            JSONObject json = new JSONObject(result);
            boolean success = json.optBoolean("success");
            // A missing or false success flag becomes an exception carrying the msg text; if msg
            // is absent, getString throws instead.
            if (!success)
                throw new Exception(json.getString("msg"));
            return TaskResult.success(parseData(json.getString("data")));
        } catch (Throwable error) {
            // Failures, including those from parseData, propagate unchanged without being
            // declared.
            throw rethrowUnchecked(error);
        }
    }

    protected abstract Object parseData(String data);

    protected final void notifyResult(TaskResult rv) {
        if (null != listener) {
            // A null result counts as failure; with no error attached the listener gets code 0 and
            // a null message.
            if (null == rv || null == rv.result) {
                int errorCode = 0;
                String msg = null;
                Throwable innerException = null;
                if (null != rv && null != rv.error) {
                    errorCode = rv.error.getErrorCode();
                    msg = rv.error.getMessage();
                    innerException = rv.error.getCause();
                }
                listener.onError(errorCode, msg, innerException);
            } else {
                listener.onSuccess(rv.result);
            }
        }
        // Runs even when no listener is set.
        unregister(listener);
    }

    /**
     * Cancellation is not reported to the listener, and rv is ignored.
     */
    protected final void notifyCancelled(TaskResult rv) {
        unregister(listener);
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T {
        throw (T) e;
    }
}
