/*
 * Inflates the fragment_tab_mess layout as a bare fragment view, with no data loading or
 * listeners; onActivityCreated only defers to the base class.
 */
package net.melvelin.zkb.activity.fragments.mess;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseFragment;

public class TabMessFragment extends BaseFragment{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){

        // Passing false leaves attaching to the fragment host, which adds the returned view
        // itself; attaching here as well would fail when the host adds it.
        View rootView = inflater.inflate(R.layout.fragment_tab_mess, container,
                false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
