package com.talrizo.core.ui;

import com.facebook.rebound.e;
import com.facebook.rebound.j;

import java.lang.ref.WeakReference;

public class SpringProvider {

    /**
     * Weakly held so the shared spring system can be collected when no spring still uses it.
     */
    private static WeakReference<j> springSystemRef;


    public static e  getSpring(){
        j springSystem = null;
        if (springSystemRef != null) {
            springSystem = springSystemRef.get();
        }
        if (springSystem == null) {
            // Made again whenever the previous instance has been collected.
            springSystem = j.c();
            SpringProvider.springSystemRef = new WeakReference<j>(springSystem);
        }

        e s = springSystem.b();
        return s;
    }

}
