/*
 * Shows the current beans balance and routes to the charge page. Views are bound in onCreateView
 * and click handlers are set in onActivityCreated. The balance comes from ChargeModel.balance on
 * every onResume and is written straight into mTxtBalance. The back row finishes the host
 * activity, and the first action row opens BeansChargeFragment inside MainBusiActivity. The about
 * icon and the second action row only show a message.
 */
package net.melvelin.zkb.activity.fragments.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.melvelin.coproject.component.base.ModelCallback;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.component.model.ChargeModel;
import net.melvelin.zkb.component.model.SystemModel;

public class BeansMainFragment extends BaseFragment{

    private LinearLayout mLayoutBack;
    private ImageView mImgAboutBeans;
    private LinearLayout mLayoutActions_1;
    private LinearLayout mLayoutActions_2;

    private TextView mTxtBalance;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bean_main, container,
                false);

        mLayoutBack = rootView.findViewById(R.id.mLayoutBack);
        mImgAboutBeans = rootView.findViewById(R.id.mImgAboutBeans);

        mTxtBalance = rootView.findViewById(R.id.mTxtBalance);

        mLayoutActions_1 = rootView.findViewById(R.id.mLayoutActions_1);
        mLayoutActions_2 = rootView.findViewById(R.id.mLayoutActions_2);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        setupListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The balance is requested each time the page shows, so a charge made meanwhile shows.
        requestBeansBalance();
    }

    private void setupListeners(){
        mLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This finishes the whole host activity, not just this fragment.
                getBaseActivity().finish();
            }
        });
        mImgAboutBeans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Neither this icon nor the second action row opens a page; both only show a
                // message.
                getBaseActivity().alertMessage("查看关于");
            }
        });

        mLayoutActions_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The charge page is opened through MainBusiActivity's static Jump, given the
                // fragment class and a label string; the last argument is null.
                MainBusiActivity.Jump(getBaseActivity(), BeansChargeFragment.class, "充值", null);
            }
        });

        mLayoutActions_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBaseActivity().alertMessage("查看明细");
            }
        });
    }

    private void requestBeansBalance(){
        ChargeModel.balance(getBaseActivity(), new ModelCallback<SystemModel>() {
            @Override
            public void call(SystemModel model, String code, String message) {
                if(model != null){
                    // The raw data string of the response is shown as the balance; a null model
                    // leaves the previous text in place.
                    mTxtBalance.setText(model.getData());
                }
            }
        });
    }
}
