package com.ixvevio.pay.request;

/**
 * Outcome of a request task: the parsed result, or the error that stopped it.
 */
final class TaskResult {

    /**
     * error is null exactly for results made by success(); a success may still carry a null
     * result.
     */
    final Object result;
    final RequestException error;

    private TaskResult(Object result, RequestException error) {
        this.result = result;
        this.error = error;
    }

    static TaskResult success(Object result) {
        return new TaskResult(result, null);
    }

    static TaskResult failure(RequestException error) {
        return new TaskResult(null, error);
    }
}
