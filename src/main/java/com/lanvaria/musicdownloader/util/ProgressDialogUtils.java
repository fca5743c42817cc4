/*
 * Keeps at most one progress dialog showing through a static instance. show dismisses any dialog
 * still showing, then builds a new one from the progress layout. It hides the message view when
 * the text is empty, sets the cancel behavior, centers the window and lightens the dim before
 * showing. dismissInstance closes and clears that shared instance.
 */
package com.lanvaria.musicdownloader.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanvaria.musicdownloader.R;

import org.xutils.common.util.LogUtil;

public class ProgressDialogUtils extends Dialog {

    private static ProgressDialogUtils instance;

    public ProgressDialogUtils(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public static ProgressDialogUtils show(Context context, CharSequence message,
                                           boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Dismissal happens before the null check, so even a call with no context closes the
        // previous dialog.
        dismissInstance();
        if (context == null) {
            // Callers must allow for a null result when the context is null.
            return null;
        }

        instance = new ProgressDialogUtils(context, R.style.progress_circle);
        instance.setTitle("");
        instance.setContentView(R.layout.dialog_progress_layout);
        // A null or zero-length message removes the text view from layout instead of leaving an
        // empty line.
        if (message == null || message.length() == 0) {
            instance.findViewById(R.id.message).setVisibility(View.GONE);
        } else {
            TextView txt = instance.findViewById(R.id.message);
            txt.setText(message);
        }

        instance.setCancelable(cancelable);
        instance.setOnCancelListener(cancelListener);
        // Outside touches never cancel, even when cancelable is true. Only the back key can cancel
        // then.
        instance.setCanceledOnTouchOutside(false);
        instance.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = instance.getWindow().getAttributes();
        // Dim runs from 0 (none) to 1 (fully dark), so 0.2 keeps the screen behind mostly visible.
        lp.dimAmount = 0.2f;
        instance.getWindow().setAttributes(lp);

        if (!instance.isShowing()) {
            instance.show();
        }

        return instance;
    }

    /**
     * Returns true only when a showing dialog was dismissed. The reference is cleared in finally,
     * so a dismiss that throws still releases it. An instance that exists but is not showing is
     * kept, and the method returns false.
     */
    public static boolean dismissInstance() {
        if (instance != null && instance.isShowing()) {
            try {
                instance.dismiss();
            } catch (Exception ex) {
                LogUtil.e(ex.getMessage());
            } finally {
                instance = null;
            }

            return true;
        }

        return false;
    }
}
