package com.letv.core.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.letv.core.view.AbsFocusView;

public final class FocusViewUtil {
    private FocusViewUtil() {
    }

    /**
     * The focus frame that serves a view: the first AbsFocusView found among the children of the
     * view itself or of its nearest ancestor that holds one; null when there is none.
     */
    public static AbsFocusView findFocusViewOfContainer(View view) {
        View current = view;
        while (current != null) {
            if (current instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) current;
                // Only direct children are searched, not deeper levels; the first in child order
                // wins.
                for (int i = 0; i < group.getChildCount(); i++) {
                    View child = group.getChildAt(i);
                    if (child instanceof AbsFocusView) {
                        return (AbsFocusView) child;
                    }
                }
            }
            ViewParent parent = current.getParent();
            // The walk ends where the parent is no longer a View, which is at the top of the
            // hierarchy.
            current = parent instanceof View ? (View) parent : null;
        }
        return null;
    }

    /** True when child sits somewhere inside parent. */
    public static boolean isParentAndChildRelation(View parent, View child) {
        // Null on either side gives false.
        if (parent == null || child == null) {
            return false;
        }
        // The walk starts at the child's parent, so a view is never inside itself: (v, v) gives
        // false.
        ViewParent p = child.getParent();
        while (p != null) {
            if (p == parent) {
                return true;
            }
            p = p.getParent();
        }
        return false;
    }
}
