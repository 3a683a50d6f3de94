/*
 * Lists an account's online devices. The first row is the current device and has no offline
 * controls; every later row has a button that asks the server to remove that device. Ids of
 * devices removed successfully are kept in offlinedDeviceIds, so a row drawn again later still
 * shows them as offlined. Each button's tag holds the device id of the row it currently shows.
 * OfflineCallback compares against that tag, so it does not write to a view that has since been
 * reused for another device.
 */
package com.evdavan.sdk.ui.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.pay.util.StatisticsManager;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.api.EvdavanRequestBuilder;
import com.evdavan.sdk.api.RequestManager;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.OnLineDevices;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ViewInjector;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeviceListAdapter extends BaseAdapter {

    private List<OnLineDevices> devices;
    private Context context;
    private Account account;
    /**
     * Only grows, one id for each successful removal, and lives as long as the adapter. getView
     * reads it so that reused row views show the right state.
     */
    private Set<String> offlinedDeviceIds = new HashSet<String>();

    public DeviceListAdapter(Context context, Account account, List<OnLineDevices> devices) {
        this.context = context;
        this.account = account;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        // A null list gives an empty list view rather than an error.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; rows are identified by position alone through
        // getItemId.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final OnLineDevices device = devices.get(position);
        final DeviceViewHolder holder;
        // Standard view-holder reuse: a new row is inflated and injected once, and reused views
        // get their holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(LoginHelper.getLayoutId(context, "lib_item_login_device_list"), null);
            holder = new DeviceViewHolder();
            ViewInjector.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }
        holder.offlineButton.setText(LoginHelper.getString2(context, "lib_force_offline"));
        // Removable rows tag the button with their device id. The first row tags null, so a late
        // callback from a reused view can never match it.
        holder.offlineButton.setTag(position > 0 ? device.getDeviceId() : null);
        if (device.getDeviceType() == 2) {
            holder.icon.setBackgroundResource(LoginHelper.getDrawableId(context, "lib_manage_login_device_android"));
        } else if (device.getDeviceType() == 1) {
            holder.icon.setBackgroundResource(LoginHelper.getDrawableId(context, "lib_manage_login_device_ios"));
        } else if (device.getDeviceType() == 4) {
            holder.icon.setBackgroundResource(LoginHelper.getDrawableId(context, "lib_manage_login_device_pc"));
        }
        // Later rows show the device name alone for types 2, 1 and 4. Any other type gets the
        // "lib_device_device" label and two spaces before the name.
        if (position > 0) {
            if (device.getDeviceType() == 2) {
                holder.descriptionText.setText(device.getDeviceName());
            } else if (device.getDeviceType() == 1) {
                holder.descriptionText.setText(device.getDeviceName());
            } else if (device.getDeviceType() == 4) {
                holder.descriptionText.setText(device.getDeviceName());
            } else {
                holder.descriptionText.setText(LoginHelper.getString2(context, "lib_device_device")+"  " + device.getDeviceName());
            }

            // The listener is set again on every bind, so it captures the device and holder of the
            // current position, not those of the view's earlier use.
            holder.offlineButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // dfga统计
                    StatisticsManager.getInstance().trackEvent(context, 1, "clickDeleteDeviceButton", LoginHelper.uidParams(context));
                    offlineDevice(context, holder.offlineButton, holder.offlineStatusText, device.getDeviceId());
                }
            });
            // 显示
            boolean offlined = offlinedDeviceIds.contains(device.getDeviceId());
            // The layout gives the status text no text of its own.
            holder.offlineStatusText.setText(offlined ? LoginHelper.getString2(context, "lib_device_has_offlined") : "");
            holder.offlineStatusText.setVisibility(View.VISIBLE);
            holder.offlineButton.setVisibility(offlined ? View.INVISIBLE : View.VISIBLE);
        } else {
            // The first row adds the "lib_device_your_device" suffix. Both controls are INVISIBLE
            // rather than GONE, so they still take up space.
            if (device.getDeviceType() == 2) {
                holder.descriptionText.setText(device.getDeviceName()+" "+LoginHelper.getString2(context, "lib_device_your_device"));
            } else if (device.getDeviceType() == 1) {
                holder.descriptionText.setText(device.getDeviceName()+" "+LoginHelper.getString2(context, "lib_device_your_device"));
            } else if (device.getDeviceType() == 4) {
                holder.descriptionText.setText(device.getDeviceName()+" "+LoginHelper.getString2(context, "lib_device_your_device"));
            } else {
                holder.descriptionText.setText(LoginHelper.getString2(context, "lib_device_device")+"  " + device.getDeviceName()+" "+ LoginHelper.getString2(context, "lib_device_your_device"));
            }
            holder.offlineStatusText.setVisibility(View.INVISIBLE);
            holder.offlineButton.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Runs the removal through RequestManager with a progress message. The callback only touches
     * the button and status text of the row if it still shows the removed device.
     */
    private void offlineDevice(Context context, final Button button, final TextView statusText, final String deviceId) {
        // The loading text is taken from the adapter's own context, while the request runs with
        // the context passed in. The executor removes the device using the account given at
        // construction.
        EvdavanRequestBuilder request = new EvdavanRequestBuilder.Builder()
        .setLoadingText(LoginHelper.getString2(this.context, "lib_device_offlining_device"))
        .setCallback(new OfflineCallback(context, button, statusText, deviceId))
        .setExecutor(new RequestManager.RequestExecutor() {
            @Override
            public ApiResult onExecuteEvdavanNetworkInterface() {
                return new ApiClient(DeviceListAdapter.this.context).removeOnlineDevice(account, deviceId);
            }
        }).build();

        RequestManager.getInstance().execute(context, request);
    }

    /**
     * Keeps the row's button and status view from the moment of the tap, plus the device id to
     * compare against the button's tag when the result returns.
     */
    private class OfflineCallback extends RequestManager.SimpleCallback {

        private Button offlineButton;
        private TextView statusText;
        private Context context;
        private String deviceId;
        private OfflineCallback(Context context, Button button, TextView statusText, String deviceId){
            this.context = context;
            this.deviceId = deviceId;
            this.statusText = statusText;
            this.offlineButton = button;
        }

        @Override
        public void onSuccess(ApiResult result) {
            super.onSuccess(result);

            // The id is recorded, and the toast shown, before the view check. So even when the
            // view is skipped, the next getView for that device draws it as offlined.
            offlinedDeviceIds.add(deviceId);
            ToastUtil.show(context, LoginHelper.getString2(context, "lib_device_offline_device_success"));
            // Example: the user taps the row of device "A", scrolls, and the same button is
            // rebound to "B". The tag is "B", which is not "A", so we return. When A's row binds
            // again, the set marks it offlined. A null deviceId also returns here.
            if (deviceId == null || !deviceId.equals(this.offlineButton.getTag())) {
                return;
            }
            this.statusText.setVisibility(View.VISIBLE);
            this.offlineButton.setVisibility(View.INVISIBLE);
            this.statusText.setText(LoginHelper.getString2(context, "lib_device_has_offlined"));
        }
    }

    /**
     * Its fields are filled by ViewInjector from the ViewMapping ids when a row is first inflated.
     */
    private class DeviceViewHolder {

        @ViewMapping(str_ID = "lib_login_device_image_view", type = "id")
        private ImageView icon;

        @ViewMapping(str_ID = "lib_login_device_description_text_view", type = "id")
        private TextView descriptionText;

        @ViewMapping(str_ID = "lib_device_off_line_text_view", type = "id")
        private TextView offlineStatusText;

        @ViewMapping(str_ID = "lib_force_device_to_off_line", type = "id")
        private Button offlineButton;

    }

}
