/*
 * Changes the password through a form with three fields: old, new and confirm. onCreateView binds
 * the views, onActivityCreated wires three visibility toggles and the submit button, and
 * requestChangePwd validates the input before it posts to "/user/changePwd". Each password goes
 * through OkHttpApiManager.EncryptPassword before it is sent. On success, the host activity
 * finishes after a short delay.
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

import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.component.dialog.AppToast;
import net.melvelin.coproject.utils.https.OkHttpApiCallback;
import net.melvelin.zkb.utils.https.OkHttpApiManager;
import net.melvelin.coproject.utils.https.OkHttpApiResponse;

public class ChangePwdFragment extends BaseFragment {

    Button mBtnVisible;
    Button mBtnReset;
    EditText mEdtPasswordOld;
    EditText mEdtPassword;

    Button mBtnVisibleRe;
    EditText mEdtPasswordRe;

    Button mBtnVisibleOld;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_pwd_change, container, false);
        mBtnReset = (Button) view.findViewById(R.id.mBtnReset);
        mBtnVisible = (Button) view.findViewById(R.id.mBtnVisible);
        mBtnVisibleRe = (Button) view.findViewById(R.id.mBtnVisibleRe);
        mBtnVisibleOld = (Button) view.findViewById(R.id.mBtnVisibleOld);
        mEdtPassword = (EditText) view.findViewById(R.id.mEdtPassword);
        mEdtPasswordRe = (EditText) view.findViewById(R.id.mEdtPasswordRe);
        mEdtPasswordOld = (EditText) view.findViewById(R.id.mEdtPasswordOld);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each toggle works the same way on its own field. It compares the field's current method
        // with the shared PasswordTransformationMethod instance: a masked field becomes plain text
        // with the pressed eye icon, and any other state becomes masked with the default icon.
        mBtnVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransformationMethod tm = mEdtPassword.getTransformationMethod();
                // Example: a masked field shows its text after one click and is masked again after
                // a second click. A field with no method set counts as unmasked, because
                // equals(null) is false, so the first click masks it.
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
        mBtnVisibleOld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransformationMethod tm = mEdtPasswordOld.getTransformationMethod();
                if (PasswordTransformationMethod.getInstance().equals(tm)) {
                    mEdtPasswordOld.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mBtnVisibleOld.setBackgroundResource(R.mipmap.ic_login_eyes_pressed);
                } else {
                    mEdtPasswordOld.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mBtnVisibleOld.setBackgroundResource(R.mipmap.ic_login_eyes_default);
                }
            }
        });
        // The submit button only starts the request; all validation and the network call live in
        // requestChangePwd.
        mBtnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePwdFragment.this.requestChangePwd();
            }
        });
    }

    private void requestChangePwd() {
        // The checks run in a fixed order and stop at the first failure with a toast: old, then
        // new, then confirm, then new equals confirm. Only one message shows per tap.
        if (TextUtils.isEmpty(mEdtPasswordOld.getText())) {
            AppToast.show(getBaseActivity(), "请输入原密码", Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(mEdtPassword.getText())) {
            AppToast.show(getBaseActivity(), "请输入新密码", Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(mEdtPasswordRe.getText())) {
            AppToast.show(getBaseActivity(), "请确认新密码", Toast.LENGTH_SHORT);
            return;
        }
        // The raw texts are compared before encryption. For example, "abc123" against "abc124"
        // stops here and no request is sent.
        if (!mEdtPassword.getText().toString().equals(mEdtPasswordRe.getText().toString())) {
            AppToast.show(getBaseActivity(), "密码密码不一致, 请检查", Toast.LENGTH_SHORT);
            return;
        }
        // The capacity of 4 holds the three entries without resizing.
        Map<String, String> params = new HashMap<>(4);
        params.put("old_password", OkHttpApiManager.EncryptPassword(mEdtPasswordOld.getText().toString()));
        // The old password, the new password and its confirmation are each encrypted separately
        // and sent as three fields.
        params.put("re_password", OkHttpApiManager.EncryptPassword(mEdtPasswordRe.getText().toString()));
        params.put("password", OkHttpApiManager.EncryptPassword(mEdtPassword.getText().toString()));
        OkHttpApiManager.postRequest(getBaseActivity(), "/user/changePwd", params, new OkHttpApiCallback() {
            @Override
            public void call(OkHttpApiResponse response) {
                // The status is compared with the string "1", ignoring case. Anything else,
                // including a null status, goes to alertNetworkError with the server's code and
                // message, and the form is left as typed.
                if ("1".equalsIgnoreCase(response.getStatus())) {
                    AppToast.show(getBaseActivity(), "密码修改成功", Toast.LENGTH_SHORT);
                    // The host activity is closed through delayFinish(400) rather than at once, so
                    // the success toast is shown first.
                    getBaseActivity().delayFinish(400);
                } else {
                    getBaseActivity().alertNetworkError(response.getErrorCode(), response.getErrorMsg());
                }
            }
        });
    }

}
