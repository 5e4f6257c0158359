/*
 * Shows the awaiting-review state and polls the chain status until it changes. A Timer checks 5
 * seconds after activity creation and then every 3 seconds, and onResume adds an immediate check.
 * While the status equals WAITING nothing happens; otherwise UserChainModel.switchForStatus
 * receives the status, the config status and the refuse note. The timer is cancelled in onDestroy
 * and before logout from the change-account dialog.
 */
package net.melvelin.zkb.activity.fragments.auth;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import net.melvelin.coproject.component.UserChainBean;
import net.melvelin.coproject.component.base.ModelCallback;
import net.melvelin.zkb.NaApplication;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.component.model.UserChainModel;

/**
 * 入住状态-待审核
 */
public class ChainWaitingFragment extends BaseFragment {

    TextView tv_change_account;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mer_chain_waiting, container, false);
        tv_change_account = (TextView) view.findViewById(R.id.tv_change_account);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        tv_change_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBaseActivity().alertConfirm("是否切换账号", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stops polling before logout so that no further status checks follow the
                        // logout.
                        if (timer != null) {
                            timer.cancel();
                        }
                        NaApplication.logout();
                    }
                });
            }
        });

        runTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkStatus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Set by runTimer. Both places that cancel it check for null first.
     */
    Timer timer;

    private void runTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // java.util.Timer runs this on its own background thread, not on the main thread.
                checkStatus();
            }
        }, 5 * 1000, 3 * 1000);
    }

    private void checkStatus() {
        UserChainModel.detail(getBaseActivity(), new ModelCallback<UserChainBean>() {
            @Override
            public void call(UserChainBean object, String code, String msg) {
                // A null result is ignored, and the next tick tries again.
                if (object == null) {
                    return;
                }
                // While the status is still waiting, polling just continues. Any other status
                // hands control to switchForStatus.
                if (UserChainModel.Status.WAITING.VALUE().equals(object.getChainStatus())) {
                    return;
                }
                UserChainModel.switchForStatus(getBaseActivity(), object.getChainStatus(), object.getChainConfigStatus(), object.getRefuseNote());
            }
        });
    }
}
