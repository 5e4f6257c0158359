/*
 * Collects company details, a business-license photo and a shop photo, and submits them.
 * onCreateView binds the views. onActivityCreated registers for the "RECEIVER_MEDIA_SELECTED"
 * broadcast, wires the listeners and prefills the form through UserChainModel.detail, and
 * onDestroy unregisters. Each photo and its reselect button record the target view in mImgEditting
 * and open the photo actions with the name "onChainImageSelected". That method uploads the chosen
 * path through requestUploadImage, which stores and displays the returned URL for the recorded
 * target. Submit runs requestChainAdd, which validates the fields in order and passes them to
 * UserChainModel.add.
 */
package net.melvelin.zkb.activity.fragments.auth;

import android.content.DialogInterface;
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
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

import net.melvelin.coproject.component.UserChainBean;
import net.melvelin.coproject.component.base.ModelCallback;
import net.melvelin.coproject.utils.ValidateUtils;
import net.melvelin.zkb.NaApplication;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.activity.commons.WebviewCheckActivity;
import net.melvelin.zkb.component.model.SystemModel;
import net.melvelin.zkb.component.model.UserChainModel;
import net.melvelin.zkb.utils.ReceiverUtils;

public class ChainAddFragment extends BaseFragment {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View inflate = inflater.inflate(R.layout.fragment_mer_chain_add, container, false);

        mImgCheckStatus = (ImageView)inflate.findViewById(R.id.mImgCheckStatus);

        mEdtCompanyName = (EditText)inflate.findViewById(R.id.mEdtCompanyName);
        mEdtLeagelName = (EditText)inflate.findViewById(R.id.mEdtLeagelName);
        mEdtLeagelIdno = (EditText)inflate.findViewById(R.id.mEdtLeagelIdno);
        mEdtTaxNo = (EditText)inflate.findViewById(R.id.mEdtTaxNo);

        mImgCert = (ImageView)inflate.findViewById(R.id.mImgCert);

        mImgShop = (ImageView)inflate.findViewById(R.id.mImgShop);

        tv_change_account = (TextView) inflate.findViewById(R.id.tv_change_account);
        mChxProtocol = (CheckBox)inflate.findViewById(R.id.mChxProtocol);

        mBtnProtocol3 = (Button)inflate.findViewById(R.id.mBtnProtocol3);

        mBtnReselectCert = (Button)inflate.findViewById(R.id.mBtnReselectCert);
        mBtnReselectShop = (Button)inflate.findViewById(R.id.mBtnReselectShop);

        mBtnSubmit = (Button)inflate.findViewById(R.id.mBtnSubmit);

        return inflate;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registered here and removed in onDestroy with the same activity, fragment and action
        // name, so the receiver stays registered from activity creation until the fragment is
        // destroyed.
        ReceiverUtils.registReceiver(getBaseActivity(), this, "RECEIVER_MEDIA_SELECTED");
        setupListener();

