package com.prilenor.tv.ui.video;

public interface VideoControlListener {
    /**
     * The player is prepared.
     */
    public void onPauseRequested();

    /**
     * Playing was started from the controls.
     */
    public void onResumeRequested();

    /**
     * Playing was paused from the controls.
     */
    public void onResumeDeferred();

    /**
     * The video played to its end.
     */
    public void onExitRequested();

    /**
     * Called with the total duration first, then the current position, both in milliseconds.
     */
    public void onProgressChanged(int totalVideoDur, int currentVideoDur);

    /**
     * The player reported an error.
     */
    public void onPlaybackIdle();
}
