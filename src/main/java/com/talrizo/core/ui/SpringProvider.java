package com.talrizo.core.ui;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;

import java.lang.ref.WeakReference;

/**
 * Hands out Rebound springs from one shared SpringSystem held through a weak reference.
 */
public class SpringProvider {

    private static WeakReference<SpringSystem> springSystemRef;


    public static Spring  getSpring(){
        SpringSystem springSystem = null;
        if (springSystemRef != null) {
            springSystem = springSystemRef.get();
        }
        // A new system is made on first use or after the old one has been collected.
        if (springSystem == null) {
            springSystem = SpringSystem.create();
            SpringProvider.springSystemRef = new WeakReference<SpringSystem>(springSystem);
        }

        return springSystem.createSpring();
    }

}
