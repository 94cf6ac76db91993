// Stand-in for the Fun (obrilor) SDK's loading dialog: a spinner that cannot be dismissed by the
// user.
package com.obrilor.sdk.internal.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }
}
