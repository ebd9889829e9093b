/*
 * Collects resource ids for the title, message and two buttons in a Builder and turns them into an
 * AlertDialog subclass in create(). Every field starts at 0, and create() skips any part whose id
 * is still 0, so leaving out a setter leaves out that part. Texts are resolved from the Builder's
 * context only when create() runs.
 */
package com.priviren.xcloud.app.widget.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's alert dialog (title, message, two buttons), made by its Builder.
 */
public class XAlertDialog extends AlertDialog {

    /**
     * Protected: outside this package and its subclasses, dialogs come only from the Builder.
     */
    protected XAlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        /**
         * Resource ids, where 0 means not set, since Android never assigns 0 as a resource id.
         */
        private int title;
        private int message;
        private int positiveText;
        private int negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int resId) {
            title = resId;
            return this;
        }

        public Builder setMessage(int resId) {
            message = resId;
            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            positiveText = resId;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            negativeText = resId;
            negativeListener = listener;
            return this;
        }

        public XAlertDialog create() {
            XAlertDialog dialog = new XAlertDialog(context);
            if (title != 0) {
                // setTitle(int) resolves the id itself; the message and buttons are resolved
                // through the context.
                dialog.setTitle(title);
            }
            if (message != 0) {
                dialog.setMessage(context.getText(message));
            }
            if (positiveText != 0) {
                // A second call to setPositiveButton replaces the first call's text and listener,
                // so only the last one reaches the dialog.
                dialog.setButton(BUTTON_POSITIVE, context.getText(positiveText), positiveListener);
            }
            if (negativeText != 0) {
                dialog.setButton(BUTTON_NEGATIVE, context.getText(negativeText), negativeListener);
            }
            return dialog;
        }
    }
}
