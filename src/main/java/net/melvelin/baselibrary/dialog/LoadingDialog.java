/*
 * Shows a progress dialog whose content is a custom inflated layout with one optional text line,
 * hidden when no text is given. The constructor inflates the view and sets the text. show() then
 * installs that view as the window content on each call. The message setters reveal the text line
 * when they set it.
 */
package net.melvelin.baselibrary.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import net.melvelin.baselibrary.R;

public class LoadingDialog extends ProgressDialog {
    View mView;
    TextView mLoadingTextView;


    public LoadingDialog(Context context) {
        this(context, "");
    }

    public LoadingDialog(Context context, CharSequence message) {
        super(context, R.style.LoadingDialogStyle);
        mView = View.inflate(context, R.layout.dialog_loading, null);
        mLoadingTextView = (TextView) mView.findViewById(R.id.mLoadingTextView);
        // Empty or null text hides the line instead of showing a blank one.
        if (!TextUtils.isEmpty(message)) {
            mLoadingTextView.setText(message);
            mLoadingTextView.setVisibility(View.VISIBLE);
        } else {
            mLoadingTextView.setVisibility(View.GONE);
        }

        // The back key can cancel the dialog, but a touch outside it cannot.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }


    @Override
    public void show() {
        try {
            // When the dialog is already showing, this call dismisses it; in either case the
            // inflated view is then set as the content.
            if (isShowing()) {
                this.dismiss();
            } else {
                super.show();
            }
            setContentView(mView);
        } catch (WindowManager.BadTokenException e) {
        }
    }

    public void setMessage(String text) {
        // Empty text is ignored and the current text stays.
        if (!TextUtils.isEmpty(text)) {
            if (mLoadingTextView.getVisibility() != View.VISIBLE) {
                mLoadingTextView.setVisibility(View.VISIBLE);
            }
            mLoadingTextView.setText(text);
        }
    }

    public void setMessage(@StringRes int resId) {
        // The resource variant always reveals the line, with no emptiness check.
        if (mLoadingTextView.getVisibility() != View.VISIBLE) {
            mLoadingTextView.setVisibility(View.VISIBLE);
        }
        mLoadingTextView.setText(resId);
    }
}
