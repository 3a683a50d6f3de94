/*
 * Lists the devices on which the current account is online, using a parcelable list passed in
 * under "onLineDevice". onInitData reads the account and the list. onInitView then inflates the
 * layout, injects the views and calls setupDeviceList, which writes a count header and attaches a
 * DeviceListAdapter built from the same account and list.
 */
package com.evdavan.sdk.ui.account;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.OnLineDevices;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.ViewInjector;

import java.util.List;

/**
 * 
 * @description   登录设备管理
 */
public class LoginDeviceManageFragment extends BaseFragment {
    @ViewMapping(str_ID = "lib_login_device_manage_list_view", type = "id") 
    private ListView deviceListView;
    @ViewMapping(str_ID = "lib_login_device_account_textview", type = "id") 
    private TextView accountTextView;
    private DeviceListAdapter adapter;
    private List<OnLineDevices> devices;
    private Account currentAccount;
    
    @Override
    protected void onInitData() {
        super.onInitData();
        currentAccount = mCorePlatform.getCurrentAccount(mContext);
        if (getArguments() != null) {
            // Callers must supply this list, because setupDeviceList calls devices.size() without
            // a null check.
            devices = getArguments().getParcelableArrayList("onLineDevice");
        }
    }

    @Override
    protected View onInitView(View rootView) {
        View view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_login_device_manage", "layout"), null);
        ViewInjector.inject(this, view);
        // Runs after ViewInjector.inject so that deviceListView and accountTextView are already
        // bound.
        setupDeviceList();
        return view;
    }
    
    @Override
    protected void onInitTitle(boolean initTitle) {
        super.onInitTitle(true);
        mTitleLayout.setTitle(getResString("SettingFragment_Login_Device_Manage"));
    }
    
    private void setupDeviceList() {
        // The header is a resource prefix, then the device count, then a resource suffix; for
        // example, with three devices it reads prefix + "3" + suffix.
        accountTextView.setText(LoginHelper
                .getString2(mContext, "lib_device_online_1")
                + devices.size()
                + LoginHelper.getString2(mContext, "lib_device_online_2"));
        adapter = new DeviceListAdapter(mContext, currentAccount, devices);
        deviceListView.setAdapter(adapter);
    }
    
}
