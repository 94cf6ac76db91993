package com.obrilor.sdk.internal.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.obrilor.sdk.account.R;

/**
 * Asks whether to leave the QR pay screen (BACK). The cancel button only closes the dialog unless
 * a cancel listener is given.
 */
public class ExitDialog extends Dialog {

    public ExitDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_exit);
    }

    /**
     * Call only after the constructor, since both buttons come from the layout set there. Confirm
     * takes focus, so OK on the remote confirms.
     */
    public void setOnConfirmListener(View.OnClickListener confirm, View.OnClickListener cancel) {
        View confirmButton = findViewById(R.id.exit_confirm);
        confirmButton.setOnClickListener(confirm);
        confirmButton.requestFocus();
        findViewById(R.id.exit_cancel).setOnClickListener(cancel != null ? cancel : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
