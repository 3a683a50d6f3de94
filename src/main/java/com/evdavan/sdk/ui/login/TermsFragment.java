/*
 * Shows the service terms as HTML in a WebView with agree and disagree buttons, and records the
 * user's choice. onInitData reads the URL arguments, the terms source and the asset template;
 * onInitView injects the views and then wires the WebView and both buttons. Each page is built by
 * buildContent, which fills the template with the plain text of a URL argument and escapes plain
 * links. The secondPageShown flag is shared by both buttons: the first disagree press loads the
 * second page, and the next one finishes. termsSource decides what onAgree and onDisagree persist
 * before the activity closes.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.evdavan.sdk.ui.BaseResponseTask;
import com.evdavan.pay.util.StatisticsManager;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.annotation.ViewMapping;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.bean.SessionInfo;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.manager.ConfigManager;
import com.evdavan.sdk.ui.ActivityContainer;
import com.evdavan.sdk.ui.BaseWebViewCertainFragment;
import com.evdavan.sdk.ui.BaseWebViewClient;
import com.evdavan.sdk.ui.game.GameSupportWebviewFragment;
import com.evdavan.sdk.util.EncodingUtil;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.ViewInjector;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class TermsFragment extends BaseWebViewCertainFragment {

    @ViewMapping(str_ID = "lib_serveTerms_agreeButton", type = "id")
    protected Button agreeButton;

    @ViewMapping(str_ID = "lib_serveTerms_disagreeButton", type = "id")
    protected Button disagreeButton;

    /**
     * Set by the first disagree press and never cleared, so every later disagree press calls
     * onDisagree.
     */
    private boolean secondPageShown = false;

    private String disagreeContent;

    private String termsContent;

    private String disagreeUrl = null;

    private String termsUrl = null;

    /**
     * 0 when the argument is absent. It selects what onAgree and onDisagree persist.
     */
    private int    termsSource = 0;
    
    @Override
    protected void onInitData() {
        super.onInitData();
        
        setFragmentSize(0);

        if (getArguments() != null) {
            // Keys must match the caller's spelling exactly. A missing key leaves the URL null.
            termsUrl = getArguments().getString("sevice_terms_url", null);
            disagreeUrl = getArguments().getString("sevice_terms_disagree_url", null);
            termsSource = getArguments().getInt("user_terms_source");
        }

        // Both pages use the same asset template and differ only in the URL argument passed to
        // buildContent.
        termsContent = readAssetFile("kindlytips/lib_serviceTerms.html");
        disagreeContent = readAssetFile("kindlytips/lib_serviceTerms.html");
    }
    
    @Override
    protected void onInitTitle(boolean isShowTitleLayout) {
        super.onInitTitle(true);
        
        hideTitleLeftArrow();
        
        showSolideLine();
        
        mTitleLayout.setTitle(getResString("lib_serve_terms_tips"));
    }

    @Override
    protected void onInitViewDataAndAction() {
        mServeTermsLayout.setVisibility(View.VISIBLE);
        
        mWebView.setWebChromeClient(new MyBaseWebChromeClient() {
            
        });

        // 统计
        HashMap<String, String> params = LoginHelper.uidParams(mContext);
        params.put("result", "success");
        StatisticsManager.getInstance().trackEvent(mContext, 1, "openPPTipsView", params);

        // --- setting ---
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript must be on for the javascript: URL run in TermsWebViewClient.onPageFinished
        // to execute.
        webSettings.setJavaScriptEnabled(true);
        // Link clicks go to urlIntercept, which opens contract and privacy links in their own
        // screen.
        mWebView.setWebViewClient(new TermsWebViewClient());
        loadHtml(buildContent(termsContent, termsUrl));

        disagreeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first press shows the second page and is tracked as page "1". A press after
                // that closes the screen and is tracked as page "2".
                String page = "2";
                if (!secondPageShown) {
                    HashMap<String, String> params = LoginHelper.uidParams(mContext);
                    params.put("result", "success");
                    StatisticsManager.getInstance().trackEvent(mContext, 1, "openSecondPPTipsView", params);
                    loadHtml(buildContent(disagreeContent, disagreeUrl));
                    secondPageShown = true;
                    page = "1";
                } else {
                    onDisagree();
                }
                HashMap<String, String> clickParams = LoginHelper.uidParams(mContext);
                clickParams.put("page", page);
                StatisticsManager.getInstance().trackEvent(mContext, 1, "clickPPTipsDisagreeButton", clickParams);
            }

        });

        agreeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Agree is accepted from either page. "1" means the second page was never shown.
                String page = "2";
                if (!secondPageShown) {
                    page = "1";
                }
                HashMap<String, String> params = LoginHelper.uidParams(mContext);
                params.put("page", page);
                StatisticsManager.getInstance().trackEvent(mContext, 1, "clickPPTipsAgreeButton", params);
                onAgree();
            }

        });
    }

    @Override
    protected View onInitView(View view) {
        setBackgroundTransparent();

        View termsView = mActivity.getLayoutInflater().inflate(getResLayoutId("lib_fragment_webview_serve_terms"), null);

        // Must run before initWebAndActions, because the button listeners are attached to the
        // injected agreeButton and disagreeButton.
        ViewInjector.inject(this, termsView, sReflectLayer);

        initWebAndActions();
        return termsView;
    }

    private void initWebAndActions() {
        onInitViewDataAndAction();
    }

    private void loadHtml(String html) {
        if (html != null) {
            // A null page is skipped, so whatever the WebView already shows stays on screen.
            mWebView.loadData(html, "text/html", "UTF-8");
        }
    }

    private void openSubpage(String url) {
        // The linked page opens in a new activity hosting GameSupportWebviewFragment, titled with
        // lib_serve_items and without refresh or back/forward buttons.
        Intent intent = ActivityContainer.createIntent(mContext, GameSupportWebviewFragment.class);
        intent.putExtra("extra_webview_title", getResString("lib_serve_items"));
        intent.putExtra("extra_webview_type", 2);
        intent.putExtra("extra_url_to_load", url);
        intent.putExtra("extra_wether_show_refresh_button", false);
        intent.putExtra("extra_wether_show_next_previous_button", false);
        intent.putExtra("extra_wether_show_web_title", true);

        HashMap<String, String> params = LoginHelper.uidParams(mContext);
        params.put("url", url);
        StatisticsManager.getInstance().trackEvent(mContext, 1, "openPPTipsSubpageView", params);

        this.getActivity().startActivity(intent);
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }

    private void onDisagree() {
        // The platform is told to hide before any flag is stored, and this happens for every
        // source value.
        CorePlatform.getInstance().notifyHide();
        // Only source 1 stores the refusal. Other sources just hide and finish.
        if (termsSource == 1) {
            ConfigManager.getInstance().setTermsAgreed(mContext, false);
        }
        finishActivity();
    }

    private void onAgree() {
        CorePlatform.getInstance().notifyShow();
        // Source 0 fires the request and clears the session. Source 1 stores the agreement flag.
        // Any other value only notifies and finishes.
        if (termsSource == 0) {
            // The request runs asynchronously. The session is cleared and the activity finished
            // without waiting for its result.
            new SaveAgreementTask(mContext).execute(new Integer[0]);
            CorePlatform.getInstance().setSessionInfo((SessionInfo) null);
        } else if (termsSource == 1) {
            ConfigManager.getInstance().setTermsAgreed(mContext, true);
        }

        finishActivity();
    }

    /**
     * Returns null if the asset cannot be opened or read.
     */
    private String readAssetFile(String name) {
        String returnString = null;
        InputStream is = null;
        try {
            is = mContext.getAssets().open(name);
            // The whole asset is taken in one read into a buffer sized by available(), then
            // decoded as UTF-8.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            returnString = EncodingUtil.decode(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return returnString;
    }

    /**
     * content is a format string whose placeholder receives the plain text of param, with HTML
     * tags removed.
     */
    public String buildContent(String content, String param) {
        // For example, a param of "<b>Terms</b>" becomes "Terms", and entities such as &amp;
        // become their characters. A null param fills the placeholder with an empty string.
        String serviceTerms = param == null ? "" : Html.fromHtml(param).toString();
        // The template's placeholder is filled with String.format, so any literal percent sign in
        // the asset must be written as %% or formatting throws.
        String result = String.format(content, serviceTerms);
        result = encodeLinks(result);
        return result;
    }

    private String encodeLinks(String result) {
        // Null or empty input yields "", so loadHtml then loads a blank page instead of skipping
        // the load.
        if (TextUtils.isEmpty(result)) {
            return "";
        }
        try {
            String pattern = "=http://";
            result = result.replaceAll(pattern, URLEncoder.encode(pattern, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    private class SaveAgreementTask extends BaseResponseTask {

        private Context context;

        public SaveAgreementTask(Context context) {
            // No progress message is passed, so this request runs without the text the other tasks
            // show.
            super(context, null, false);
            this.context = context;
        }

        @Override
        protected ApiResult runInBackground(Object... params) {
            return new ApiClient(context).getConfigInfo();
        }

        @Override
        protected void onSucceed(ApiResult apiResult) {
            super.onSucceed(apiResult);
        }
    }

    private class TermsWebViewClient extends BaseWebViewClient {

        protected TermsWebViewClient() {
            super(TermsFragment.this.mContext);
        }

        /**
         * Always returns true, so the WebView never navigates by itself. Contract and privacy
         * links open in a separate screen; other links are dropped.
         */
        @Override
        public boolean urlIntercept(WebView wv, String url) {
            LogUtil2.info("UserTermsFragment", "url:" + url);
            // contains matches anywhere in the URL, including its query, so a link whose query
            // names contract.html also opens the subpage.
            if (url.contains("contract.html")) {
                LogUtil2.info("UserTermsFragment", "?contract:" + url);
                openSubpage(url);
            } else if (url.contains("privacy.html")) {
                LogUtil2.info("UserTermsFragment", "?privacy:" + url);
                openSubpage(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Pass the page's disagreeAlert meta content to java_obj.showDescription
            view.loadUrl("javascript:window.java_obj.showDescription(document.querySelector('meta[name=\"disagreeAlert\"]').getAttribute('content'));");
        }

    }

}
