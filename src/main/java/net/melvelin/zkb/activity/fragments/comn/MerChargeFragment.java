/*
 * Shows the merchant charge layout and, once the host activity is created, posts a request for the
 * wallet coin list. Only a failed response is acted on: its error is shown as a toast through
 * toastNetworkError, and a successful one leaves the inflated view unchanged. requestSubmitCharge
 * posts to /message/delMessage and reports failure with alertNetworkError instead.
 */
package net.melvelin.zkb.activity.fragments.comn;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedHashMap;
import java.util.Map;

import net.melvelin.zkb.R;
import net.melvelin.zkb.activity.base.BaseFragment;
import net.melvelin.coproject.utils.https.OkHttpApiCallback;
import net.melvelin.zkb.utils.https.OkHttpApiManager;
import net.melvelin.coproject.utils.https.OkHttpApiResponse;

public class MerChargeFragment extends BaseFragment {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mer_charge, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestCoinList();
    }
    
    private void requestCoinList() {
        // Posts with null parameters. A status other than 1, compared ignoring case, shows the
        // error code and message as a toast.
        OkHttpApiManager.postRequest(getBaseActivity(), "/wallet/coin/list/", null, new OkHttpApiCallback() {
            @Override
            public void call(OkHttpApiResponse response) {
                if(!"1".equalsIgnoreCase(response.getStatus())) {
                    getBaseActivity().toastNetworkError(response.getErrorCode(), response.getErrorMsg());
                }
            }
        });
    }
    
    private void requestSubmitCharge(int position) {
        // An insertion-ordered map that is sent empty, because nothing is put into it before the
        // request.
        Map<String, String> params = new LinkedHashMap<>();
        
        OkHttpApiManager.postRequest(getBaseActivity(), "/message/delMessage", params, new OkHttpApiCallback() {
            @Override
            public void call(OkHttpApiResponse response) {
                if(!"1".equalsIgnoreCase(response.getStatus())) {
                    getBaseActivity().alertNetworkError(response.getErrorCode(), response.getErrorMsg());
                }
            }
        });
    }
}
