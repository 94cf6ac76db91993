package com.obrilor.sdk.internal.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.obrilor.sdk.account.R;

/**
 * Shows the pay agreement text (MENU on the QR pay screen); BACK closes it.
 */
public class AgreementDialog extends Dialog {

    public AgreementDialog(Context context, String text) {
        super(context);
        // Content is set here, so the findViewById below already finds the text view.
        setContentView(R.layout.dialog_agreement);
        ((TextView) findViewById(R.id.agreement_text)).setText(text);
    }
}
