/*
 * Resets a forgotten password by phone: the user asks for an SMS code, then submits the mobile
 * number, the code and the new password twice. requestSmscode posts to the code-sending endpoint.
 * On success it disables the code button and starts a one-second Timer; the timer thread
 * decrements mCountDownNumber, and updateSmsCodeBtn redraws the button on the UI thread until the
 * count reaches zero. requestResetPwd validates the form, sends it to "/user/forgetPwd", and after
 * a success waits one second before it calls popToActivity(0) on the app's activity manager.
 * onDestroy cancels any running timer so that ticks stop once the fragment is gone.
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
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.melvelin.zkb.NaApplication;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.component.dialog.AppToast;
import net.melvelin.coproject.utils.https.OkHttpApiCallback;
import net.melvelin.zkb.utils.https.OkHttpApiManager;
import net.melvelin.coproject.utils.https.OkHttpApiResponse;

public class ForgetPwdNormalFragment extends BaseFragment {
    Button mBtnReset;
    Button mBtnSmsCode;
    Button mBtnVisible;
    EditText mEdtMobile;
    EditText mEdtSmsCode;
    EditText mEdtPassword;

    Button mBtnVisibleRe;
    EditText mEdtPasswordRe;

    /**
     * Seconds left on the resend countdown. It is set to 60 when a code is sent and again when the
     * countdown ends, and it is read on both the timer thread and the UI thread.
     */
    int mCountDownNumber;
    /**
     * Replaced by a new Timer on every successful send, and cancelled either when the count
     * reaches zero or in onDestroy.
     */
    Timer mCountDownTimer;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_pwd_forget, container, false);
        mBtnReset = (Button) view.findViewById(R.id.mBtnReset);
        mBtnSmsCode = (Button) view.findViewById(R.id.mBtnSmsCode);
        mBtnVisible = (Button) view.findViewById(R.id.mBtnVisible);
        mBtnVisibleRe = (Button) view.findViewById(R.id.mBtnVisibleRe);
        mEdtMobile = (EditText) view.findViewById(R.id.mEdtMobile);
        mEdtSmsCode = (EditText) view.findViewById(R.id.mEdtSmsCode);
        mEdtPassword = (EditText) view.findViewById(R.id.mEdtPassword);
        mEdtPasswordRe = (EditText) view.findViewById(R.id.mEdtPasswordRe);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null until a code has been sent successfully at least once.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each eye button flips its own field between the shared masked method and plain text, and
        // swaps the icon to match. A field with any other method, or none, is masked on the first
        // click.
        mBtnVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransformationMethod tm = mEdtPassword.getTransformationMethod();
                if (PasswordTransformationMethod.getInstance().equals(tm)) {
                    mEdtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mBtnVisible.setBackgroundResource(R.mipmap.ic_login_eyes_pressed);
                } else {
                    mEdtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mBtnVisible.setBackgroundResource(R.mipmap.ic_login_eyes_default);
                }
            }
        });
        mBtnVisibleRe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransformationMethod tm = mEdtPasswordRe.getTransformationMethod();
                if (PasswordTransformationMethod.getInstance().equals(tm)) {
                    mEdtPasswordRe.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mBtnVisibleRe.setBackgroundResource(R.mipmap.ic_login_eyes_pressed);
                } else {
                    mEdtPasswordRe.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mBtnVisibleRe.setBackgroundResource(R.mipmap.ic_login_eyes_default);
                }
            }
        });
        mBtnSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPwdNormalFragment.this.requestSmscode();
            }
        });
        mBtnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPwdNormalFragment.this.requestResetPwd();
            }
        });
    }

    private void startCountDownTask() {
        // A delay of 0 makes the first tick run at once: with the count at 60, the button reads
        // "59s" immediately and then drops by one each second.
        mCountDownTimer = new Timer();
        mCountDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The decrement runs on the Timer thread. The text change is posted to the UI
                // thread because views may only be touched there.
                mCountDownNumber--;
                ForgetPwdNormalFragment.this.updateSmsCodeBtn();
            }
        }, 0, 1000);
    }

    private void updateSmsCodeBtn() {
        NaApplication.getUIThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                mBtnSmsCode.setText(mCountDownNumber + "s");
                // Example: the tick that takes the count from 1 to 0 shows "0s". This branch then
                // cancels the timer, re-enables the button, shows the resend label and puts the
                // count back to 60 for the next send.
                if (mCountDownNumber == 0) {
                    mCountDownTimer.cancel();
                    mBtnSmsCode.setEnabled(true);
                    mBtnSmsCode.setText("重新获取");
                    mCountDownNumber = 60;
                }
            }
        });
    }

    private void requestSmscode() {
        // Only an empty mobile field is rejected before the request; no format check is made here.
        if (TextUtils.isEmpty(mEdtMobile.getText().toString())) {
            AppToast.show(getBaseActivity(), "手机号不能为空", Toast.LENGTH_SHORT);
            return;
        }
        Map<String, String> params = new HashMap<>(2);
        params.put("mobile", mEdtMobile.getText().toString());
        // "type" is sent as the string "1" on this request and as "0" on the reset request.
        params.put("type", "1");
        OkHttpApiManager.postRequest(getBaseActivity(), "/system/verify/code/send/", params, new OkHttpApiCallback() {
            @Override
            public void call(OkHttpApiResponse response) {
                if ("1".equalsIgnoreCase(response.getStatus())) {
                    // The count is set before the timer starts, so the first tick reads 59. The
                    // button stays disabled until the countdown ends, so a second send cannot be
                    // started from it in the meantime.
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

    private void requestResetPwd() {
        // The checks stop at the first failure with a toast, in this order: mobile, password, its
        // length, confirmation, its length, SMS code, and last the equality of the two passwords.
        if (TextUtils.isEmpty(mEdtMobile.getText().toString())) {
            AppToast.show(getBaseActivity(), "手机号不能为空", Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(mEdtPassword.getText().toString())) {
            AppToast.show(getBaseActivity(), "密码不能为空", Toast.LENGTH_SHORT);
            return;
        }
        // The length must be 6 to 20 characters inclusive: 5 is rejected, 6 and 20 pass, and 21 is
        // rejected.
        if (mEdtPassword.getText().toString().length() < 6 || mEdtPassword.getText().toString().length() > 20) {
            AppToast.show(getBaseActivity(), "密码长度不正确", Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(mEdtPasswordRe.getText().toString())) {
            AppToast.show(getBaseActivity(), "确认密码不能为空", Toast.LENGTH_SHORT);
            return;
        }
        if (mEdtPasswordRe.getText().toString().length() < 6 || mEdtPasswordRe.getText().toString().length() > 20) {
            AppToast.show(getBaseActivity(), "确认密码长度不正确", Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(mEdtSmsCode.getText().toString())) {
            AppToast.show(getBaseActivity(), "短信验证码不能为空", Toast.LENGTH_SHORT);
            return;
        }
        // Because equality is checked last, a length error or an empty SMS code is reported before
        // any mismatch.
        if (!mEdtPassword.getText().toString().equals(mEdtPasswordRe.getText().toString())) {
            AppToast.show(getBaseActivity(), "两次密码不一致, 请检查", Toast.LENGTH_SHORT);
            return;
        }
        // The mobile number goes under "username" here, while the code request sent it as
        // "mobile". The SMS code is sent as typed, and both passwords are encrypted.
        Map<String, String> params = new HashMap<>(8);
        params.put("type", "0");
        params.put("username", mEdtMobile.getText().toString());
        params.put("smscode", mEdtSmsCode.getText().toString());
        params.put("password", OkHttpApiManager.EncryptPassword(mEdtPassword.getText().toString()));
        params.put("re_password", OkHttpApiManager.EncryptPassword(mEdtPasswordRe.getText().toString()));
        OkHttpApiManager.postRequest(getBaseActivity(), "/user/forgetPwd", params, new OkHttpApiCallback() {
            @Override
            public void call(OkHttpApiResponse response) {
                if ("1".equalsIgnoreCase(response.getStatus())) {
                    AppToast.show(getBaseActivity(), "密码重置成功", Toast.LENGTH_SHORT);
                    // After a 1000 ms delay posted on the UI thread, popToActivity(0) is called on
                    // the app's activity manager, so the success toast shows first.
                    NaApplication.getUIThreadHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getBaseActivity().getNaApplication().getActivityManager().popToActivity(0);
                        }
                    }, 1000);
                } else {
                    // Any status other than "1" goes to alertNetworkError with the server's code
                    // and message, and the form stays as typed for another try.
                    getBaseActivity().alertNetworkError(response.getErrorCode(), response.getErrorMsg());
                }
            }
        });
    }

}
