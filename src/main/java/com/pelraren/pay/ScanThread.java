/*
 * A thread whose run executes ScanRunner.poll, so the polling blocks this thread rather than the
 * caller.
 */
package com.pelraren.pay;

final class ScanThread extends Thread {

    private ScanRunner scanRunner;

    /**
     * @param scanRunner 扫码轮询
     */
    public ScanThread(ScanRunner scanRunner) {
        this.scanRunner = scanRunner;
    }

    @Override
    public final void run() {
        super.run();
        scanRunner.poll();
    }
}
