package net.melvelin.zkb.activity.fragments.mine;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import net.melvelin.baselibrary.utils.AppUtil;
import net.melvelin.baselibrary.utils.T;
import net.melvelin.coproject.component.UserManagerBean;
import net.melvelin.coproject.component.base.ModelCallback;
import net.melvelin.zkb.NaApplication;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.IndexActivity;
import net.melvelin.zkb.activity.MainBusiActivity;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.zkb.activity.fragments.comn.SettingsAboutusFragment;
import net.melvelin.zkb.activity.fragments.mess.FragNimMessage;
import net.melvelin.zkb.component.model.ChargeModel;
import net.melvelin.zkb.component.model.SystemModel;
import net.melvelin.zkb.component.model.UserChainModel;

public class TabMineFragment extends BaseFragment {

    private ImageView mImgUsericon;
    private TextView mTxtNickname;
    private TextView mTxtBalance;
    Unbinder unbinder;
    @BindView(R.id.tv_unread)
    TextView tv_unread;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_mine, container, false);
        mImgUsericon = rootView.findViewById(R.id.mImgUsericon);
        mTxtNickname = rootView.findViewById(R.id.mTxtNickname);
        mTxtBalance = rootView.findViewById(R.id.mTxtBalance);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        resetUnread();
        requestCoinBalance();
        setupChainInfo();
    }

    private void resetUnread(){
        int unread = ((IndexActivity)getBaseActivity()).getUnreadCount();
        String v = unread > 99 ? "99" : unread+"";
        tv_unread.setText(v+"");
        tv_unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (getBaseActivity() != null && isVisibleToUser) {
            setupChainInfo();
            requestCoinBalance();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void setupChainInfo() {
        UserManagerBean userManagerBean = getBaseActivity().getNaApplication().getCurrentUserManager();
        if (userManagerBean != null) {
            if (!TextUtils.isEmpty(userManagerBean.getManagerNick())) {
                mTxtNickname.setText(userManagerBean.getManagerNick());
            }
            if (!TextUtils.isEmpty(userManagerBean.getManagerAvatar())) {
                Glide.with(getBaseActivity().getApplicationContext())
                        .load(userManagerBean.getManagerAvatar())
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(mImgUsericon);
            }
        }
        tvVersion.setText("版本 "+ AppUtil.getVersionName(getContext()));
    }

    private void setupListeners() {
        getView().findViewById(R.id.mLayoutCompanyInfos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainBusiActivity.Jump(getBaseActivity(), ChainCheckFragment.class, "企业认证", null);
            }
        });
        getView().findViewById(R.id.mLayoutGoCharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainBusiActivity.Jump(getBaseActivity(), BeansChargeFragment.class, "喵豆充值", null);
            }
        });
        getView().findViewById(R.id.rl_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainBusiActivity.Jump(getBaseActivity(), SettingsAboutusFragment.class, "关于我们", null);
            }
        });
        getView().findViewById(R.id.mLayoutChatSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainBusiActivity.Jump(getBaseActivity(), ChatSettingsFragment.class, "个人信息", null);
            }
        });
        getView().findViewById(R.id.mLayoutDispatchSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainBusiActivity.Jump(getBaseActivity(), DispatchConfigFragment.class, "接单设置", null);
            }
        });
        getView().findViewById(R.id.mLayoutLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().alertConfirm("确定退出当前账号?", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getBaseActivity().showLoading("正在退出");
                        UserChainModel.logout(getBaseActivity(), new ModelCallback<SystemModel>() {
                            @Override
                            public void call(SystemModel model, String errorCode, String errorMsg) {
                                if (null != model) {
                                    NaApplication.logout();
                                } else {
                                    T.s("退出失败");
                                }
                            }
                        });
                    }
                });
            }
        });

    }

    @OnClick(R.id.rl_message)
    void showMessage(){
        MainBusiActivity.Jump(getBaseActivity(), FragNimMessage.class, "消息", "");
    }

    private void requestCoinBalance() {
        ChargeModel.balance(getBaseActivity(), new ModelCallback<SystemModel>() {
            @Override
            public void call(SystemModel model, String errorCode, String errorMsg) {
                if (null != model) {
                    mTxtBalance.setText(model.getData());
                }
            }
        });
    }
    @BindView(R.id.tv_version)
    TextView tvVersion;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
