/*
 * Builds a configurable common dialog whose title, image, message, second message, buttons,
 * dividers and bottom area are stored in fields and, once views exist, pushed onto them. Views are
 * looked up only in onCreate through initUI. Before that, every setter only records its value and
 * initUI applies it; after that, most setters also update the view directly. The window is
 * stretched to fill the screen, while the layout's outer container is set to 85% of the screen
 * width. An optional main-looper handler dismisses the dialog after a delay. Extra click listeners
 * keyed by view ID are bound once during initUI.
 */
package net.melvelin.baselibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.melvelin.baselibrary.R;
import net.melvelin.baselibrary.utils.L;
import net.melvelin.baselibrary.utils.ScreenUtil;

/**
 * 通用的弹框
 *
 */
public class D extends Dialog {
    /**
     * Message code the handler reacts to by dismissing the dialog.
     */
    private static final int DISMISS_DILOG = -1001;
    private Context context;
    /**
     * Layout inflated again by onCreate, so changing it through setLayoutId before the first show
     * changes what is displayed.
     */
    private int layoutId;

    private CharSequence title = "";
    private CharSequence message = "";
    private CharSequence message2 = "";
    private CharSequence positiveBtnTitle = "";
    private CharSequence negativeBtnTitle = "";

    /**
     * Marker values meaning "keep the layout's own color or size"; every apply step skips a value
     * equal to them.
     */
    public static final int NO_TEXT_COLOR = -99999999;
    public static final int NO_TEXT_SIZE = -99999999;


    private int titleTextColor = NO_TEXT_COLOR;
    private int msgTextColor = NO_TEXT_COLOR;
    private int positiveBtnTitleTextColor = NO_TEXT_COLOR;
    private int negativeBtnTitleTextColor = NO_TEXT_COLOR;


    private float titleTextSize = NO_TEXT_SIZE;
    private float msgTextSize = NO_TEXT_SIZE;
    private float positiveBtnTitleTextSize = NO_TEXT_SIZE;
    private float negativeBtnTitleTextSize = NO_TEXT_SIZE;


    private boolean isPositiveBtnVisible = true;
    /**
     * The negative button stays hidden until addNegativeButton turns this on.
     */
    private boolean isNegativeBtnVisible = false;
    private boolean isMessageVisble = true;
    private boolean isBottomVisible = false;
    private boolean titleDivideVisible = true;
    private boolean bottomDivideVisible = true;
    private boolean isTitleVisible = false;
    private boolean isTitleImageVisible = false;
    private boolean isTitleTextViewVisible = true;

    private View titleView;
    private View bottomView;
    private View titilDivideView;
    private View bottomDivideView;
    private View btnDivideView;

    private Button positiveBtn;
    private Button negativeBtn;
    private TextView titleTV;
    private TextView messageTV;

    private TextView message2TV;


    private View.OnClickListener positiveBtnListener;
    private View.OnClickListener negativeBtnListener;


    // 添加点击事件
    private HashMap<Integer, View.OnClickListener> mViewListener = new HashMap<>();
    // 自定义dialog  Image-Btn
    private ImageView titleImage;
    private int imageResourceId = 0;

    //多少时间后关闭
    //加多一个是否自动关闭
    private boolean autoDismiss = false;
    private int dismissTime = 1500;
    Handler handler;

    /**
     * Goes through the three-argument constructor with -1, which skips setContentView there, then
     * sets the default layout that onCreate inflates.
     */
    public D(Context context) {
        this(context, R.style.CustomDialog);
        layoutId = R.layout.dialog_common;
    }


    public D(Context context, int themeResId) {
        this(context, -1, themeResId);
        layoutId = R.layout.dialog_common;
    }


