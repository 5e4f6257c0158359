/*
 * Signs a user in with a mobile number and an SMS code, then loads the chain's details and acts on
 * their status. Views are looked up in onCreateView and listeners are wired in onActivityCreated,
 * so setupListener relies on both having run. The mobile watcher enables the send-code button. A
 * successful send starts a background Timer countdown whose ticks are posted to the UI thread. A
 * completed six-character code is kept in mContentSmsCode and enables login. A long press on the
 * title tips view offers an environment switch followed by logout and app exit.
 */
package net.melvelin.zkb.activity.fragments.auth;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jyn.vcview.VerificationCodeView;

import java.util.Timer;
import java.util.TimerTask;

import net.melvelin.baselibrary.Env;
import net.melvelin.baselibrary.utils.AppUtil;
import net.melvelin.baselibrary.utils.L;
import net.melvelin.coproject.component.UserBean;
import net.melvelin.coproject.component.UserChainBean;
import net.melvelin.coproject.component.base.ModelCallback;
import net.melvelin.coproject.utils.ValidateUtils;
import net.melvelin.zkb.NaApplication;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.activity.commons.WebviewCheckActivity;
import net.melvelin.zkb.component.model.SystemModel;
import net.melvelin.zkb.component.model.UserChainModel;

public class LoginFragment extends BaseFragment {

    Button mBtnLogin, mBtnSmsCode, mBtnProtocol1;
    EditText mEdtMobile;
    VerificationCodeView mEdtSmsCode;
    CheckBox mChxProtocol;

    /**
     * Set by the code view's completion callback when the mobile is valid and the code has six
     * characters; requestLogin sends it, and it is null until that first happens.
     */
    String mContentSmsCode;

    /**
     * Seconds left before a new code can be requested: set to 60 on a successful send, lowered by
     * the timer thread and put back to 60 when it reaches zero.
     */
    int mCountDownNumber;

