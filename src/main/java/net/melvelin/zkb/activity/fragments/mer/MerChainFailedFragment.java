/*
 * Shows why the chain was refused and offers a way to resubmit. The reason is read from the host
 * activity's data and shown after a "原因：" label. The resubmit button opens MerChainAddFragment
 * through MainBusiActivity.Jump with the argument "update", then closes this screen after a 400 ms
 * delay.
 */
package net.melvelin.zkb.activity.fragments.mer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.base.BaseFragment;

public class MerChainFailedFragment extends BaseFragment {
    TextView mTxtRefuseNote;
    Button mBtnResubmit;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mer_chain_failed, container, false);
        mTxtRefuseNote = (TextView) view.findViewById(R.id.mTxtRefuseNote);
        mBtnResubmit = (Button) view.findViewById(R.id.mBtnResubmit);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null data value would show as the literal text "null" after the label, because string
        // concatenation converts it.
        mTxtRefuseNote.setText("原因：" + getBaseActivity().getData());
        mBtnResubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainBusiActivity.Jump(getBaseActivity(), MerChainAddFragment.class, "企业认证", "update", false);
                getBaseActivity().delayFinish(400);
            }
        });
    }
}
