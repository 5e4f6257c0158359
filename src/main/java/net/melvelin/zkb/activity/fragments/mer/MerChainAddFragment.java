/*
 * Shows a form that submits a merchant's certification details. It first fetches any existing
 * record to fill the form. Tapping either image area records which image is being edited, then
 * opens the photo picker; the chosen path comes back through the media-selected receiver into
 * onPhotoSelected. The picked file is uploaded at once and its returned URL kept. Submit runs the
 * field checks in a fixed order, then posts to the add or update endpoint, depending on whether
 * the host activity carries data. On success it opens the waiting screen and closes this one.
 */
package net.melvelin.zkb.activity.fragments.mer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.commons.WebviewCheckActivity;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.activity.fragments.auth.ChainWaitingFragment;
import net.melvelin.coproject.component.UserChainBean;
import net.melvelin.zkb.component.dialog.AppToast;
import net.melvelin.zkb.component.model.SystemModel;
import net.melvelin.zkb.component.model.UserChainModel;
import net.melvelin.coproject.component.base.ModelCallback;
import net.melvelin.zkb.utils.ReceiverUtils;
import net.melvelin.coproject.utils.ValidateUtils;
import net.melvelin.coproject.utils.https.OkHttpApiCallback;
import net.melvelin.zkb.utils.https.OkHttpApiManager;
import net.melvelin.coproject.utils.https.OkHttpApiResponse;

public class MerChainAddFragment extends BaseFragment {

    ImageView mImgCheckStatus;
    EditText mEdtCompanyName;
    EditText mEdtLeagelName;
    EditText mEdtLeagelIdno;
    EditText mEdtTaxNo;
    ImageView mImgCert;
    ImageView mImgShop;
    CheckBox mChxProtocol;
    Button mBtnProtocol3;
    Button mBtnReselectCert;
    Button mBtnReselectShop;
    Button mBtnSubmit;

    /**
     * Which image the next upload result belongs to. Set before the photo picker opens. Taken when
     * the upload starts and compared by reference when it returns.
     */
    ImageView mImgEditting;

