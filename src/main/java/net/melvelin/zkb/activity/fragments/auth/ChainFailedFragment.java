/*
 * Shows why a chain application was rejected, using text taken from the hosting activity's
 * getData(), and offers two follow-up actions. Confirming the account-switch dialog logs out.
 * Resubmitting opens ChainAddFragment with the "update" argument and then finishes the current
 * activity after a delay.
 */
package net.melvelin.zkb.activity.fragments.auth;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.melvelin.zkb.NaApplication;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.base.BaseFragment;

public class ChainFailedFragment extends BaseFragment {

    TextView mTxtRefuseNote;
    Button mBtnResubmit;
    TextView tv_change_account;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mer_chain_failed, container, false);
        mTxtRefuseNote = (TextView) view.findViewById(R.id.mTxtRefuseNote);
        mBtnResubmit = (Button) view.findViewById(R.id.mBtnResubmit);
        tv_change_account = (TextView) view.findViewById(R.id.tv_change_account);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mTxtRefuseNote.setText("原因：" + getBaseActivity().getData());

        tv_change_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout runs only when the dialog's confirm button is pressed. Dismissing the
                // dialog keeps the session.
                getBaseActivity().alertConfirm("是否切换账号", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NaApplication.logout();
                    }
                });
            }
        });

        mBtnResubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The jump starts first and the finish is delayed by 400, so the new screen can
                // open before this one closes.
                MainBusiActivity.Jump(getBaseActivity(), ChainAddFragment.class, "企业认证", "update", false);
                getBaseActivity().delayFinish(400);
            }
        });
    }
}
