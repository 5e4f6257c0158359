/*
 * Binds ChatSettingsActivity's tvShowExample field to the view tv_show_example. The one-argument
 * constructor searches the window's decor view and the other searches a given view; a missing or
 * wrongly typed view fails at bind time. unbind clears the field and the target, and a second call
 * throws.
 */
package net.melvelin.zkb.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.melvelin.zkb.R;

public class ChatSettingsActivity_ViewBinding implements Unbinder {
    private ChatSettingsActivity target;

    @UiThread
    public ChatSettingsActivity_ViewBinding(ChatSettingsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ChatSettingsActivity_ViewBinding(ChatSettingsActivity target, View source) {
        this.target = target;

        target.tvShowExample = Utils.findRequiredViewAsType(source, R.id.tv_show_example, "field 'tvShowExample'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChatSettingsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvShowExample = null;
    }
}