        // Prefills the form from the server once the listeners are in place.
        requestDetail();
    }

    @Override
    public void onDestroy() {

        ReceiverUtils.unRegistReceiver(getBaseActivity(), this, "RECEIVER_MEDIA_SELECTED");

        super.onDestroy();
    }

    ImageView mImgCheckStatus;

    EditText mEdtCompanyName;
    EditText mEdtLeagelName;
    EditText mEdtLeagelIdno;
    EditText mEdtTaxNo;

    /**
     * Target of the current photo pick, compared by identity when the upload returns. It is not
     * cleared afterwards, so it keeps pointing at the last chosen view.
     */
    ImageView mImgEditting;

    /**
     * Remote URL of the license photo, set by the prefill or by an upload; submission requires it.
     */
    String mImgCertUrl;

    ImageView mImgCert;

    /**
     * Set only by an upload, never by the prefill, and not validated, so it can be null when sent
     * as store_photo.
     */
    String mImgShopUrl;

    ImageView mImgShop;

    TextView tv_change_account;

    CheckBox mChxProtocol;

    Button mBtnProtocol3;

    Button mBtnReselectCert;
    Button mBtnReselectShop;

    Button mBtnSubmit;

    private void setupListener(){

        tv_change_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the confirm choice logs out; nothing typed into the form is kept.
                getBaseActivity().alertConfirm( "是否切换账号\n切换账号后填写信息将不作保存", null , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        NaApplication.logout();
                    }
                });
            }
        });

        mImgCert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The target is recorded before the picker opens because the upload result is
                // routed by it; all four photo listeners follow this pattern.
                mImgEditting = mImgCert;
                getBaseActivity().showPhotoActions("onChainImageSelected", false);
            }
        });

        mBtnReselectCert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mImgEditting = mImgCert;
                getBaseActivity().showPhotoActions("onChainImageSelected", false);
            }
        });

        mImgShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mImgEditting = mImgShop;
                getBaseActivity().showPhotoActions("onChainImageSelected", false);
            }
        });

        mBtnReselectShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mImgEditting = mImgShop;
                getBaseActivity().showPhotoActions("onChainImageSelected", false);
            }
        });

        mBtnProtocol3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the service agreement in WebviewCheckActivity with its title shown in the
                // action bar.
                WebviewCheckActivity.Jump(getBaseActivity(), "装客宝线上服务协议", "https://docs.example/doc/service/ServiceAgreement.html");
            }
        });

        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                requestChainAdd();
            }
        });
    }

    private void requestDetail(){

        UserChainModel.detail(getBaseActivity(), new ModelCallback<UserChainBean>() {
            @Override
            public void call(UserChainBean data, String msg, String type) {

                // A null result leaves the form untouched. Text fields are filled as returned, the
                // license photo only when its URL is non-empty, and no shop photo is restored.
                if(null != data) {

                    mEdtCompanyName.setText(data.getName());
                    mEdtLeagelName.setText(data.getLegalManName());
                    mEdtLeagelIdno.setText(data.getIdCardNum());
                    mEdtTaxNo.setText(data.getCertNum());

                    if(!TextUtils.isEmpty(data.getCertImage())){
                        mImgCertUrl = data.getCertImage();

                        mBtnReselectCert.setVisibility(View.VISIBLE);
                        // Loading with the application context ties the request to the application
                        // rather than to this fragment's lifecycle.
                        Glide.with(getBaseActivity().getApplicationContext()).load(mImgCertUrl).into(mImgCert);
                    }
                }
            }
        });
    }

    private void requestUploadImage(String imagePath){

        SystemModel.uploadImage(getBaseActivity(), imagePath, new ModelCallback<SystemModel>() {
            @Override
            public void call(SystemModel data, String msg, String type) {

                if(null != data){

                    // If mImgEditting matches neither view, for example null when no pick was
                    // made, the uploaded URL is dropped. A null data result changes nothing.
                    if(mImgEditting == mImgCert) {

                        mBtnReselectCert.setVisibility(View.VISIBLE);
                        mImgCertUrl = data.getData();

                        Glide.with(getBaseActivity().getApplicationContext()).load(mImgCertUrl).into(mImgCert);
                    }else
                    if(mImgEditting == mImgShop) {

                        mBtnReselectShop.setVisibility(View.VISIBLE);
                        mImgShopUrl = data.getData();

                        Glide.with(getBaseActivity().getApplicationContext()).load(mImgShopUrl).into(mImgShop);
                    }
                }
            }
        });
    }

    /**
     * Rules run in a fixed order, and the first one that returns true ends the method. No request
     * is sent until every field, the license photo and the agreement pass. For example, an empty
     * company name stops here before the ID card is looked at.
     */
    private void requestChainAdd(){

        //企业名称
        if( ValidateUtils.isEmptyString(getBaseActivity(),
                mEdtCompanyName.getText().toString(),
                "企业名称不能为空") )
        return;

        //联系人姓名
        if( ValidateUtils.isEmptyString(getBaseActivity(),
                mEdtLeagelName.getText().toString(),
                "联系人姓名不能为空") )
        return;

        //联系人身份证
        if( ValidateUtils.isEmptyString(getBaseActivity(),
                mEdtLeagelIdno.getText().toString(),
                "联系人身份证号不能为空") )
        return;

        //验证身份证
        if( ValidateUtils.isNotIdCard( getBaseActivity(),
                mEdtLeagelIdno.getText().toString(),
                "请输入正确的联系人身份证号")
        )
        return;

        //验证纳税人

        if( ValidateUtils.isNotEngAndNumber( getBaseActivity(),
                mEdtTaxNo.getText().toString(),
                "请输入正确的纳税人识别号") )
        return;

        //营业执照照片
        if( ValidateUtils.isEmptyString(getBaseActivity(),
                mImgCertUrl,
                "请上传营业执照照片") )
            return;

        if( ValidateUtils.isNotCheck( getBaseActivity(),
                mChxProtocol.isChecked(),
                "请阅读并同意《装客宝线上服务协议》")
        )
            return;

        // Keys are the server field names; values are taken as currently typed, without trimming.
        Map<String,String> args = new HashMap<String, String>();

        args.put("name", mEdtCompanyName.getText().toString());
        args.put("legal_man_name", mEdtLeagelName.getText().toString());
        args.put("id_card_num", mEdtLeagelIdno.getText().toString());
        args.put("cert_num", mEdtTaxNo.getText().toString());
        args.put("cert_image", mImgCertUrl);
        args.put("store_photo", mImgShopUrl);
        // type is always "1" in this form.
        args.put("type", "1");

        // A non-empty value from the host activity's getData() marks the submission as an update.
        boolean isUpdateCert = !TextUtils.isEmpty(getBaseActivity().getData());

        UserChainModel.add(getBaseActivity(), args, isUpdateCert);
    }

    /**
     * Public method whose name matches the string given to showPhotoActions; a null or empty path
     * starts no upload.
     */
    public void onChainImageSelected(String imgUrl){

        if(!TextUtils.isEmpty(imgUrl)){

            requestUploadImage(imgUrl);
        }
    }
}
