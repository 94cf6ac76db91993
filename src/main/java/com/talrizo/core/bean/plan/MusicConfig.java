/*
 * Groups two Music settings, a background one and a count one, with two int settings named
 * continuous and countDown that both start at 1. Each field is a plain getter and setter pair with
 * no checks on range.
 */
package com.talrizo.core.bean.plan;

import com.talrizo.core.bean.BaseBean;

public class MusicConfig extends BaseBean {
    /**
     * Both Music fields start as new instances, so their getters return non-null until a setter is
     * passed null.
     */
    Music bgMusic = new Music();
    Music countMusic = new Music();

    int continuous = 1, countDown=1;

    public Music getBgMusic() {
        return bgMusic;
    }

    public void setBgMusic(Music bgMusic) {
        this.bgMusic = bgMusic;
    }

    public Music getCountMusic() {
        return countMusic;
    }

    public void setCountMusic(Music countMusic) {
        this.countMusic = countMusic;
    }

    public int getContinuous() {
        return continuous;
    }

    public void setContinuous(int continuous) {
        this.continuous = continuous;
    }

    public int getCountDown() {
        return countDown;
    }

    public void setCountDown(int countDown) {
        this.countDown = countDown;
    }
}
