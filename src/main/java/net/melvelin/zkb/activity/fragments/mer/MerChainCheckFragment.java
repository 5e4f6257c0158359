/*
 * Shows a read-only view of the merchant's submitted certification. It fetches the record once,
 * stores it on the application object, and fills the text fields and certificate image. A status
 * banner is shown when the record is in the waiting state. Tapping the image opens a full-size
 * viewer with the stored URL.
 */
package net.melvelin.zkb.activity.fragments.mer;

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

import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.commons.ImageCheckActivity;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.coproject.component.UserChainBean;
import net.melvelin.zkb.component.model.UserChainModel;
import net.melvelin.coproject.component.base.ModelCallback;

public class MerChainCheckFragment extends BaseFragment {
    RelativeLayout mLayoutCheckStatus;
    ImageView mImgCheckStatus;
    TextView mTxtCheckStatus;
    TextView mTxtCompanyName;
    TextView mTxtLeagelName;
    TextView mTxtLeagelIdno;
    TextView mTxtTaxNo;
    ImageView mImgCert;

    String mImgCertUrl;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mer_chain_check, container, false);

        mLayoutCheckStatus = (RelativeLayout) view.findViewById(R.id.mLayoutCheckStatus);
        mImgCheckStatus = (ImageView) view.findViewById(R.id.mImgCheckStatus);
        mTxtCheckStatus = (TextView) view.findViewById(R.id.mTxtCheckStatus);
        mTxtCompanyName = (TextView) view.findViewById(R.id.mTxtCompanyName);
        mTxtLeagelName = (TextView) view.findViewById(R.id.mTxtLeagelName);
        mTxtLeagelIdno = (TextView) view.findViewById(R.id.mTxtLeagelIdno);
        mTxtTaxNo = (TextView) view.findViewById(R.id.mTxtTaxNo);
        mImgCert = (ImageView) view.findViewById(R.id.mImgCert);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The detail request is only started here; setupListener runs right after, before the
        // response comes back.
        setupData();
        setupListener();
    }

    private void setupData() {
        UserChainModel.detail(getBaseActivity(), new ModelCallback<UserChainBean>() {
            @Override
            public void call(UserChainBean chain, String errCode, String errMsg) {
                // A null record or an empty chain id gets the same alert, and every view is left
                // blank. mImgCertUrl then stays null.
                if (chain == null || TextUtils.isEmpty(chain.getChainId())) {
                    getBaseActivity().alertMessage("无法加载认证详细信息");
                } else {
                    // The fetched record is stored on the application before any view is filled,
                    // but only when it has a chain id.
                    getBaseActivity().getNaApplication().setCurrentUserChain(chain);

                    // Calling equals on the constant means a null status simply fails the check.
                    // This code only ever makes the banner visible; for any other status it keeps
                    // the visibility set by the layout.
                    if (UserChainModel.Status.WAITING.VALUE().equals(chain.getChainStatus())) {
                        mLayoutCheckStatus.setVisibility(View.VISIBLE);
                    }

                    mTxtCompanyName.setText(chain.getName());
                    mTxtLeagelName.setText(chain.getLegalManName());
                    mTxtLeagelIdno.setText(chain.getIdCardNum());
                    mTxtTaxNo.setText(chain.getCertNum());

                    mImgCertUrl = chain.getCertImage();
                    Glide.with(getBaseActivity().getApplicationContext()).load(mImgCertUrl).into(mImgCert);
                }
            }
        });
    }

    private void setupListener() {
        mImgCert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes mImgCertUrl as it is at tap time, which is null until the detail request
                // has succeeded.
                ImageCheckActivity.Jump(getBaseActivity(), mImgCertUrl);
            }
        });
    }
}
