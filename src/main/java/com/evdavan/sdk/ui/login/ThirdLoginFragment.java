/*
 * Hosts a third-party platform's web sign-in page in a WebView. It is used to log in, or, when
 * action_type is account_type_complete, to bind that platform to the current account. The page
 * address arrives asynchronously from SdkConfigManager, and loadLoginUrl keeps the SdkUpdateInfo
 * in mWebViewUrl so the dialog retry and onStop can rebuild the same URL through buildLoginUrl.
 * LoginWebViewClient watches navigations for the /m/home result address, splits its query into
 * decoded key=value strings and routes them to handleBindResult or handleLoginResult. The same
 * client reports load errors to StatisticsManager and answers favicon requests with a bundled
 * empty icon.
 */
package com.evdavan.sdk.ui.login;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.evdavan.pay.util.StatisticsManager;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.SdkUpdateInfo;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.common.PlatformParams;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.ui.BaseWebViewCertainFragment;
import com.evdavan.sdk.ui.login.task.PlatformLoginTask;
import com.evdavan.sdk.ui.account2.SdkConfigManager;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.NetworkManager;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ValidatorUtil;
import com.evdavan.sdk.util.display.ActivityHelper;

import java.io.BufferedInputStream;
import java.net.URLDecoder;
import java.util.HashMap;

public class ThirdLoginFragment extends BaseWebViewCertainFragment {
    /**
     * Platform id from the arguments, 0 when absent. Only 2 and 3 get a URL in buildLoginUrl, and
     * only 3 gets a title.
     */
    private short platform;
    private boolean fullScreen;
    /**
     * account_type_complete selects the binding flow in buildLoginUrl and urlIntercept; any other
     * value, including null, means login.
     */
    private String actionType;

    @Override
    protected void onInitData() {
        super.onInitData();
        if (getArguments() != null) {
            platform = getArguments().getShort("platform", (short) 0);
            actionType = getArguments().getString("action_type");
            fullScreen = getArguments().getBoolean("extra_is_full_screen", false);
        }
        if (fullScreen) {
            setFragmentSize(2);
        }
    }

    @Override
    protected void onInitTitle(boolean isShowTitle) {
        super.onInitTitle(true);
        showSolideLine();
        // Other platforms keep whatever title the base class set.
        if (platform == 3) {
            StatisticsManager.getInstance().trackEvent(mContext, 1, "openWanMeiLoginView", LoginHelper.emptyUidParams());
            mTitleLayout.setTitle(getResString("ThirdLoginFragment_3"));
        }
    }

