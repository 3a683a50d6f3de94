/*
 * Process-wide cache for three server resources: the app configuration, the country code list and
 * the third-party address info. Once a fetch has succeeded, each load method hands the cached
 * value to the callback. Otherwise it issues a request through the request manager, stores the
 * result both in memory and in ConfigManager, and then calls back. A failure leaves the loaded
 * flag unset, so the next call fetches again. refreshAll starts all three loads without callbacks
 * or dialogs, so it only fetches what is still missing.
 */
package com.evdavan.sdk.ui.account2;

import android.content.Context;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.SdkSettings;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.api.EvdavanRequestBuilder;
import com.evdavan.sdk.api.RequestManager;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.AppUpdateInfo;
import com.evdavan.sdk.bean.CountryCode;
import com.evdavan.sdk.bean.RealNameConfig;
import com.evdavan.sdk.bean.SdkUpdateInfo;
import com.evdavan.sdk.floatwindow.FloatView;
import com.evdavan.sdk.manager.ConfigManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.util.ResourceUtil;

import java.util.ArrayList;

public class SdkConfigManager {
    /**
     * Result hook for the load methods: onSuccess2 receives the data, whether cached or fresh, and
     * onFailure covers an empty reply, a failed request and a network error alike.
     */
    public interface Callback<T> {
        void onSuccess2(T t);

        void onFailure();
    }

    /**
     * These volatile flags and fields are written from request callbacks and read by whichever
     * thread calls the load methods.
     */
    private volatile boolean thirdPartyAddressLoaded = false;
    private volatile boolean configLoaded = false;
    private volatile boolean countryCodesLoaded = false;

    private volatile AppUpdateInfo config;

    private volatile SdkUpdateInfo thirdPartyAddress;

    private volatile ArrayList<CountryCode> countryCodes;

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static volatile SdkConfigManager instance = new SdkConfigManager();

    private SdkConfigManager() {
    }

    public static SdkConfigManager getInstance() {
        return instance;
    }

