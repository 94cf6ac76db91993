// Stand-in for the Fun (obrilor) SDK's resend countdown: the button shows the seconds left and is
// disabled until they run out.
package com.obrilor.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

import com.obrilor.sdk.account.R;

public class CountdownTimer {

    private static final int SECONDS = 60;

    private final Context context;
    private final Button button;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int left;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            left--;
            if (left > 0) {
                button.setText(context.getString(R.string.label_resend_countdown, left));
                handler.postDelayed(this, 1000);
            } else {
                button.setText(R.string.label_resend);
                button.setEnabled(true);
            }
        }
    };

    public CountdownTimer(Context context, Button button) {
        this.context = context;
        this.button = button;
    }

    public void start() {
        handler.removeCallbacks(tick);
        left = SECONDS;
        button.setEnabled(false);
        button.setText(context.getString(R.string.label_resend_countdown, left));
        handler.postDelayed(tick, 1000);
    }

    public void cancel() {
        handler.removeCallbacks(tick);
    }
}