    @Override
    protected void onInitViewDataAndAction() {
        applyFullScreen();
        mControlLayout.setVisibility(View.GONE);
        // Installing LoginWebViewClient here is what routes result redirects to handleLoginResult
        // or handleBindResult.
        mWebView.setWebViewClient(new LoginWebViewClient());
        mWebView.setWebChromeClient(new MyBaseWebChromeClient() {
        });
        // The host activity must be an ActivityLogin for this cast. The exit animation is played
        // for the current platform before goBack.
        mControlLayout.setDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityLogin) getActivity()).playExitAnimation(platform);
                goBack();
            }
        });
        // The address arrives asynchronously. On failure only a debug line is logged and no page
        // is loaded here.
        SdkConfigManager.getInstance().loadThirdPartyAddress(mContext, new SdkConfigManager.Callback<SdkUpdateInfo>() {

            @Override
            public void onFailure() {
                LogUtil2.debug("ThirdLoginOrComplete", "get WebView url fail");
            }

            @Override
            public void onSuccess2(SdkUpdateInfo result) {
                loadLoginUrl(result);
            }
        }, true);
    }

    private void applyFullScreen() {
        if (fullScreen) {
            ActivityHelper.setStatusBarTransparent(mActivity);
            setSupportFullScreenStatusBar();
        }
    }

    private void loadLoginUrl(SdkUpdateInfo info) {
        // A null result leaves both mWebViewUrl and the WebView untouched.
        if (info != null) {
            mWebViewUrl = info;
            String url = buildLoginUrl(info);
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history and leaves the fragment only when there is
        // nothing left to go back to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onErrorRetry() {
        // 关闭错误界面
        mNetErrorLayout.setVisibility(View.GONE);
        // 重新加载地址
        mWebView.setVisibility(View.VISIBLE);
        mWebView.reload();
        // The reload has already been issued; the network check then decides whether the error
        // layout or the WebView stays visible.
        if (!NetworkManager.getInstance(mContext).isNetworkAvailable()) {
            mNetErrorLayout.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        } else {
            mNetErrorLayout.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Acts only when the confirm dialog is still showing at stop time: the dialog is dismissed
        // and the sign-in page is reloaded from the stored config.
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            mConfirmDialog.dismiss();
            mWebView.loadUrl(buildLoginUrl(mWebViewUrl));
        }
    }

    private String buildLoginUrl(SdkUpdateInfo info) {
        String url = null;
        // Binding needs a signed-in account; without one, null is returned before any platform
        // lookup. Platforms other than 2 and 3 also give null in both branches.
        if (!TextUtils.isEmpty(actionType) && actionType.equals("account_type_complete")) {// 绑定
            Account current = mCorePlatform.getCurrentAccount(mContext);
            if (current == null) {
                return null;
            }
            if (platform == 2) {
                url = info.getCompleteUrl2(mContext);
            } else if (platform == 3) {
                url = info.getCompleteUrl3(mContext);
            }
        } else {// 登录
            if (platform == 2) {
                url = info.getLoginUrl2(mContext);
            } else if (platform == 3) {
                url = info.getLoginUrl3(mContext);
            }
        }
        return url;
    }

    /**
     * 处理第三方帐号登陆成功返回结果
     */
    private void handleLoginResult(String[] values) {
        boolean hasError = false;
        String message = null;
        Account account = new Account();
        // Each entry is a decoded key=value string, and its value is everything after the first
        // '='. The checks run in order using contains, so the first matching key wins; isActive
        // and newLogin are matched without '='. A non-numeric userId or flag throws, and
        // urlIntercept catches it. Example: ["userId=42", "nickname=Ann", "token=t1",
        // "newLogin=true"] gives user 42, nick Ann, token t1 and a new-login account.
        for (int i = 0, length = values.length; i < length; i++) {
            String value = values[i];
            if (value.contains("userId=")) {
                account.setUserId(Integer.parseInt(value.substring(value.indexOf("=") + 1)));
            } else if (value.contains("username=")) {
                account.setUserName(value.substring(value.indexOf("=") + 1));
            } else if (value.contains("nickname=")) {
                account.setNick(value.substring(value.indexOf("=") + 1));
            } else if (value.contains("token=")) {
                account.setToken(value.substring(value.indexOf("=") + 1));
            } else if (value.contains("flag=")) {
                account.setPlatform(Short.parseShort(value.substring(value.indexOf("=") + 1)));
            } else if (value.contains("isActive")) {
                account.setActiveState(Boolean.parseBoolean(value.substring(value.indexOf("=") + 1)));
            } else if (value.contains("newLogin")) {
                account.setNewLogin(Boolean.parseBoolean(value.substring(value.indexOf("=") + 1)));
            } else if (value.startsWith("error=")) {
                // Only error code 1 counts as an error, and it matters only when no positive
                // userId arrived.
                int errorCode = Short.parseShort(value.substring(value.indexOf("=") + 1));
                if (errorCode == 1) {
                    hasError = true;
                }
            } else if (value.contains("msg=")) {
                message = value.substring(value.indexOf("=") + 1);
            }
        }
        // A positive userId is the success test, and the page closes when PlatformLoginTask calls
        // onFinished. Otherwise the message is shown and the page closes at once; the default text
        // replaces an empty message only when error=1 was present.
        if (account.getUserId() > 0) {
            new PlatformLoginTask(mActivity, account, platform, new PlatformLoginTask.Callback() {
                @Override
                public void onFinished() {
                    closeLoginPage();
                }
            }).start();
        } else {
            if (ValidatorUtil.isEmptyOrNull(message) && hasError) {
                message = getResString("ThirdLoginFragment_4");
            }
            ToastUtil.show(mContext, message);
            closeLoginPage();
        }
        // Runs after either branch, so a result flagged newLogin sends the register notification
        // even while PlatformLoginTask may still be running.
        if (account.isNewLogin()) {
            CorePlatform.getInstance().notifyRegisterSucceeded(mContext, account.getPlatform(), true, account);
        }
    }

    /**
     * 处理第三方帐号绑定结果
     */
    private void handleBindResult(String[] values) {
        ApiResult code = null;
        Account account = mCorePlatform.getCurrentAccount(mContext);
        code = parseBindResult(values);
        // -101 shows a dialog whose button reloads the sign-in page, and the page stays open.
        // Every other code shows the message and closes the activity.
        if (code.getCode() == -101) {
            showLoadFailedDialog();
        } else {
            // Success: the nick from the result and this fragment's platform are written to the
            // current account, which is stored again, and result code 2 is set on the activity
            // before it finishes.
            if (code.getCode() == 0) {
                LogUtil2.info("ThirdLoginOrComplete", "bind success");
                for (int i = 0, length = values.length; i < length; i++) {
                    String value = values[i];
                    if (value.contains("nickname=")) {
                        account.setNick(value.substring(value.indexOf("=") + 1));
                    }
                }
                account.setPlatform(platform);
                AccountManager.getInstance().setCurrentAccount(mContext, account);
                getActivity().setResult(2);
            } else if (code.getCode() == 10010) {// 绑定已存在的第三方帐号
                LogUtil2.info("ThirdLoginOrComplete", "bind failure " + values[0] + " " + (values.length > 1 ? values[1] : ""));

                // For code 10010 the nick and the platform from the flag entry overwrite the
                // current account's values before it is saved. Unlike code 0, no activity result
                // is set.
                for (int i = 0, length = values.length; i < length; i++) {
                    String value = values[i];
                    if (value.contains("nickname=")) {
                        account.setNick(value.substring(value.indexOf("=") + 1));
                    } else if (value.contains("flag=")) {
                        account.setPlatform(Short.parseShort(value.substring(value.indexOf("=") + 1)));
                        account.setPlatform(Short.parseShort(value.substring(value.indexOf("=") + 1)));
                    }
                }
                AccountManager.getInstance().setCurrentAccount(mContext, account);
            }
            ToastUtil.show(mContext, code.getMessage());
            closeLoginPage();
        }
    }

    private ApiResult parseBindResult(String[] values) {
        ApiResult result = new ApiResult<Object>();
        // Later error= or msg= entries replace earlier ones. error= is matched with contains and
        // parsed as an int, so a non-numeric value throws to urlIntercept's catch.
        for (String value : values) {
            if (value.contains("error=")) {// 第三方帐号绑定错误码
                int errorCode = Integer.parseInt(value.substring(value.indexOf("=") + 1));
                result.setCode(errorCode);
            } else if (value.contains("msg=")) {
                result.setMessage(value.substring(value.indexOf("=") + 1));
            }
        }
        return result;
    }

    private void showLoadFailedDialog() {
        // The dialog button reloads the page rebuilt from the stored config; loading is stopped
        // right after the dialog is shown.
        showAlertDialog(getResString("ThirdLoginFragment_alert"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.loadUrl(buildLoginUrl(mWebViewUrl));
            }
        });
        mWebView.stopLoading();
    }

    private void closeLoginPage() {
        // Loading is stopped first. getActivity is null once the fragment is detached, and then
        // nothing is finished.
        mWebView.stopLoading();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * 第三方帐号登录WebViewClient
     */
    private class LoginWebViewClient extends MyBaseWebViewClient {
        @Override
        public boolean urlIntercept(WebView view, String url) {
            // 只记录地址的查询参数之前的部分，避免把 token 写进日志
            int queryStart = url.indexOf("?");
            LogUtil2.info("ThirdLoginOrComplete", "url:" + (queryStart >= 0 ? url.substring(0, queryStart) : url));
            // Example: .../m/home?userId=42&nickname=A%20B becomes ["userId=42", "nickname=A B"].
            // Splitting happens before decoding, so an encoded %26 stays inside its value. With no
            // '?', indexOf gives -1 and the whole URL is split. Any exception while parsing or
            // handling is printed and false is returned instead of true.
            if (url.contains("/m/home")) {// 某个平台登录成功返回的地址
                try {
                    String stringValues = url.substring(url.indexOf("?") + 1);
                    String[] values = stringValues.split("&");
                    for (int i = 0; i < values.length; i++) {
                        values[i] = URLDecoder.decode(values[i]);
                    }
                    if (values != null && values.length > 0) {
                        if (!TextUtils.isEmpty(actionType) && actionType.equals("account_type_complete")) {// 绑定
                            handleBindResult(values);
                        } else {
                            handleLoginResult(values);
                        }
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            } else if (url.contains("passport.provider.example/password")) {
                if (platform == 3) {
                    openOpenBrowser("https://passport.provider.example/password/");
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Each report carries the uid parameters, the platform key, the failing URL and the
            // error code with its description.
            HashMap<String, String> params = LoginHelper.uidParams(mContext);
            params.put("type", PlatformParams.getPlatformKeyById(platform));
            params.put("url", failingUrl);
            params.put("error", errorCode + " " + description);
            StatisticsManager.getInstance().trackEvent(mContext, 1, "thirdLoginUrlError", params);
        };

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // 非主框架加载的图标出错时不上报
            boolean submit = true;
            // Only favicon failures from non-main-frame requests are skipped. Main-frame errors
            // and null requests are reported.
            if (request != null && !request.isForMainFrame()) {
                Uri url = request.getUrl();
                String path = url.getPath();
                if (path.endsWith("/favicon.ico")) {// 过滤
                    submit = false;
                }
            }

            if (submit) {
                HashMap<String, String> params = LoginHelper.uidParams(mContext);
                params.put("type", PlatformParams.getPlatformKeyById(platform));
                // url and error are added only when present, so a report can lack either.
                if (request != null && request.getUrl() != null) {
                    params.put("url", request.getUrl().toString());
                }
                if (errorResponse != null) {
                    params.put("error", errorResponse.getStatusCode() + " " + errorResponse.getReasonPhrase());
                }
                StatisticsManager.getInstance().trackEvent(mContext, 1, "thirdLoginUrlError", params);
            }
        };

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // 清除这种图标请求的错误
            if (!request.isForMainFrame()) {
                Uri url = request.getUrl();
                String path = url.getPath();
                if (path.endsWith("/favicon.ico")) {// 拦截
                    try {
                        // A non-main-frame favicon request is answered with the bundled
                        // empty_favicon.ico asset. If the asset can't be opened the exception is
                        // ignored, and returning null lets the WebView load the request itself.
                        return new WebResourceResponse("image/png", null, new BufferedInputStream(view.getContext().getAssets().open("empty_favicon.ico")));
                    } catch (Exception e) {
                        // ignore error 
                    }
                }
            }
            return null;
        };

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Overload for the URL-string callback: it matches /favicon.ico anywhere in the
            // lowercased URL, main frame included, and serves the same asset.
            if (url.toLowerCase().contains("/favicon.ico")) {// 拦截
                try {
                    return new WebResourceResponse("image/png", null, new BufferedInputStream(view.getContext().getAssets().open("empty_favicon.ico")));
                } catch (Exception e) {
                    // ignore error 
                }
            }
            return null;
        };
    }
}
