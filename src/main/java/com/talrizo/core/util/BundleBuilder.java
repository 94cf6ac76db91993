/*
 * Fluent wrapper that fills one Bundle: create() gives a fresh builder, each put stores the pair
 * and returns the same builder for chaining, and getBundle() hands back that live Bundle, so later
 * puts still change it.
 */
package com.talrizo.core.util;

import android.os.Bundle;

public class BundleBuilder {

    public static BundleBuilder create(){
        return new BundleBuilder();
    }

    private Bundle bundle = new Bundle();

    public Bundle getBundle() {
        return bundle;
    }

    public BundleBuilder putBoolean(String key, boolean value){
        bundle.putBoolean(key, value);
        return this;
    }
    public BundleBuilder putInt(String key, int value){
        bundle.putInt(key, value);
        return this;
    }
    public BundleBuilder putString(String key, String value){
        bundle.putString(key, value);
        return this;
    }

    public BundleBuilder putLong(String key, long value){
        bundle.putLong(key, value);
        return this;
    }
}