    /**
     * A layout other than -1 is inflated at once and again in onCreate; the window attributes make
     * the dialog window fill the screen in both directions.
     */
    public D(Context context, int layoutId, int themeResId) {
        super(context, themeResId);
        this.context = context;
        if (-1 != layoutId) {
            this.setContentView(layoutId);
            this.layoutId = layoutId;
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }


    public void setTitle(CharSequence sequence) {
        // A null or empty title hides the title area; null still leaves the previous title text in
        // place.
        isTitleVisible = !TextUtils.isEmpty(sequence);
        setTitleVisible(isTitleVisible);
        if (null != sequence) {
            this.title = sequence;
            if (null != titleTV) {
                titleTV.setText(sequence);
            }
        }
    }

    public D setTitleVisible(boolean isTitleVisible) {
        this.isTitleVisible = isTitleVisible;
        if (null != titleView) {
            titleView.setVisibility(this.isTitleVisible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    private D setBottomVisible(boolean isBottomVisible) {
        this.isBottomVisible = isBottomVisible;
        if (null != bottomView) {
            bottomView.setVisibility(this.isBottomVisible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * 标题按钮的显现和隐藏
     */


    public D setTitleImageVisible(boolean isTitleImageVisible) {
        this.isTitleImageVisible = isTitleImageVisible;
        if (null != titleImage) {
            titleImage.setVisibility(this.isTitleImageVisible ? View.VISIBLE : View.GONE);
        }
        return this;
    }


    public D setNegativeTitle(String sequence) {
        // An empty or null label falls back to the library's cancel string.
        negativeBtnTitle = TextUtils.isEmpty(sequence) ? context.getString(R.string.base_cancel)
                : sequence;
        if (null != negativeBtn) {
            negativeBtn.setText(negativeBtnTitle);
        }
        return this;
    }


    public D setTitleTextVisible(boolean isTitleTextViewVisible) {
        this.isTitleTextViewVisible = isTitleTextViewVisible;
        if (null != titleTV) {
            titleTV.setVisibility(this.isTitleTextViewVisible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * Hiding the positive button also hides the bottom divider; showing it again does not restore
     * the divider.
     */
    private D setPositiveVisible(boolean isPositiveBtnVisible) {
        this.isPositiveBtnVisible = isPositiveBtnVisible;
        if (null != positiveBtn) {
            positiveBtn.setVisibility(isPositiveBtnVisible ? View.VISIBLE : View.GONE);
        }
        if (!isPositiveBtnVisible) {
            this.setBottomDividerVisible(false);
        }
        return this;
    }


    /**
     * Once the handler exists, this schedules a dismissal right away, whether or not autoDismiss
     * is set. Before onCreate it only stores the delay, which onCreate uses only when autoDismiss
     * is true.
     */
    public D setDismissTime(int time) {
        this.dismissTime = time;
        if (null != handler) {
            handler.sendEmptyMessageDelayed(DISMISS_DILOG, dismissTime);
        }
        return this;
    }

    //自动关闭
    public D setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }


    public D setTitleImageResource(int imageResourceId) {
        this.imageResourceId = imageResourceId;
        if (null != titleImage) {
            titleImage.setImageResource(imageResourceId);
        }
        return this;
    }

    public D setTitleDivideVisible(boolean titleDivideVisible) {
        this.titleDivideVisible = titleDivideVisible;
        if (null != titilDivideView) {
            titilDivideView.setVisibility(titleDivideVisible ? View.VISIBLE : View.GONE);
        }
        return this;

    }


    public D setBottomDividerVisible(boolean bottomDivideVisible) {
        this.bottomDivideVisible = bottomDivideVisible;
        if (null != bottomDivideView) {
            bottomDivideView.setVisibility(bottomDivideVisible ? View.VISIBLE : View.GONE);
        }
        return this;
    }


    public void setTitleTextColor(int color) {
        titleTextColor = color;
        // The marker color is stored but not applied, so the view keeps whatever color it already
        // has.
        if (null != titleTV && NO_TEXT_COLOR != color) {
            titleTV.setTextColor(color);
        }
    }


    public void setMessageTextColor(int color) {
        msgTextColor = color;
        if (NO_TEXT_COLOR != color && null != messageTV) {
            messageTV.setTextColor(color);
        }
    }


    public void setMessageTextSize(float size) {
        msgTextSize = size;
        if (NO_TEXT_SIZE != size && null != messageTV) {
            messageTV.setTextSize(size);
        }
    }


    public void setTitleTextSize(float size) {
        titleTextSize = size;
        if (NO_TEXT_SIZE != size && null != titleTV) {
            titleTV.setTextSize(size);
        }
    }


    private D setTitleTextViewVisible(boolean isTitleTextViewVisible) {
        this.isTitleTextViewVisible = isTitleTextViewVisible;
        if (null != titleTV) {
            titleTV.setVisibility(isTitleTextViewVisible ? View.VISIBLE : View.GONE);
        }
        return this;
    }


    public void setMessageVisible(boolean visible) {
        isMessageVisble = visible;
        if (null != messageTV) {
            messageTV.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 外部调用时修改值的方法,
     * 返回当前的D
     *
     * @param sequence
     * @return
     */


    public D setMessage(CharSequence sequence) {
        // Null is ignored, but an empty sequence replaces the text.
        if (null != sequence) {
            message = sequence;
            if (null != messageTV) {
                messageTV.setText(sequence);
            }
        }
        return this;
    }


    public D setMessage2(CharSequence sequence) {
        // Empty input is ignored, so this can't clear the second message; visibility of its view
        // is only set in initUI.
        if (!TextUtils.isEmpty(sequence)) {
            this.message2 = sequence;
            if (null != message2TV) {
                message2TV.setText(sequence);
            }
        }
        return this;
    }


    /**
     * After creation, the text, listener and any color or size other than the markers go straight to
     * the button, whose visibility is not updated. Before creation they are held for initUI.
     */
    public D addPositiveButton(CharSequence sequence, int color, float size,
                               View.OnClickListener listener) {
        // Marks the button visible in the field only; an empty label falls back to the library's
        // OK string.
        isPositiveBtnVisible = true;
        positiveBtnTitle = TextUtils.isEmpty(sequence) ? context.getString(R.string.base_ok)
                : sequence;
        positiveBtnTitleTextColor = color;
        positiveBtnTitleTextSize = size;
        positiveBtnListener = listener;
        if (null != positiveBtn) {
            positiveBtn.setText(positiveBtnTitle);
            if (NO_TEXT_COLOR != positiveBtnTitleTextColor) {
                positiveBtn.setTextColor(positiveBtnTitleTextColor);
            }
            if (NO_TEXT_SIZE != positiveBtnTitleTextSize) {
                positiveBtn.setTextSize(positiveBtnTitleTextSize);
            }
            positiveBtn.setOnClickListener(positiveBtnListener);
        }
        return this;
    }

    public D addNegativeButton(CharSequence sequence, int color, float size,
                               View.OnClickListener listener) {
        isNegativeBtnVisible = true;
        negativeBtnTitle = TextUtils.isEmpty(sequence) ? context.getString(R.string.base_cancel)
                : sequence;
        negativeBtnTitleTextColor = color;
        negativeBtnTitleTextSize = size;
        // Sets only the field, so after creation the divider view is not shown by this call.
        bottomDivideVisible = true;
        negativeBtnListener = listener;
        if (null != negativeBtn) {
            negativeBtn.setText(negativeBtnTitle);
            if (NO_TEXT_COLOR != negativeBtnTitleTextColor) {
                negativeBtn.setTextColor(negativeBtnTitleTextColor);
            }
            if (NO_TEXT_SIZE != negativeBtnTitleTextSize) {
                negativeBtn.setTextSize(negativeBtnTitleTextSize);
            }
            negativeBtn.setOnClickListener(negativeBtnListener);
        }
        return this;
    }


    public D addPositiveButton(CharSequence sequence, View.OnClickListener listener) {
        addPositiveButton(sequence, NO_TEXT_COLOR, NO_TEXT_SIZE, listener);
        return this;
    }


    public D addNegativeButton(CharSequence sequence, View.OnClickListener listener) {
        addNegativeButton(sequence, NO_TEXT_COLOR, NO_TEXT_SIZE, listener);
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the layout here, so all view lookups in initUI run against this layout.
        setContentView(layoutId);
        initUI();
        // The handler is created after initUI, so setDismissTime calls made before this point only
        // store the delay.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    if (msg.what == DISMISS_DILOG) {
                        dismiss();
                        // Zeroing the delay keeps the check below from scheduling another
                        // dismissal.
                        dismissTime = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // With autoDismiss true and the default 1500, the dialog dismisses itself about 1.5
        // seconds after creation.
        if (autoDismiss && dismissTime > 0) {
            handler.sendEmptyMessageDelayed(DISMISS_DILOG, dismissTime);
        }


    }

    private void initUI() {
        try {
            // 外层宽度设为屏幕宽度的85%
            ViewGroup viewGroup = findViewById(R.id.dialog_common);
            if (null != viewGroup) {
                ViewGroup.LayoutParams lp = viewGroup.getLayoutParams();
                // For a screen width of 1080, the container gets (int)(1080 * 0.85) = 918.
                lp.width = (int) (ScreenUtil.getScreenWidth(context) * 0.85D);
                viewGroup.setLayoutParams(lp);
            }

            titleView = findViewById(R.id.common_dialog_title_view);
            if (null != titleView) {
                // Each lookup is followed by reapplying the stored state, since setters called
                // before creation found null views.
                this.setTitleVisible(isTitleVisible);
            }
            // 自定义dialog  Image-Btn

            titleImage = findViewById(R.id.common_dialog_title_image_btn);
            if (null != titleImage) {
                this.setTitleImageResource(imageResourceId);
                this.setTitleImageVisible(isTitleImageVisible);
            }

            titleTV = findViewById(R.id.common_dialog_title_text_view);
            if (null != titleTV) {
                // Title text visibility is independent of the title area, so the area can show
                // with only its image.
                titleTV.setVisibility(isTitleTextViewVisible ? View.VISIBLE : View.GONE);
                titleTV.setText(title);
                if (NO_TEXT_COLOR != titleTextColor) {
                    titleTV.setTextColor(titleTextColor);
                }
                if (NO_TEXT_SIZE != titleTextSize) {
                    titleTV.setTextSize(titleTextSize);
                }
            }

            messageTV = findViewById(R.id.common_dialog_message_text_view);
            if (null != messageTV) {
                messageTV.setText(message);

                this.setMessageVisible(isMessageVisble);


                if (NO_TEXT_COLOR != msgTextColor) {
                    messageTV.setTextColor(msgTextColor);
                }
                if (NO_TEXT_SIZE != msgTextSize) {
                    messageTV.setTextSize(msgTextSize);
                }
            }


            message2TV = findViewById(R.id.common_dialog_message_text_view_2);
            if (null != message2TV) {
                // When no second message was set, the view keeps the visibility from the layout.
                if (!TextUtils.isEmpty(message2)) {
                    message2TV.setVisibility(View.VISIBLE);
                    message2TV.setText(message2);
                }
            }

            titilDivideView = findViewById(R.id.common_dilog_title_divider);
            if (null != titilDivideView) {
                titilDivideView.setVisibility(titleDivideVisible ? View.VISIBLE : View.GONE);
            }

            bottomView = findViewById(R.id.common_dialog_bottom_view);

            bottomDivideView = findViewById(R.id.common_dialog_bottom_divider_view);
            btnDivideView = findViewById(R.id.common_dialog_btn_divide_view);

            if (null != bottomDivideView) {

                bottomDivideView.setVisibility(bottomDivideVisible ? View.VISIBLE : View.GONE);
            }

            if (null != bottomView) {
                this.setBottomVisible(isBottomVisible);
            }

            positiveBtn = findViewById(R.id.common_dialog_positive_btn);

            // Color and size are applied only when the button is visible; text and listener are
            // set either way.
            if (isPositiveBtnVisible && null != positiveBtn) {
                positiveBtn.setVisibility(View.VISIBLE);
                if (NO_TEXT_COLOR != positiveBtnTitleTextColor) {
                    positiveBtn.setTextColor(positiveBtnTitleTextColor);
                }
                if (NO_TEXT_SIZE != positiveBtnTitleTextSize) {
                    positiveBtn.setTextSize(positiveBtnTitleTextSize);
                }
            } else if (null != positiveBtn) {
                positiveBtn.setVisibility(View.GONE);
            }
            if (null != positiveBtn) {
                positiveBtn.setText(positiveBtnTitle);
                positiveBtn.setOnClickListener(positiveBtnListener);
            }

            // 两个按钮处理


            negativeBtn = findViewById(R.id.common_dialog_negative_btn);
            // The divider between buttons is shown only here and never hidden, so without a
            // negative button it keeps the layout's visibility.
            if (isNegativeBtnVisible && null != negativeBtn) {
                negativeBtn.setVisibility(View.VISIBLE);
                if (null != btnDivideView) {
                    btnDivideView.setVisibility(View.VISIBLE);
                }
                if (NO_TEXT_COLOR != negativeBtnTitleTextColor) {
                    negativeBtn.setTextColor(negativeBtnTitleTextColor);
                }
                if (NO_TEXT_SIZE != negativeBtnTitleTextSize) {
                    negativeBtn.setTextSize(negativeBtnTitleTextSize);
                }
            } else if (null != negativeBtn) {
                negativeBtn.setVisibility(View.GONE);
            }
            if (null != negativeBtn) {
                negativeBtn.setText(negativeBtnTitle);
                negativeBtn.setOnClickListener(negativeBtnListener);
            }


            // Entries whose view ID is missing from the layout, or whose listener is null, are
            // skipped. Listeners added after this point are not bound.
            if (mViewListener != null && mViewListener.size() != 0) {
                Iterator<Map.Entry<Integer, View.OnClickListener>> it = mViewListener.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Integer, View.OnClickListener> entry = it.next();
                    View v = findViewById(entry.getKey());
                    if (v != null && entry.getValue() != null) {
                        v.setOnClickListener(entry.getValue());
                    }
                }
            }

        } catch (Exception ex) {
            // An exception anywhere above stops the remaining lookups; views not yet found stay
            // null, and later setters skip them.
            L.e("D>>create err:" + ex.getMessage());
            L.e("D>>create err:" + ex.getMessage());
            L.e("D>>create err:" + ex.getMessage());
        }


    }


    public int getLayoutId() {
        return layoutId;
    }

    /**
     * Takes effect only if called before onCreate inflates the layout.
     */
    public D setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    /**
     * Returns null until onCreate has run initUI.
     */
    public Button getPositiveBtn() {
        return positiveBtn;
    }

    public Button getNegativeBtn() {
        return negativeBtn;
    }

    /**
     * A second registration for the same view ID replaces the first.
     */
    public D setViewListener(int viewId, View.OnClickListener viewListener) {
        mViewListener.put(viewId, viewListener);
        return this;
    }


    public D imageDialog(String message, int resourceId) {
        // Shows the title area with only its image, hides the title divider, shows the bottom area
        // and hides the positive button, which also hides the bottom divider.
        setMessage(message).setTitleVisible(true).setTitleTextViewVisible(false).setTitleImageVisible(true).setTitleDivideVisible(false).setTitleImageResource(resourceId).setBottomVisible(true).setPositiveVisible(false).setTitleImageVisible(true)
        ;
        return this;
    }
}
