/*
 * Wraps one named, private SharedPreferences file: reads go straight to it with fixed or
 * caller-supplied defaults, and lists and sets are stored as JSON strings through Gson. Every
 * write shares the single Editor made in the constructor and runs under one ReentrantLock. Each
 * write commits synchronously and returns whether that commit succeeded.
 */
package com.pridelix.appspeed.b;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>描述：SharedPreference工具类，负责SharedPreference的读和写操作</p>
 */
@SuppressLint("CommitPrefEdits")
public class PrefsStore {

    /**
     * 用于保护写操作的锁
     */
    private Lock lock = new ReentrantLock();

    private SharedPreferences preferences;

    /**
     * Created once and reused; the lock keeps two puts from mixing their pending changes in this
     * shared editor.
     */
    private SharedPreferences.Editor editor;


    public PrefsStore(Context context, String fileName) {
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public String getString(String key) {
        // Missing keys read as the empty string rather than null.
        return preferences.getString(key, "");
    }

    public String getString(String key, String defaultStr) {
        return preferences.getString(key, defaultStr);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public int getInt(String key, int defaultInt) {
        return preferences.getInt(key, defaultInt);
    }

    @SuppressWarnings("unchecked")
    public List<String> getList(String key) {
        List<String> list = new ArrayList<String>();
        try {
            Gson gson = new Gson();
            // A missing key yields "", which Gson parses to null, so a new empty list is returned;
            // malformed JSON is caught, and the starting empty list is returned.
            list = gson.fromJson(getString(key), new TypeToken<ArrayList<String>>() {
            }.getType());
            return (list == null ? new ArrayList<String>() : list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public <T> List<T> getGenericList(String key) {
        List<T> list = new ArrayList<T>();
        try {
            Gson gson = new Gson();
            list = gson.fromJson(getString(key), new TypeToken<ArrayList<T>>() {
            }.getType());
            return (list == null ? new ArrayList<T>() : list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public boolean putString(String key, String value) {
        lock.lock();
        try {
            // A null value is stored as "", so getString(key) reads it back the same as a missing
            // key.
            if (value == null) {
                value = "";
            }
            editor.putString(key, value);
            // commit writes synchronously and returns false if the write failed; the finally block
            // releases the lock either way.
            return editor.commit();
        } finally {
            lock.unlock();
        }
    }

    public boolean putInt(String key, int value) {
        lock.lock();
        try {
            editor.putInt(key, value);
            return editor.commit();
        } finally {
            lock.unlock();
        }
    }

    public boolean putStringList(String key, List<String> value) {
        lock.lock();
        try {
            if (value == null) {
                value = new ArrayList<String>();
            }
            Gson gson = new Gson();
            // Stored as a JSON array string such as ["a","b"], which is the form getList parses
            // back.
            editor.putString(key, gson.toJson(value));
            return editor.commit();
        } finally {
            lock.unlock();
        }
    }


    public boolean putStringSet(String key, Set<String> value) {
        lock.lock();
        try {
            if (value == null) {
                value = new HashSet<String>();
            }
            Gson gson = new Gson();
            // A set is also written as a JSON array, so getList can read it back as a list;
            // element order follows the set's iteration order.
            editor.putString(key, gson.toJson(value));
            return editor.commit();
        } finally {
            lock.unlock();
        }
    }

    public <T> boolean putList(String key, List<T> value) {
        lock.lock();
        try {
            if (value == null) {
                value = new ArrayList<T>();
            }
            Gson gson = new Gson();
            editor.putString(key, gson.toJson(value));
            return editor.commit();
        } finally {
            lock.unlock();
        }
    }
}
