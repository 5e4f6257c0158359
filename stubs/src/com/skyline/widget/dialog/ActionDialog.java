// Stand-in for the skyline ActionDialog (com.skyline.widget.dialog.ActionDialog): a bottom sheet
// listing the given actions and a cancel item; a tap closes it and reports the item.
package com.skyline.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionDialog extends Dialog {

    private OnEventListener eventListener;

    public ActionDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setActions(String[] actions) {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < actions.length; i++) {
            list.addView(item(actions[i], i));
        }
        list.addView(item("取消", -1));
        setContentView(list);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** position -1 is the cancel item. */
    private TextView item(String text, final int position) {
        TextView view = new TextView(getContext());
        int padding = (int) (14 * getContext().getResources().getDisplayMetrics().density);
        view.setText(text);
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, padding, 0, padding);
        view.setOnClickListener(v -> {
            dismiss();
            if (eventListener != null && position < 0) {
                eventListener.onCancelItemClick(this);
            } else if (eventListener != null) {
                eventListener.onActionItemClick(this, new ActionItem(), position);
            }
        });
        return view;
    }

    public void setEventListener(OnEventListener listener) {
        eventListener = listener;
    }

    public interface OnEventListener {
        void onActionItemClick(ActionDialog dialog, ActionItem item, int position);

        void onCancelItemClick(ActionDialog dialog);
    }

    public static class ActionItem {
    }
}
