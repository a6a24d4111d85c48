/*
 * Shows the agreement dialog from yd_privacy_dialog and turns each tap into one listener call: the
 * protocol and privacy links, refuse, agree with the checkbox state, and the back key.
 * setOnClickListener must be called before the dialog is used, since every handler calls the
 * listener without a null check.
 */
package com.u8.control;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.CheckBox;

import com.raldenor.smfr.ydbt.R;

/** The user agreement and privacy policy dialog shown before the SDK starts. */
public class PrivacyDialog extends Dialog {

    public interface OnClickListener {
        void onProtocol();

        void onPrivacy();

        void onRefuse();

        void onAgree(boolean checked);

        void onBackPressed();
    }

    private OnClickListener listener;

    public PrivacyDialog(Context context) {
        super(context);
        // Outside taps do not dismiss it; onBackPressed below hands the back key to the listener
        // instead of cancelling.
        setCanceledOnTouchOutside(false);
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yd_privacy_dialog);
        CheckBox agreeBox = findViewById(R.id.yd_agree_box);
        findViewById(R.id.yd_protocol).setOnClickListener(v -> listener.onProtocol());
        findViewById(R.id.yd_privacy).setOnClickListener(v -> listener.onPrivacy());
        findViewById(R.id.yd_refuse).setOnClickListener(v -> listener.onRefuse());
        // The box is read when agree is tapped, so the listener decides what an unchecked agree
        // does.
        findViewById(R.id.yd_agree).setOnClickListener(v -> listener.onAgree(agreeBox.isChecked()));
    }

    @Override
    public void onBackPressed() {
        listener.onBackPressed();
    }
}
