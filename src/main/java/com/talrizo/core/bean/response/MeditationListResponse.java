/*
 * Response carrying a list of Meditation objects, stored and returned as given and null if never
 * set.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.meditation.Meditation;

import java.util.List;

public class MeditationListResponse extends BaseResponse {
    private List<Meditation> meditations;

    public List<Meditation> getMeditations() {
        return this.meditations;
    }

    public void setMeditations(List<Meditation> meditations) {
        this.meditations = meditations;
    }
}
