/*
 * Template for fragments. onCreateView inflates the subclass's layout id, and once the view exists
 * onViewCreated calls initialize, so subclasses can look up their views there.
 */
package net.melvelin.baselibrary.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 加载 getLayoutId() 的布局，视图创建后调用 initialize()
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(getLayoutId(), container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initialize();
	}

	protected abstract int getLayoutId();

	protected abstract void initialize();
}
