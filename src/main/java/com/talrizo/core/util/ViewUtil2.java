package com.talrizo.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.talrizo.core.app.HostContext;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.thread.MainThread;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * View helpers: units, toasts, errors, keyboard, and binding a list of items into a container.
 */
public class ViewUtil2 {

    private static final String TAG = "ViewUtil2";

    /** The dialog a subclass showed last, held weakly. */
    protected static WeakReference<Dialog> lastDialog;

    /**
     * position is the index of the item in the list given to bindList.
     */
    public interface ViewBinder<T> {
        void bind(View view, Integer position, T item);
    }

    public static int dpToPx(Context context, float dp) {
        // Truncates rather than rounds: 1.5dp at density 1.0 gives 1, not 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int dimenToPx(Context context, int dimenRes) {
        // getDimensionPixelSize rounds, and a size that is not zero is kept at one pixel or more.
        return context.getResources().getDimensionPixelSize(dimenRes);
    }

    public static void logError(String tag, Throwable t) {
        // Logged under this class's tag; the tag argument becomes the message.
        Log.e(TAG, tag, t);
    }

    public static void showToast(Context context, String message) {
        // A null context or an empty message shows nothing, so callers need no checks of their
        // own.
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the server's message of a failed response; a missing response (no answer from the
     * server) asks the user to check the network.
     */
    public static void showError(Context context, BaseResponse response) {
        showToast(context, errorMessage(response));
    }

    private static String errorMessage(BaseResponse response) {
        if (response == null) {
            return "请检查网络连接";
        }
        // A failed response with no message gets a generic failure text.
        return TextUtils.isEmpty(response.getMessage()) ? "请求失败" : response.getMessage();
    }

    /**
     * Asks whether to retry after a failed response; cancelling (or dismissing) runs cancel.
     */
    public static void showErrorWithRetry(Context context, BaseResponse response, final Runnable retry, final Runnable cancel) {
        // Needs the main thread and a context that can show windows, such as an activity. The
        // dialog is not cancelable, so only its two buttons close it.
        new AlertDialog.Builder(context)
                .setMessage(errorMessage(response))
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Either runnable may be null; the button then only closes the dialog.
                        if (retry != null) retry.run();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (cancel != null) cancel.run();
                    }
                })
                .setCancelable(false)
                .show();
    }

    public static void showViewToast(HostContext hostContext, View view) {
        Toast toast = new Toast(hostContext.getContext());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Shows the view as a toast for the given time.
     */
    public static void showViewToast(HostContext hostContext, View view, long durationMillis) {
        final Toast toast = new Toast(hostContext.getContext());
        toast.setView(view);
        // Toast has only two lengths. Up to 2000 ms the short one is used; above that the long one
        // is used, and the cancel below cuts it to the time asked. A time beyond the long length
        // still ends when the toast does.
        toast.setDuration(durationMillis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
        // Cancelling a toast that is already gone has no effect.
        MainThread.postOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, durationMillis);
    }

    /**
     * Mixes two ARGB colours: ratio 0 gives from, 1 gives to.
     */
    public static int blendColor(int from, int to, float ratio) {
        // ratio is meant to stay within 0..1. Example: ratio 0.5 from 0xFF000000 to 0xFFFFFFFF
        // gives 127.5 per channel, truncated to 0xFF7F7F7F.
        float inverse = 1f - ratio;
        int a = (int) (Color.alpha(from) * inverse + Color.alpha(to) * ratio);
        int r = (int) (Color.red(from) * inverse + Color.red(to) * ratio);
        int g = (int) (Color.green(from) * inverse + Color.green(to) * ratio);
        int b = (int) (Color.blue(from) * inverse + Color.blue(to) * ratio);
        return Color.argb(a, r, g, b);
    }

    public static void showKeyboard(Activity activity, View view) {
        // Focus comes first because showSoftInput acts only on the view that has focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        // Without a focused view there is no window token, so nothing is hidden.
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Scrolls the first scrolling view found in the tree back to its top.
     */
    public static boolean scrollToTop(View view) {
        // Depth-first in child order. It stops at the first scrolling view, so scrolling views
        // found later stay where they are.
        if (view instanceof ScrollView) {
            ((ScrollView) view).smoothScrollTo(0, 0);
            return true;
        }
        if (view instanceof AbsListView) {
            ((AbsListView) view).setSelection(0);
            return true;
        }
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).scrollToPosition(0);
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (scrollToTop(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static View inflateChild(ViewGroup parent, int layoutRes, boolean attach) {
        // With attach false the child gets the parent's layout params but is not added.
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, attach);
    }

    /**
     * Drops the images and backgrounds of a view tree, so their bitmaps can be freed.
     */
    public static void clearViewMemory(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        // Every view loses its background, not only images, so the tree has to be set up again
        // before it is reused.
        view.setBackground(null);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                clearViewMemory(group.getChildAt(i));
            }
        }
    }

    /**
     * Replaces the container's children with one inflated layout per item, bound in order.
     */
    public static <T> void bindList(ViewGroup container, int layoutRes, List<T> items, ViewBinder<T> binder) {
        // Old children are removed even when items is null, so null leaves the container empty.
        container.removeAllViews();
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            // Inflated without attaching and then added, so bind sees the child already inside the
            // container with its layout params.
            View child = inflateChild(container, layoutRes, false);
            container.addView(child);
            binder.bind(child, i, items.get(i));
        }
    }
}
