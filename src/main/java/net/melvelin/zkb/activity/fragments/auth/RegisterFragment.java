/*
 * Shows the sign-up form, requests an SMS verification code for the entered mobile number, and
 * submits the registration. onCreateView binds the widgets to fields, and onActivityCreated, which
 * runs after it, attaches five click listeners: two toggle password masking, one opens the
 * agreement page, and two start the code and register requests. A successful code request starts a
 * one-second Timer that counts mCountDownNumber down from 60 and posts button updates to the UI
 * thread; onDestroy cancels it. Registration checks the fields in a fixed order and posts them
 * only when every check passes.
 */
package net.melvelin.zkb.activity.fragments.auth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.melvelin.zkb.NaApplication;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.commons.WebviewCheckActivity;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.component.dialog.AppToast;
import net.melvelin.zkb.utils.Constants;
import net.melvelin.coproject.utils.https.OkHttpApiCallback;
import net.melvelin.zkb.utils.https.OkHttpApiManager;
import net.melvelin.coproject.utils.https.OkHttpApiResponse;

/**
 * The widget fields are null until onCreateView runs, so the listeners set in onActivityCreated
 * rely on that call order.
 */
public class RegisterFragment extends BaseFragment {
    Button mBtnSmsCode;
    Button mBtnProtocol;
    Button mBtnRegister;
    Button mBtnVisible;
    Button mBtnVisibleRe;
    EditText mEdtUserName;
    EditText mEdtMobile;
    EditText mEdtSmsCode;
    EditText mEdtPassword;
    EditText mEdtPasswordRe;
    CheckBox mChxProtocol;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_common_register, container, false);
        mBtnSmsCode = (Button) view.findViewById(R.id.mBtnSmsCode);
        mBtnProtocol = (Button) view.findViewById(R.id.mBtnProtocol);
        mBtnRegister = (Button) view.findViewById(R.id.mBtnRegister);
        mBtnVisible = (Button) view.findViewById(R.id.mBtnVisible);
        mBtnVisibleRe = (Button) view.findViewById(R.id.mBtnVisibleRe);
        mEdtUserName = (EditText) view.findViewById(R.id.mEdtUserName);
        mEdtMobile = (EditText) view.findViewById(R.id.mEdtMobile);
        mEdtSmsCode = (EditText) view.findViewById(R.id.mEdtSmsCode);
        mEdtPassword = (EditText) view.findViewById(R.id.mEdtPassword);
        mEdtPasswordRe = (EditText) view.findViewById(R.id.mEdtPasswordRe);
        mChxProtocol = (CheckBox) view.findViewById(R.id.mChxProtocol);
        return view;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so the Timer thread ends and posts no more button updates once the
        // fragment is gone. The timer stays null if no code was ever sent successfully.
        if(null != mCountDownTimer) {
            mCountDownTimer.cancel();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBtnVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransformationMethod type = mEdtPassword.getTransformationMethod(); //获取当前EditText的TransformationMethod
                // Toggles by comparing with the shared masking singleton. A masked field becomes
                // plain text with the pressed eye icon. Any other method, including none, makes
                // the field masked again with the default icon.
                if(PasswordTransformationMethod.getInstance().equals(type)) { //如果为密文则设置为明文
                    mEdtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mBtnVisible.setBackgroundResource(R.mipmap.ic_login_eyes_pressed);
                } else { //如果为明文则设置为密文
                    mEdtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mBtnVisible.setBackgroundResource(R.mipmap.ic_login_eyes_default);
                }
            }
        });
        // Same toggle as above, applied to the confirmation field and its own eye button, so the
        // two fields are shown or hidden independently.
        mBtnVisibleRe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransformationMethod type = mEdtPasswordRe.getTransformationMethod(); //获取当前EditText的TransformationMethod
                if(PasswordTransformationMethod.getInstance().equals(type)) { //如果为密文则设置为明文
                    mEdtPasswordRe.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mBtnVisibleRe.setBackgroundResource(R.mipmap.ic_login_eyes_pressed);
                } else { //如果为明文则设置为密文
                    mEdtPasswordRe.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mBtnVisibleRe.setBackgroundResource(R.mipmap.ic_login_eyes_default);
                }
            }
        });
        mBtnProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement page URL is the current API host from OkHttpApiManager plus a
                // fixed path, so the page follows whichever host that returns.
                WebviewCheckActivity.Jump(getBaseActivity(), "APP注册协议", OkHttpApiManager.getHostUrl(getBaseActivity())+"/register/registeragree");
            }
        });
        mBtnSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSmscode();
            }
        });
        mBtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRegister();
            }
        });
    }   
    /**
     * Created anew by each successful code request, and cancelled when the count reaches zero or
     * the fragment is destroyed.
     */
    Timer mCountDownTimer;
    /**
     * Seconds left before the code button is enabled again; set to 60 before the timer starts and
     * reset to 60 when it reaches zero.
     */
    int mCountDownNumber;
    private void startCountDownTask() {
        mCountDownTimer = new Timer();
        // Scheduled with no initial delay and a 1000 ms period, so the first tick fires at once.
        // Starting from 60, the button shows 59s immediately and reaches 0 after about 59 more
        // seconds.
        mCountDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mCountDownNumber--;
                updateSmsCodeBtn();
            }
        }, 0, 1000);
    }
    
    private void updateSmsCodeBtn() {
        // View changes are posted to the UI thread handler because TimerTask.run executes on the
        // Timer's background thread, and Android views may only be touched from the UI thread.
        NaApplication.getUIThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                mBtnSmsCode.setText(""+mCountDownNumber+"s");
                // At zero the timer is stopped, the button is enabled again with its retry label,
                // and the counter is reset to 60 for the next request. The "0s" text set just
                // before is replaced at once.
                if(0 == mCountDownNumber) {
                    mCountDownTimer.cancel();
                    mBtnSmsCode.setEnabled(true);
                    mBtnSmsCode.setText("重新获取");
                    mCountDownNumber = 60;
                }
            }
        });
    }

    private void requestSmscode() {
        // Only checks that the mobile number is not empty; no format check is made before sending.
        if(TextUtils.isEmpty(mEdtMobile.getText().toString())) {
            AppToast.show(getBaseActivity(), "手机号不能为空", Toast.LENGTH_SHORT);
        } else {
            // Built as an anonymous HashMap subclass whose instance initializer adds the mobile
            // number and type 0. The serialVersionUID is declared because that subclass inherits
            // HashMap's Serializable.
            Map<String, String> params = new HashMap<String, String>(2) {
                private static final long serialVersionUID = -8285259901857287588L; {
                put("mobile", mEdtMobile.getText().toString());
                put("type", "0");
            }};
            OkHttpApiManager.postRequest(getBaseActivity(), "/system/verify/code/send/", params, new OkHttpApiCallback() {
                @Override
                public void call(OkHttpApiResponse response) {
                    // Status 1, compared ignoring case, means the code was sent. The button is
                    // then disabled and the countdown started, so no further code can be requested
                    // until the count reaches zero. Any other status shows the error code and
                    // message through alertNetworkError.
                    if("1".equalsIgnoreCase(response.getStatus())) {
                        mCountDownNumber = 60;
                        mBtnSmsCode.setEnabled(false);
                        startCountDownTask();
                        AppToast.show(getBaseActivity(), "发送成功", Toast.LENGTH_SHORT);
                    } else {
                        getBaseActivity().alertNetworkError(response.getErrorCode(), response.getErrorMsg());
                    }
                }
                
            });    
        }
    }
    
    private void requestRegister() {
        // Checks run in this order and stop at the first failure, showing one toast: nickname,
        // mobile, password, its length, confirmation, its length, SMS code, whether the two
        // passwords match, then the agreement checkbox.
        if(TextUtils.isEmpty(mEdtUserName.getText().toString())) {
            AppToast.show(getBaseActivity(), "昵称不能为空", Toast.LENGTH_SHORT);
        } else if(TextUtils.isEmpty(mEdtMobile.getText().toString())) {
            AppToast.show(getBaseActivity(), "手机号不能为空", Toast.LENGTH_SHORT);
        } else if(TextUtils.isEmpty(mEdtPassword.getText().toString())) {
            AppToast.show(getBaseActivity(), "密码不能为空", Toast.LENGTH_SHORT);
        } else if(!(6 <= mEdtPassword.getText().toString().length() && 20 >= mEdtPassword.getText().toString().length())) {
            AppToast.show(getBaseActivity(), "密码长度不正确", Toast.LENGTH_SHORT);
        } else if(TextUtils.isEmpty(mEdtPasswordRe.getText().toString())) {
            AppToast.show(getBaseActivity(), "确认密码不能为空", Toast.LENGTH_SHORT);
        } else if(!(6 <= mEdtPasswordRe.getText().toString().length() && 20 >= mEdtPasswordRe.getText().toString().length())) {
            AppToast.show(getBaseActivity(), "确认密码长度不正确", Toast.LENGTH_SHORT);
        } else if(TextUtils.isEmpty(mEdtSmsCode.getText().toString())) {
            AppToast.show(getBaseActivity(), "短信验证码不能为空", Toast.LENGTH_SHORT);
        } else if(!mEdtPassword.getText().toString().equals(mEdtPasswordRe.getText().toString())) {
            AppToast.show(getBaseActivity(), "两次密码不一致, 请检查", Toast.LENGTH_SHORT);
        } else if(!mChxProtocol.isChecked()) {
            AppToast.show(getBaseActivity(), "请勾选统同意协议", Toast.LENGTH_SHORT);
        } else {
            // The mobile number is sent as the username, and only the first password is sent,
            // after EncryptPassword transforms it. The confirmation field and the checkbox serve
            // only the checks above.
            Map<String, String> params = new HashMap<String, String>(8);
            params.put("nickname", mEdtUserName.getText().toString());
            params.put("username", mEdtMobile.getText().toString());
            params.put("smscode", mEdtSmsCode.getText().toString());
            params.put("password", OkHttpApiManager.EncryptPassword(mEdtPassword.getText().toString()));
            OkHttpApiManager.postRequest(getBaseActivity(), Constants.REQ_ACTION_REGISTER, params, new OkHttpApiCallback() {
                @Override
                public void call(OkHttpApiResponse response) {
                    // On status 1 a success toast is shown and the host activity is finished,
                    // closing the registration screen. Otherwise the server's error code and
                    // message are shown through alertNetworkError.
                    if("1".equalsIgnoreCase(response.getStatus())) {
                        AppToast.show(getBaseActivity(), "注册成功，请登录", Toast.LENGTH_SHORT);
                        getBaseActivity().finish();
                    } else {
                        getBaseActivity().alertNetworkError(response.getErrorCode(), response.getErrorMsg());
                    }
                }
            });
        }
    }
}
