/*
 * Builds a title-less dialog from the dialog_upgrade_baidu layout and wires its two buttons to
 * listeners supplied by the caller. Set both listeners on the Builder before create(), because the
 * handlers call them directly. The close button and a cancel (Back, for example) both report
 * BUTTON_NEGATIVE to the close listener, and the upgrade button reports BUTTON_POSITIVE. The
 * button handlers don't dismiss the dialog, so the listeners decide whether it closes.
 */
package com.priviren.xcloud.app.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.priviren.xcloud.app.R;

/**
 * Offers the upgrade of the Baidu router found at the gateway. Close (or Back) runs the close
 * listener, upgrade the upgrade listener.
 */
public class UpgradeBaiduDialog extends Dialog {

    public UpgradeBaiduDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private DialogInterface.OnClickListener closeListener;
        private DialogInterface.OnClickListener upgradeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCloseListener(DialogInterface.OnClickListener listener) {
            closeListener = listener;
            return this;
        }

        public Builder setUpgradeListener(DialogInterface.OnClickListener listener) {
            upgradeListener = listener;
            return this;
        }

        public UpgradeBaiduDialog create() {
            final UpgradeBaiduDialog dialog = new UpgradeBaiduDialog(context);
            // Requested before setContentView, as window features must be.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_upgrade_baidu, null);
            layout.findViewById(R.id.upgradeBaiduDialogClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the dialog itself as the DialogInterface, so the listener can dismiss
                    // it.
                    closeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            layout.findViewById(R.id.upgradeBaiduDialogUpgrade).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    upgradeListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    // A cancel dismisses the dialog by itself; running the close listener here
                    // makes closing with Back end up in the same handler as the close button.
                    closeListener.onClick(d, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