    /**
     * Server URLs returned by uploads or by the detail request. Only mImgCertUrl is required for
     * submit. mImgShopUrl may still be null when posted.
     */
    String mImgCertUrl;
    String mImgShopUrl;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mer_chain_add, container, false);

        mImgCheckStatus = (ImageView) view.findViewById(R.id.mImgCheckStatus);
        mEdtCompanyName = (EditText) view.findViewById(R.id.mEdtCompanyName);
        mEdtLeagelName = (EditText) view.findViewById(R.id.mEdtLeagelName);
        mEdtLeagelIdno = (EditText) view.findViewById(R.id.mEdtLeagelIdno);
        mEdtTaxNo = (EditText) view.findViewById(R.id.mEdtTaxNo);
        mImgCert = (ImageView) view.findViewById(R.id.mImgCert);
        mImgShop = (ImageView) view.findViewById(R.id.mImgShop);
        mChxProtocol = (CheckBox) view.findViewById(R.id.mChxProtocol);
        mBtnProtocol3 = (Button) view.findViewById(R.id.mBtnProtocol3);
        mBtnReselectCert = (Button) view.findViewById(R.id.mBtnReselectCert);
        mBtnReselectShop = (Button) view.findViewById(R.id.mBtnReselectShop);
        mBtnSubmit = (Button) view.findViewById(R.id.mBtnSubmit);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and removed in onDestroy. That lets onPhotoSelected receive picker
        // results for the whole life of the fragment.
        ReceiverUtils.registReceiver(getBaseActivity(), this, ReceiverUtils.RECEIVER_MEDIA_SELECTED);

        setupListener();
        requestDetail();
    }

    @Override
    public void onDestroy() {
        ReceiverUtils.unRegistReceiver(getBaseActivity(), this, ReceiverUtils.RECEIVER_MEDIA_SELECTED);
        super.onDestroy();
    }

    private void setupListener() {
        mImgCert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImgEditting = mImgCert;
                // The string must equal the name of the public method onPhotoSelected, so renaming
                // either one breaks delivery of the picked photo.
                getBaseActivity().showPhotoActions("onPhotoSelected", false);
            }
        });
        mBtnReselectCert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImgEditting = mImgCert;
                getBaseActivity().showPhotoActions("onPhotoSelected", false);
            }
        });
        mImgShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImgEditting = mImgShop;
                getBaseActivity().showPhotoActions("onPhotoSelected", false);
            }
        });
        mBtnReselectShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImgEditting = mImgShop;
                getBaseActivity().showPhotoActions("onPhotoSelected", false);
            }
        });

        mBtnProtocol3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement page is built from the current API host, so it follows whatever
                // host OkHttpApiManager reports.
                String web = OkHttpApiManager.getHostUrl(getBaseActivity()) + "/doc/zhuangkebao/ServiceAgreement.html";
                WebviewCheckActivity.Jump(getBaseActivity(), "装客宝线上服务协议", web);
            }
        });

        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestChainAdd();
            }
        });
    }

    private void requestDetail() {
        UserChainModel.detail(getBaseActivity(), new ModelCallback<UserChainBean>() {
            @Override
            public void call(UserChainBean bean, String errCode, String errMsg) {
                // A null bean leaves the form empty and shows no error. Only the certificate image
                // is restored here; the shop image is not, so mImgShopUrl stays null until the
                // user uploads one again.
                if (bean != null) {
                    mEdtCompanyName.setText(bean.getName());
                    mEdtLeagelName.setText(bean.getLegalManName());
                    mEdtLeagelIdno.setText(bean.getIdCardNum());
                    mEdtTaxNo.setText(bean.getCertNum());

                    // With no stored certificate image, mImgCertUrl stays null, so submit still
                    // asks for an upload.
                    if (!TextUtils.isEmpty(bean.getCertImage())) {
                        mImgCertUrl = bean.getCertImage();
                        mBtnReselectCert.setVisibility(View.VISIBLE);
                        Glide.with(getBaseActivity().getApplicationContext()).load(mImgCertUrl).into(mImgCert);
                    }
                }
            }
        });
    }

    /**
     * Uploads the picked file and stores the returned URL for the current target. The target is
     * read when the upload starts, not when it returns. A null result changes nothing.
     */
    private void requestUploadImage(String path) {
        final ImageView target = mImgEditting;
        SystemModel.uploadImage(getBaseActivity(), path, new ModelCallback<SystemModel>() {
            @Override
            public void call(SystemModel bean, String errCode, String errMsg) {
                if (bean != null) {
                    if (target == mImgCert) {
                        mBtnReselectCert.setVisibility(View.VISIBLE);
                        // A later upload for the same target replaces the earlier URL, so only the
                        // most recent photo is submitted.
                        mImgCertUrl = bean.getData();
                        Glide.with(getBaseActivity().getApplicationContext()).load(mImgCertUrl).into(mImgCert);
                    } else if (target == mImgShop) {
                        mBtnReselectShop.setVisibility(View.VISIBLE);
                        mImgShopUrl = bean.getData();
                        Glide.with(getBaseActivity().getApplicationContext()).load(mImgShopUrl).into(mImgShop);
                    }
                }
            }
        });
    }

    private void requestChainAdd() {
        // Each check runs only if all earlier ones passed, and only the first failure is shown.
        // For example, an empty company name with everything else empty reports only the company
        // name. The shop photo is never checked.
        if (TextUtils.isEmpty(mEdtCompanyName.getText().toString())) {
            AppToast.showError(getBaseActivity(), "企业名称不能为空");
        } else if (!ValidateUtils.isChineseWord(mEdtCompanyName.getText().toString())) {
            AppToast.showError(getBaseActivity(), "企业名称只允许输入中文");
        } else if (TextUtils.isEmpty(mEdtLeagelName.getText().toString())) {
            AppToast.showError(getBaseActivity(), "法人姓名不能为空");
        } else if (!ValidateUtils.isChineseWord(mEdtLeagelName.getText().toString())) {
            AppToast.showError(getBaseActivity(), "法人姓名只允许输入中文");
        } else if (TextUtils.isEmpty(mEdtLeagelIdno.getText().toString())) {
            AppToast.showError(getBaseActivity(), "法人身份证不能为空");
        } else if (!ValidateUtils.isIdCard(mEdtLeagelIdno.getText().toString())) {
            AppToast.showError(getBaseActivity(), "请输入正确的身份证号");
        } else if (TextUtils.isEmpty(mEdtTaxNo.getText().toString())) {
            AppToast.showError(getBaseActivity(), "纳税人识别号不能为空");
        } else if (!ValidateUtils.isEngAndNumber(mEdtTaxNo.getText().toString())) {
            AppToast.showError(getBaseActivity(), "请输入正确的纳税人识别号");
        } else if (TextUtils.isEmpty(mImgCertUrl)) {
            AppToast.showError(getBaseActivity(), "请上传营业执照照片");
        } else if (!mChxProtocol.isChecked()) {
            AppToast.showError(getBaseActivity(), "请阅读并同意《装客宝线上服务协议》");
        } else {
            // Values are read again from the views at submit time. The type is always "1", and
            // store_photo is null when no shop image was uploaded.
            final Map<String, String> params = new HashMap<>();
            params.put("name", mEdtCompanyName.getText().toString());
            params.put("legal_man_name", mEdtLeagelName.getText().toString());
            params.put("id_card_num", mEdtLeagelIdno.getText().toString());
            params.put("cert_num", mEdtTaxNo.getText().toString());
            params.put("cert_image", mImgCertUrl);
            params.put("store_photo", mImgShopUrl);
            params.put("type", "1");

            String action = "/chain/add/";
            // Any non-empty data on the host activity sends the request to the update endpoint
            // instead of the add endpoint.
            if (!TextUtils.isEmpty(getBaseActivity().getData())) {
                action = "/chain/update/cert/";
            }
            OkHttpApiManager.postRequest(getBaseActivity(),
                    action,
                    params,
                    new OkHttpApiCallback() {
                        @Override
                        public void call(OkHttpApiResponse response) {
                            // Calling equalsIgnoreCase on the literal means a null status counts
                            // as failure instead of throwing. Any status other than "1" shows the
                            // server's error code and message.
                            if ("1".equalsIgnoreCase(response.getStatus())) {
                                MainBusiActivity.Jump(getBaseActivity(), ChainWaitingFragment.class, "认证中", null, false);
                                // The waiting screen is started first, and this activity finishes
                                // 400 ms later.
                                getBaseActivity().delayFinish(400L);
                            } else {
                                getBaseActivity().alertNetworkError(response.getErrorCode(), response.getErrorMsg());
                            }
                        }
                    });
        }
    }

    /**
     * Invoked by name through the RECEIVER_MEDIA_SELECTED registration; it must stay public with
     * this signature. A null or empty path is ignored.
     */
    public void onPhotoSelected(String data) {
        if (!TextUtils.isEmpty(data)) {
            requestUploadImage(data);
        }
    }

}
