package com.prilenor.tv.ui.video;

public interface VideoControlListener {
    public void onReady();

    public void onPlay();

    public void onPause();

    public void onComplete();

    /**
     * Called with the total duration first, then the current position, both in milliseconds.
     */
    public void onProgress(int totalVideoDur, int currentVideoDur);

    public void onError();
}
