/*
 * Provides two static helpers: one builds and shows a two-button confirmation dialog, the other
 * turns a colour string into a packed ARGB int. The dialog helper keeps a weak reference to the
 * dialog it shows in lastDialog, a field inherited from ViewUtil2. The colour parser picks its
 * format from commas or string length and returns 0 for any shape it does not recognise.
 */
package com.prilenor.tv.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.util.ViewUtil2;
import com.prilenor.tv.R;

import java.lang.ref.WeakReference;

public class DialogUtil extends ViewUtil2 {

    /**
     * Back key and outside touches are disabled, so only the two buttons close the dialog; the
     * layout must provide title, cancel_btn and confirm_btn, and both listeners must be non-null
     * or a click throws NullPointerException.
     */
    public static void showDialog(final Context activity, String title, final View.OnClickListener cancelAction, final View.OnClickListener okAction) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_common_indicator);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
            }
        });
        TextView tv = (TextView) dialog.findViewById(R.id.title);
        tv.setText(title);

        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs before dismiss, so if it throws, the dialog stays on
                // screen.
                cancelAction.onClick(v);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okAction.onClick(v);
                dialog.dismiss();
            }
        });

        dialog.show();
        // A weak reference does not keep the dialog, and through it the context, reachable after
        // it is gone.
        lastDialog = new WeakReference<Dialog>(dialog);
    }


    /**
     * Accepts "r,g,b", "r,g,b,a" with alpha as a 0..1 fraction, 8-digit hex AARRGGBB or 4-digit
     * hex ARGB, without a leading '#'; malformed numbers throw NumberFormatException.
     */
    public static int parseColor(String color) {
        int cr = 0;
        int cg = 0;
        int cb = 0;
        int ca = 255;
        if (color.contains(",")) {
            String[] parts = color.split(",");
            if (parts.length == 3) {
                cr = Integer.parseInt(parts[0].trim());
                cg = Integer.parseInt(parts[1].trim());
                cb = Integer.parseInt(parts[2].trim());
            } else if (parts.length == 4) {
                cr = Integer.parseInt(parts[0].trim());
                cg = Integer.parseInt(parts[1].trim());
                cb = Integer.parseInt(parts[2].trim());
                float a = Float.parseFloat(parts[3].trim());
                // The alpha fraction is scaled and truncated: "255,0,0,0.5" gives (int) 127.5 =
                // 127.
                ca = (int) (a * 255);
            } else {
                return 0;
            }
        } else if (color.length() == 8) {
            // Alpha comes first: "80FF0000" gives alpha 0x80 = 128, red 255, green 0, blue 0.
            String ss = color.substring(0, 2);
            String rs = color.substring(2, 4);
            String gs = color.substring(4, 6);
            String bs = color.substring(6);
            ca = Integer.parseInt(ss, 16);
            cr = Integer.parseInt(rs, 16);
            cg = Integer.parseInt(gs, 16);
            cb = Integer.parseInt(bs, 16);
        } else if (color.length() == 4) {
            String ss = color.substring(0, 1);
            String rs = color.substring(1, 2);
            String gs = color.substring(2, 3);
            String bs = color.substring(3);
            // Each hex digit is doubled: "F0A0" becomes FF, 00, AA, 00, so alpha 255, red 0, green
            // 170, blue 0.
            ss = ss + ss;
            rs = rs + rs;
            gs = gs + gs;
            bs = bs + bs;
            ca = Integer.parseInt(ss, 16);
            cr = Integer.parseInt(rs, 16);
            cg = Integer.parseInt(gs, 16);
            cb = Integer.parseInt(bs, 16);
        } else {
            return 0;
        }
        return Color.argb(ca, cr, cg, cb);
    }
}