    /**
     * Ticks once per second off the UI thread; it is cancelled on reaching zero, when a new
     * countdown starts and in onDestroy, so it stops ticking once the fragment is destroyed.
     */
    Timer mCountDownTimer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_common_login, container, false);

        mEdtMobile = (EditText) root.findViewById(R.id.mEdtMobile);
        mEdtSmsCode = (VerificationCodeView) root.findViewById(R.id.mEdtSmsCode);
        mChxProtocol = (CheckBox) root.findViewById(R.id.mChxProtocol);
        mBtnProtocol1 = (Button) root.findViewById(R.id.mBtnProtocol1);
        mBtnSmsCode = (Button) root.findViewById(R.id.mBtnSmsCode);
        mBtnLogin = (Button) root.findViewById(R.id.mBtnLogin);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    /**
     * Asks for confirmation before switching environment; the prompt's label comes from
     * Env.IsDevelope, 生产 when it is true and 测试 otherwise. Confirming calls Env.changeEnv, logs
     * the user out and then exits the app.
     */
    void switchHost() {
        String env = Env.IsDevelope ? "生产" : "测试";
        L.i("env" + env);
        getBaseActivity().alertConfirm("确定切换到" + env + "环境?", null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Env.changeEnv();
                NaApplication.getAppInstance().logout();
                // logout runs posted to the UI thread: the exit is posted behind it, so it comes after the logout
                NaApplication.getUIThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        NaApplication.getActivityManager().exitApp(getBaseActivity());
                    }
                });
            }
        });
    }

    private void setupListener() {
        // Returning true consumes the long press, so no ordinary click is delivered after it.
        getView().findViewById(R.id.mTxtTitleTips).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                switchHost();
                return true;
            }
        });

        mEdtMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checked after every edit, so changing or clearing a digit of a valid number
                // disables send-code again.
                if (ValidateUtils.isMobile(s.toString())) {
                    mBtnSmsCode.setBackgroundResource(R.drawable.shape_normal);
                    mBtnSmsCode.setEnabled(true);
                } else {
                    mBtnSmsCode.setBackgroundResource(R.drawable.shape_lightgray);
                    mBtnSmsCode.setEnabled(false);
                }
            }
        });

        mEdtSmsCode.setOnCodeFinishListener(new VerificationCodeView.OnCodeFinishListener() {
            @Override
            public void onComplete(String content) {
                // Login is enabled only if the mobile is valid and exactly six characters came in,
                // e.g. a five-character content disables it. The keyboard is hidden and the code
                // kept before the button turns on.
                if (ValidateUtils.isMobile(mEdtMobile.getText().toString()) && content.length() == 6) {
                    AppUtil.hideSoftKeyboard(mEdtMobile);
                    mContentSmsCode = content;
                    mBtnLogin.setEnabled(true);
                    mBtnLogin.setBackgroundResource(R.drawable.shape_normal);
                } else {
                    mBtnLogin.setEnabled(false);
                    mBtnLogin.setBackgroundResource(R.drawable.shape_lightgray);
                }
            }
        });

        mBtnProtocol1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the user agreement page in the web view activity, with the title shown for
                // it.
                WebviewCheckActivity.Jump(getBaseActivity(), "装客宝用户协议",
                        "https://vendor-api.example/doc/app/UserAgreement.html");
            }
        });

        mBtnSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSms();
            }
        });

        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLogin();
            }
        });
    }

    /**
     * Greys out and disables send-code, then schedules a tick with no initial delay and a
     * one-second period. With mCountDownNumber at 60 the first tick shows 59s at once, and the
     * sixtieth tick, about 59 seconds later, shows 0s and triggers the reset.
     */
    private void startCountDownTask() {
        mBtnSmsCode.setBackgroundResource(R.drawable.shape_lightgray);
        mBtnSmsCode.setEnabled(false);

        // a new send (the number edited meanwhile) restarts the countdown: the running one stops
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTimer = new Timer();
        mCountDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, so the view update is handed to
                // updateSmsCodeBtn.
                mCountDownNumber--;
                updateSmsCodeBtn();
            }
        }, 0, 1000);
    }

    private void updateSmsCodeBtn() {
        // Views may only be touched on the UI thread, hence the post; the runnable reads
        // mCountDownNumber when it runs, not when it is posted.
        NaApplication.getUIThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                mBtnSmsCode.setText(mCountDownNumber + "s");
                // At zero the timer stops and the counter goes back to 60, so the button reads
                // 重新获取 and can send again.
                if (mCountDownNumber == 0) {
                    mCountDownTimer.cancel();
                    mCountDownNumber = 60;
                    mBtnSmsCode.setBackgroundResource(R.drawable.shape_normal);
                    mBtnSmsCode.setEnabled(true);
                    mBtnSmsCode.setText("重新获取");
                }
            }
        });
    }

    private void requestSms() {
        SystemModel.sendSmsCode(getBaseActivity(), mEdtMobile.getText().toString(), new ModelCallback<SystemModel>() {
            @Override
            public void call(SystemModel evt, String errorCode, String errorMsg) {
                // Only a status of "1" starts the countdown; any other status leaves the button as
                // the mobile watcher set it. The counter is set to 60 first because the first tick
                // fires immediately.
                if ("1".equals(evt.getStatus())) {
                    mCountDownNumber = 60;
                    mBtnSmsCode.setEnabled(false);
                    mEdtSmsCode.requestFocus();
                    startCountDownTask();
                }
            }
        });
    }

    private void requestLogin() {
        // Each check takes the activity and a message and returns true when the input fails, which
        // ends the attempt before any login request is sent.
        if (ValidateUtils.isNotMobile(getBaseActivity(), mEdtMobile.getText().toString(), "请输入正确的手机号")) {
            return;
        }

        if (ValidateUtils.isEmptyString(getBaseActivity(), mContentSmsCode, "请输入短信验证码")) {
            return;
        }

        // On a non-null user the user is stored on the application before the chain details are
        // requested; a null result shows the error code and message instead.
        UserChainModel.login(getBaseActivity(), mEdtMobile.getText().toString(), mContentSmsCode, new ModelCallback<UserBean>() {
            @Override
            public void call(UserBean evt, String errorCode, String errorMsg) {
                if (evt != null) {
                    NaApplication.getAppInstance().setUser(evt);
                    requestChainDetail();
                } else {
                    getBaseActivity().alertNetworkError(errorCode, errorMsg);
                }
            }
        });
    }


    private void requestChainDetail() {
        // The manager details are requested with no callback, so their result is not used here,
        // and the chain detail request is sent without waiting for it.
        UserChainModel.managerDetail(getBaseActivity(), null);

        UserChainModel.detail(getBaseActivity(), new ModelCallback<UserChainBean>() {
            @Override
            public void call(UserChainBean evt, String errorCode, String errorMsg) {
                // A null chain result is only logged; otherwise chain status, config status and
                // refuse note are passed to switchForStatus.
                if (evt == null) {
                    L.i("requestChainDetail return null ");
                    return;
                }
                L.i("requestChainDetail return not null ");
                UserChainModel.switchForStatus(getBaseActivity(), evt.getChainStatus(), evt.getChainConfigStatus(), evt.getRefuseNote());
            }
        });
    }
}
