/*
 * Shows the installed app's version name, prefixed with "V", and makes the update row ask the host
 * activity to check for updates. Both are set up once the activity exists, from onActivityCreated
 * through requestAboutus.
 */
package net.melvelin.zkb.activity.fragments.comn;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.melvelin.baselibrary.utils.AppUtil;
import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseFragment;

public class SettingsAboutusFragment extends BaseFragment{
	
	RelativeLayout rl_check_update;
	
	TextView mTxtVersion;
	TextView mTxtHotline;
	TextView mTxtEmail;
	String mUrlQRCode;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common_aboutus, container, false);
		
		mTxtVersion = (TextView) view.findViewById(R.id.mTxtVersion);
		mTxtHotline = (TextView) view.findViewById(R.id.mTxtHotline);
		mTxtEmail = (TextView) view.findViewById(R.id.mTxtEmail);
		rl_check_update = (RelativeLayout) view.findViewById(R.id.rl_check_update);
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Despite its name, requestAboutus makes no network call; it fills the version text from
		// the installed package and attaches the click listener.
		requestAboutus();
	}
	
	private void requestAboutus(){
		mTxtVersion.setText("V" + AppUtil.getVersionName(getBaseActivity()));

		rl_check_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getBaseActivity().checkUpdate(true);
			}
		});
	}
}
