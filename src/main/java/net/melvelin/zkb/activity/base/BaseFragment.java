package net.melvelin.zkb.activity.base;

import android.support.v4.app.Fragment;

/**
 * 所有页面 Fragment 的基类
 */
public class BaseFragment extends Fragment {

	public BaseActivity getBaseActivity() {
		return (BaseActivity) getActivity();
	}

	/**
	 * 返回键，返回 true 表示已处理
	 */
	public boolean onKeyBack() {
		return false;
	}
}