    /**
     * A cached config is delivered synchronously, before this method returns; otherwise dialogShow
     * decides whether a loading text accompanies the fetch.
     */
    public void loadConfig(final Context context, final Callback<AppUpdateInfo> callback, boolean dialogShow) {
        if (configLoaded) {
            if (callback != null) {
                callback.onSuccess2(this.config);
            }
        } else {
            EvdavanRequestBuilder.Builder builder = new EvdavanRequestBuilder.Builder()
                    .setExecutor(new RequestManager.RequestExecutor() {
                        @Override
                        public ApiResult<AppUpdateInfo> onExecuteEvdavanNetworkInterface() {
                            return new ApiClient(context).getAppUpdate();
                        }
                    })
                    .setCallback(new RequestManager.SimpleCallback<AppUpdateInfo>() {
                        @Override
                        public void onSuccess(ApiResult<AppUpdateInfo> result) {
                            // A reply without data is treated as a failure and leaves configLoaded
                            // false.
                            if (result.getData() != null) {
                                // Marked loaded before the side effects below, which apply each
                                // section of the config in turn.
                                configLoaded = true;
                                AppUpdateInfo info = result.getData();
                                // check whether enable community
                                FloatView.ISENABLECOMMUNITY = info.getCommunityMode() == 1;
                                // check whether open debug mode
                                if (info.getDebugMode() == 1) {
                                    // set debug mode
                                    EvdavanPlatform.getInstance().setDebugMode(context, true);
                                }
                                // Four config sections are stored one after another; the pay
                                // section is also passed straight to the pay API.
                                ConfigManager.getInstance().saveConfig(context, info.getBaseConfig());
                                ConfigManager.getInstance().saveConfig(context, info.getExtraConfig());
                                ConfigManager.getInstance().saveConfig(context, info.getCommonConfig());
                                ConfigManager.getInstance().saveConfig(context, info.getPayConfig());
                                CorePlatform.getInstance().getPayApi(context).setPayConfig(info.getPayConfig());

                                // Real-name and session info are applied only when present, so an
                                // absent section keeps whatever was set before.
                                if (info.getRealNameInfo() != null) {
                                    RealNameConfig realNameConfig = new RealNameConfig(info.getRealNameMode(), info.getRealNameInfo());
                                    // cache real name config
                                    LoginManager.getInstance().cacheRealNameConfig(context, realNameConfig);
                                }
                                if (info.getSessionInfo() != null) {
                                    CorePlatform.getInstance().setSessionInfo(info.getSessionInfo());
                                }

                                // set SdkSettings
                                SdkSettings.getInstance().update(context, info.getSdkSettings());

                                // The cache field is written just before the callback, so later
                                // cached calls receive the same object this callback gets.
                                config = info;
                                if (callback != null) {
                                    callback.onSuccess2(info);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailure();
                                }
                            }
                        }

                        @Override
                        public void onFail(ApiResult<AppUpdateInfo> result) {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }

                        @Override
                        public void onNetworkError() {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    });
            // The dialog is only ever shown for a real fetch; the cached path above never shows
            // one.
            if (dialogShow) {
                builder.setLoadingText(ResourceUtil.getString3(context, "lib_evdavan_loading"));
            }
            RequestManager.getInstance().execute(context, builder.build());
        }
    }

    public boolean isCountryCodesLoaded() {
        return countryCodesLoaded;
    }

    /**
     * Always runs without a loading dialog, because the loading text is set to null below.
     */
    public void loadCountryCodes(final Context context, final Callback<ArrayList<CountryCode>> callback) {
        if (countryCodesLoaded) {
            if (callback != null) {
                callback.onSuccess2(countryCodes);
            }
        } else {
            EvdavanRequestBuilder.Builder builder = new EvdavanRequestBuilder.Builder()
                    .setExecutor(new RequestManager.RequestExecutor() {
                        @Override
                        public ApiResult<ArrayList<CountryCode>> onExecuteEvdavanNetworkInterface() {
                            return new ApiClient(context).getCountryCodes();
                        }
                    })
                    .setCallback(new RequestManager.SimpleCallback<ArrayList<CountryCode>>() {

                        @Override
                        public void onSuccess(ApiResult<ArrayList<CountryCode>> result) {
                            // Same contract as loadConfig: null data means failure, and non-null
                            // codes are persisted, cached and then delivered.
                            if (result.getData() != null) {
                                countryCodesLoaded = true;
                                ArrayList<CountryCode> codes = result.getData();
                                ConfigManager.getInstance().saveCountryCodes(context, codes);
                                countryCodes = codes;
                                if (callback != null) {
                                    callback.onSuccess2(codes);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailure();
                                }
                            }
                        }

                        @Override
                        public void onFail(ApiResult<ArrayList<CountryCode>> result) {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }

                        @Override
                        public void onNetworkError() {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    })
                    .setLoadingText((String) null);
            RequestManager.getInstance().execute(context, builder.build());
        }
    }

    public void loadThirdPartyAddress(final Context context, final Callback<SdkUpdateInfo> callback, boolean dialogShow) {
        // Both checks matter because onSuccess below marks the address loaded even when the data
        // is null. For example, a first reply without data makes the next call go back to the
        // network instead of returning null from the cache.
        if (thirdPartyAddressLoaded && thirdPartyAddress != null) {
            if (callback != null) {
                callback.onSuccess2(thirdPartyAddress);
            }
        } else {
            EvdavanRequestBuilder.Builder builder = new EvdavanRequestBuilder.Builder()
                    .setExecutor(new RequestManager.RequestExecutor() {
                        @Override
                        public ApiResult<SdkUpdateInfo> onExecuteEvdavanNetworkInterface() {
                            return new ApiClient(context).getSdkUpdate();
                        }
                    })
                    .setCallback(new RequestManager.SimpleCallback<SdkUpdateInfo>() {
                        @Override
                        public void onSuccess(ApiResult<SdkUpdateInfo> result) {
                            // Unlike the other loads, any successful reply counts here, including
                            // one with null data, which is then saved and passed to the callback
                            // as is.
                            thirdPartyAddressLoaded = true;
                            ConfigManager.getInstance().saveThirdPartyAddress(context, result.getData());
                            thirdPartyAddress = result.getData();
                            if (callback != null) {
                                callback.onSuccess2(result.getData());
                            }
                        }

                        @Override
                        public void onFail(ApiResult<SdkUpdateInfo> result) {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }

                        @Override
                        public void onNetworkError() {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    });
            if (dialogShow) {
                builder.setLoadingText(ResourceUtil.getString3(context, "lib_is_getting_third_address"));
            }
            RequestManager.getInstance().execute(context, builder.build());
        }
    }

    /**
     * Fire-and-forget: each load skips work it has already cached, so only resources not yet
     * loaded are requested, and failures go unreported.
     */
    public void refreshAll(final Context context) {
        loadConfig(context, null, false);
        loadCountryCodes(context, null);
        loadThirdPartyAddress(context, null, false);
    }

}
