/*
 * Inflates the frag_message layout as a bare fragment view and sets up nothing else;
 * onActivityCreated only defers to the base class.
 */
package net.melvelin.zkb.activity.fragments.mess;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseFragment;

public class FragNimMessage extends BaseFragment{

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){

        // attachToRoot is false because the fragment host adds the returned view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.frag_message, container,
                false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
