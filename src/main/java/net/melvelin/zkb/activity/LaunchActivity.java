/*
 * Shows a full-screen launch page and decides where the app starts. On API 23 and above it first
 * requests the listed runtime permissions and closes if the library reports any denied; older
 * versions go straight on. enterRootActivity starts location, waits 2 s, and then opens login when
 * there is no user or token. Otherwise it fetches the chain details, and switchForStatus chooses
 * the next screen from them. A failed fetch offers a retry dialog.
 */
package net.melvelin.zkb.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.WindowManager;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.List;

import net.melvelin.coproject.component.UserBean;
import net.melvelin.coproject.component.UserChainBean;
import net.melvelin.coproject.component.base.ModelCallback;
import net.melvelin.zkb.NaApplication;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseActivity;
import net.melvelin.zkb.activity.fragments.auth.LoginFragment;
import net.melvelin.zkb.component.model.UserChainModel;

public class LaunchActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launch);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Below API 23, permissions are granted at install, so no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkSelfPermission();
        }else{
            enterRootActivity();
        }

    }

    private void checkSelfPermission() {
        Acp.getInstance(this).request(new AcpOptions.Builder()
                .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.ACCESS_COARSE_LOCATION
                        , Manifest.permission.ACCESS_FINE_LOCATION
                        , Manifest.permission.READ_PHONE_STATE
                        , Manifest.permission.CALL_PHONE
                        , Manifest.permission.RECORD_AUDIO
                        , Manifest.permission.CAMERA).build(), new AcpListener() {

            @Override
            public void onGranted() {
                enterRootActivity();
            }

            @Override
            public void onDenied(List<String> permissions) {
                // onDenied finishes the launch screen and opens nothing further.
                finish();
            }
        });
    }

    private void enterRootActivity() {
        // The location permissions are settled here, so the user's location is asked for now.
        getNaApplication().initLocation();
        // Routing waits 2000 ms. In the login branch, this screen closes 400 ms after the login
        // screen is started.
        postDelay(new Runnable() {
            @Override
            public void run() {
                UserBean user = NaApplication.getAppInstance().getCurrentUser();
                if(user == null || TextUtils.isEmpty(user.getToken())){
                    MainBusiActivity.Jump(getBaseActivity(), LoginFragment.class, "登录", null, false);
                    delayFinish(400);
                }else{
                    requestChainDetail();
                }

            }
        }, 2000);
    }

    private void requestChainDetail(){
        // managerDetail is fired with a null callback, and its result is not waited for; only
        // detail's result drives navigation.
        UserChainModel.managerDetail(getBaseActivity(), null);
        UserChainModel.detail(getBaseActivity(), new ModelCallback<UserChainBean>() {
            @Override
            public void call(UserChainBean data, String errorCode, String errorMsg) {
                if(data != null){
                    UserChainModel.switchForStatus(getBaseActivity(), data.getChainStatus(), data.getChainConfigStatus(), data.getRefuseNote());
                }else{
                    // The error text includes the server message and code. The first listener
                    // closes the screen, and the second repeats the whole request, which can loop
                    // as long as it keeps failing.
                    alertConfirm(errorMsg + "(" + errorCode + ")，\n确定重试？",
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            getBaseActivity().finish();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            requestChainDetail();
                        }
                    });
                }
            }
        });
    }
}
