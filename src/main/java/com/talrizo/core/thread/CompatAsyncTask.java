package com.talrizo.core.thread;

import android.os.AsyncTask;

/**
 * An AsyncTask with untyped parameters and result; subclasses implement
 * {@code Object doInBackground(Object...)}.
 */
public abstract class CompatAsyncTask extends AsyncTask<Object, Object, Object> {
}
