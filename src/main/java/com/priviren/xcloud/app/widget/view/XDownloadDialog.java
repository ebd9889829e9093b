/*
 * A dialog built from a fixed layout with two buttons: one opens a local HTML page in
 * LocalWebViewActivity and closes the dialog, the other only closes it. Builder inflates the
 * layout, sizes the window to 85% of the screen width, wires both buttons and copies its back-key
 * and outside-touch settings onto the dialog. The dialog appears only over an Activity that is not
 * finishing, ignores the back key when told to, and dismisses itself when detached from its
 * window.
 */
package com.priviren.xcloud.app.widget.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.priviren.xcloud.app.R;
import com.priviren.xcloud.app.widget.activity.LocalWebViewActivity;

public class XDownloadDialog extends Dialog {
    private Context context;
    /**
     * dialog 是否能通过返回键取消，默认允许
     */
    private boolean mBCanBack = true;

    @Override
    public void show() {
        // For a non-Activity context or a finishing Activity, show returns without displaying
        // anything.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity != null && !activity.isFinishing())
                super.show();
        }
    }

    public XDownloadDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public XDownloadDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public boolean ismBCanBack() {
        return mBCanBack;
    }

    public void setmBCanBack(boolean mBCanBack) {
        this.mBCanBack = mBCanBack;
    }

    @Override
    public void onBackPressed() {
        // When mBCanBack is false the back key is swallowed and the dialog stays open.
        if (mBCanBack) {
            super.onBackPressed();
        }
    }

    public static class Builder {
        private Context context;
        /** 是否点击过非dialog之外的地方dialog自动消失 */
        private boolean isAutoDismiss = true;
        /**
         * dialog 是否能返回，默认是不允许点击返回键取消dialog
         */
        private boolean mBCanBack;

        /**
         * Same as setmBCanBack; neither returns the builder, so unlike setAutoDismiss they cannot
         * be chained.
         */
        public void SetDialogCanBack(boolean aBCanBack) {
            setmBCanBack(aBCanBack);
        }

        public boolean ismBCanBack() {
            return mBCanBack;
        }

        public void setmBCanBack(boolean mBCanBack) {
            this.mBCanBack = mBCanBack;
        }

        public Builder(Context context) {
            this.context = context;

        }

        public boolean isAutoDismiss() {
            return isAutoDismiss;
        }

        public Builder setAutoDismiss(boolean isAutoDismiss) {
            this.isAutoDismiss = isAutoDismiss;

            return this;
        }

        @SuppressWarnings("deprecation")
        public XDownloadDialog create() {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final XDownloadDialog dialog = new XDownloadDialog(context, R.style.transprentDialogStyle);
            View layout = inflater.inflate(R.layout.dialog_download_layout, null);
            // The title feature has to be requested before any content is added, which is why this
            // comes ahead of addContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            /**
             * 设置window 的位置与宽度
             */
            try {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.x = 0;// 设置坐标
                params.y = 0;
                // Width is 85% of the screen width, truncated: 918 px on a 1080 px screen.
                params.width = (int)(dm.widthPixels * 0.85);
                params.gravity = Gravity.CENTER;
                dialog.getWindow().setAttributes(params);
            } catch (Exception e) {
                // A failure here is only logged, and the dialog is returned with its default
                // window size.
                e.printStackTrace();
            }

            layout.findViewById(R.id.dialog_download_trans).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Builder.this.context, LocalWebViewActivity.class);
                    // The title goes in as the string resource id, an int, so the receiving
                    // activity has to read it as an int.
                    intent.putExtra("title", R.string.trans_title);
                    intent.putExtra("url", "file:///android_asset/convert/convert.html");
                    Builder.this.context.startActivity(intent);
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                }
            });

            layout.findViewById(R.id.dialog_download_know).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dialog != null) {

                        dialog.dismiss();

                    }

                }
            });

            dialog.setContentView(layout);
            // This overwrites the dialog's own default of true with the builder's flag, which
            // starts false, so built dialogs ignore the back key unless SetDialogCanBack(true) was
            // called.
            dialog.setmBCanBack(mBCanBack);
            // Touches outside dismiss the dialog when isAutoDismiss is set (the default).
            dialog.setCanceledOnTouchOutside(isAutoDismiss);
            return dialog;
        }

    }

}
