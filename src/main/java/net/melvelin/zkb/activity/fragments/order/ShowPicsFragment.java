/*
 * Opens an image gallery from the host activity's intent. initialize reads the "DATA" string array
 * and the "INDEX" int, which defaults to 0, and hands both to a ScaleImageView built with a
 * FileDownLoader. onCreateView takes its view from the base class and binds it with ButterKnife;
 * onDestroyView releases that binding.
 */
package net.melvelin.zkb.activity.fragments.order;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import net.melvelin.baselibrary.base.BaseFragment;
import net.melvelin.baselibrary.utils.FileDownLoader;
import net.melvelin.baselibrary.widget.ScaleImageView;
import net.melvelin.zkb.R;

/**
 * 展示图片
 */
@SuppressLint("ValidFragment")
public class ShowPicsFragment extends BaseFragment {

    Unbinder unbinder;

    @Override
    protected void initialize() {
        // A missing "DATA" array makes the copy loop throw. The catch prints the error, and no
        // gallery opens.
        try {
            String[] roomImage = getActivity().getIntent().getStringArrayExtra("DATA");
            //实例化图片对应的集合
            List<String> mList = new ArrayList<>();
            for (String s : roomImage){
                mList.add(s);
            }
            //图片对应的index
            int index = getActivity().getIntent().getIntExtra("INDEX", 0);
            // The index picks the first image shown; for example, INDEX 2 opens on the third URL.
            ScaleImageView builder = new ScaleImageView(getActivity(),new FileDownLoader());

            builder.setUrls(mList, index);
            builder.create();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_show_pics;
    }
}
