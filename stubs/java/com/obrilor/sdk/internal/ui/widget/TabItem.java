// Stand-in for the Fun (obrilor) SDK's tab entry: a title and an optional icon.
package com.obrilor.sdk.internal.ui.widget;

import android.graphics.drawable.Drawable;

public class TabItem {

    private String title;
    private Drawable icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
