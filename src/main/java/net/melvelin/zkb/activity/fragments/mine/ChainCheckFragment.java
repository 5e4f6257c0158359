/*
 * Shows the user's chain certification record read-only: company name, legal person name and ID
 * number, tax number and certificate image. UserChainModel.detail fills the fields once, from
 * onActivityCreated. The certificate URL is kept in mImgCertUrl so that tapping the image opens it
 * in ImageCheckActivity. A WAITING status also reveals the status layout.
 */
package net.melvelin.zkb.activity.fragments.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import net.melvelin.coproject.component.UserChainBean;
import net.melvelin.coproject.component.base.ModelCallback;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.activity.commons.ImageCheckActivity;
import net.melvelin.zkb.component.model.UserChainModel;

public class ChainCheckFragment extends BaseFragment {

    RelativeLayout mLayoutCheckStatus;
    ImageView mImgCheckStatus;
    TextView mTxtCheckStatus;
    TextView mTxtCompanyName;
    TextView mTxtLeagelName;
    TextView mTxtLeagelIdno;
    TextView mTxtTaxNo;
    ImageView mImgCert;

    /**
     * This is assigned only inside a successful detail response; until then it is null, and a tap
     * on the image passes that null to ImageCheckActivity.Jump.
     */
    String mImgCertUrl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_mer_chain_check, container,
                false);

        mLayoutCheckStatus = rootView.findViewById(R.id.mLayoutCheckStatus);
        mImgCheckStatus = rootView.findViewById(R.id.mImgCheckStatus);
        mTxtCheckStatus = rootView.findViewById(R.id.mTxtCheckStatus);
        mTxtCompanyName = rootView.findViewById(R.id.mTxtCompanyName);
        mTxtLeagelName = rootView.findViewById(R.id.mTxtLeagelName);
        mTxtLeagelIdno = rootView.findViewById(R.id.mTxtLeagelIdno);
        mTxtTaxNo = rootView.findViewById(R.id.mTxtTaxNo);
        mImgCert = rootView.findViewById(R.id.mImgCert);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        setupData();
        setupListener();
    }

    private void setupData(){
        UserChainModel.detail(getBaseActivity(), new ModelCallback<UserChainBean>() {
            @Override
            public void call(UserChainBean model, String code, String message) {
                // A record counts as missing when the model is null or its chain id is empty. Then
                // only a message is shown, and the fields keep the text the layout gave them.
                if(model == null || TextUtils.isEmpty(model.getChainId())){
                    getBaseActivity().alertMessage("无法加载认证详细信息");
                } else {
                    // Only a status equal to the WAITING value changes the status layout's
                    // visibility. No branch hides it, so in every other case the layout decides
                    // it.
                    if(UserChainModel.Status.WAITING.VALUE().equals(model.getChainStatus())){
                        mLayoutCheckStatus.setVisibility(View.VISIBLE);
                    }
                    mTxtCompanyName.setText(model.getName());
                    mTxtLeagelName.setText(model.getLegalManName());
                    mTxtLeagelIdno.setText(model.getIdCardNum());
                    mTxtTaxNo.setText(model.getCertNum());
                    mImgCertUrl = model.getCertImage();
                    // Loading with the application context ties the Glide request to the
                    // application rather than to this fragment, so the request is not cancelled
                    // when the fragment stops.
                    Glide.with(getBaseActivity().getApplicationContext()).load(mImgCertUrl).into(mImgCert);
                }
            }
        });
    }

    private void setupListener(){
        mImgCert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageCheckActivity.Jump(getBaseActivity(), mImgCertUrl);
            }
        });
    }
}
