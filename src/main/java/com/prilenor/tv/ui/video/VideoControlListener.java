package com.prilenor.tv.ui.video;

public interface VideoControlListener {
    /**
     * The player is prepared.
     */
    public void onPrepared();

    /**
     * Playing was started from the controls.
     */
    public void onPlayStarted();

    /**
     * Playing was paused from the controls.
     */
    public void onPlayPaused();

    /**
     * The video played to its end.
     */
    public void onPlayCompleted();

    /**
     * Called with the total duration first, then the current position, both in milliseconds.
     */
    public void onProgressChanged(int totalVideoDur, int currentVideoDur);

    /**
     * The player reported an error.
     */
    public void onPlayError();
}
