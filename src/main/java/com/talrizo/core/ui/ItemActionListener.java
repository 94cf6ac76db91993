/*
 * Callback contract for reporting an action on an item, with its view.
 */
package com.talrizo.core.ui;

import android.view.View;

public interface ItemActionListener {

    boolean onItemAction(int actionId, Object param, View v);

}
