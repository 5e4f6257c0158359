// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator.MagicIndicator): the app only
// declares a field of this type, so it is a plain inflatable view.
package net.lucode.hackware.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MagicIndicator extends FrameLayout {

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
