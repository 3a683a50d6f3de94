/*
 * Fragment that shows a web page in a WebView, configured by its arguments: the title, the URL,
 * full-screen layout, which control buttons appear, and a type number that selects analytics
 * events. onInitData reads the arguments; onInitViewDataAndAction wires the WebView clients and
 * loads the URL; back handling walks the page history first. Web file inputs are served by an
 * image picker: the chrome client stores the WebView's callback, the picker starts with request
 * code 11, and onActivityResult hands the chosen URIs back and clears the callback. A system
 * download helper can queue a file over Wi-Fi and opens it through a receiver once it completes.
 */
package com.evdavan.sdk.ui.game;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evdavan.pay.util.StatisticsManager;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.ui.BaseWebViewCertainFragment;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.NetworkManager;

import java.util.HashMap;

public class GameSupportWebviewFragment extends BaseWebViewCertainFragment {
	private static final String TAG = "GameSupportWebviewFragment";
    private String mTitleMessage;
    /**
     * Read from the arguments; for type 2 it is also attached to the error and retry analytics.
     */
    String mUrl;
    /**
     * Type 1 logs a view event when the page opens, and type 2 logs page errors and retries with
     * the URL; 0 is the default.
     */
    int mWebviewType;

    /**
     * These defaults hold only without arguments. getBoolean without a default yields false for a
     * missing key, so arguments that lack these keys hide both button groups.
     */
    private boolean mIsShowRefreshButton = true;
    private boolean mIsShowNextPreviousButton = true;
    private boolean mIsShowWebTitle = false;
    private boolean mIsFullScreen;
    
    @Override
    protected void onInitData() {
    	super.onInitData();
    	// Without arguments the fragment leaves at once through goBack, but the size below is
    	// still applied.
    	if(getArguments()!=null){
            mTitleMessage = getArguments().getString("extra_webview_title");
            mUrl = getArguments().getString("extra_url_to_load");
            mIsShowRefreshButton = getArguments().getBoolean("extra_wether_show_refresh_button");
            mIsShowNextPreviousButton = getArguments().getBoolean("extra_wether_show_next_previous_button");
            mIsFullScreen = getArguments().getBoolean("extra_is_full_screen", false);
            mIsShowWebTitle = getArguments().getBoolean("extra_wether_show_web_title", false);
            mWebviewType = getArguments().getInt("extra_webview_type", 0);
        } else{
            goBack();
        }
        // Passes 2 for full screen and 0 otherwise through to the base fragment.
        if(mIsFullScreen){
            setFragmentSize(2);
        } else {
            setFragmentSize(0);
        }
    }

    @Override
    protected void onInitTitle(boolean create) {
        // Always passes true to the base title setup, whatever create is.
        super.onInitTitle(true);
        // When the web title is wanted the static title is skipped, and onReceivedTitle fills it
        // in as pages load.
        if(!mIsShowWebTitle){
            mTitleLayout.setTitle(mTitleMessage);
        }
    }
    
    @Override
    protected void onInitViewDataAndAction() {
        if(mWebviewType==1){
            StatisticsManager.getInstance().trackEvent(mContext, 1, "openSetPolicyView", LoginHelper.uidParams(mContext));
        }
    	// Full screen swaps the title bar for the control bar; the normal layout shows only the
    	// title bar.
    	if(mIsFullScreen){
            mTitleLayout.setVisibility(View.GONE);
            mControlLayout.setVisibility(View.VISIBLE);
        } else {
            mTitleLayout.setVisibility(View.VISIBLE);
            mControlLayout.setVisibility(View.GONE);
        }

        // JavaScript is enabled for every page this fragment loads.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new MyBaseWebViewClient(){
            @Override
            public boolean urlIntercept(WebView view, String url) {
                // Returning false lets every URL load inside the WebView.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page start hides the error view, so a successful retry clears an earlier
                // error.
                mNetErrorLayout.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }
            @Override
            protected void onErrorException() {
                mNetErrorLayout.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                if(mWebviewType==2){
                    HashMap<String, String> params = LoginHelper.uidParams(mContext);
                    params.put("url", mUrl);
                    StatisticsManager.getInstance().trackEvent(mContext, 1, "openPPTipsSubpageError", params);
                }
            }

        });

        // Downloads are not handled in the WebView: the URL goes to whatever app can view it, and
        // if there is none only a debug line is logged.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtil2.debug(TAG, "no activity to view download: " + url);
                }
            }
        });

        mWebView.setWebChromeClient(new ChooseFileWebChromeClient());
        // Button hiding runs after the clients are set and before loading, so the controls are
        // settled when the page appears.
        if(!mIsShowRefreshButton){
            mControlLayout.setRefreshButtonGone();
        }

        if(!mIsShowNextPreviousButton){
            mControlLayout.setNextPreviousButtonGone();
        }
    	mWebView.loadUrl(mUrl);


    }

    @Override
    protected void onErrorRetry() {
        // The type 2 retry event is logged before the reload.
        if(mWebviewType==2){
            HashMap<String, String> params = LoginHelper.uidParams(mContext);
            params.put("url", mUrl);
            StatisticsManager.getInstance().trackEvent(mContext, 1, "clickPPTipsSubpageRetryButton", params);
        }
        mNetErrorLayout.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.reload();

        // The reload runs asynchronously, so visibility is decided now from network availability:
        // when offline, the error view comes back at once.
        if(!NetworkManager.getInstance(mContext).isNetworkAvailable()){
            mNetErrorLayout.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        }else{
            mNetErrorLayout.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Queues url with the system DownloadManager into the public Downloads folder, under a name
     * guessed from the headers and MIME type. It then registers a receiver that opens the file
     * when the download completes.
     */
    private void downloadBySystem(String url, String contentDisposition, String mimeType) {
        // 指定下载地址
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // 允许媒体扫描，根据下载的文件类型被加入相册、音乐等媒体库
        request.allowScanningByMediaScanner();
        // 设置通知的显示类型，下载进行时和完成后显示通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // 不允许在计费流量下下载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            request.setAllowedOverMetered(false);

        }
        // 该记录在下载管理界面不可见
        request.setVisibleInDownloadsUi(false);
        // 允许漫游时下载
        request.setAllowedOverRoaming(true);
        // 允许下载的网路类型
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        // guessFileName takes the name from Content-Disposition or the URL, using the MIME type to
        // pick an extension.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        LogUtil2.debug("fileName:{}", fileName);

        // 设置下载文件保存的路径和文件名
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        String serviceString = Context.DOWNLOAD_SERVICE;
        DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(serviceString);

        long downloadId = downloadManager.enqueue(request);
        LogUtil2.debug("downloadId:{}", downloadId+"");

        DownloadCompleteReceiver myDownloadReceiver = new DownloadCompleteReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        // The filter matches every download-complete broadcast, not just downloadId; the receiver
        // reads the id from each broadcast.
        getContext().registerReceiver(myDownloadReceiver, intentFilter);
    }

    /**
     * Routes every file-chooser entry point of the WebView to one image picker. The three
     * openFileChooser overloads keep the single-URI callback, and onShowFileChooser keeps the
     * multi-URI one.
     */
    final class ChooseFileWebChromeClient extends MyBaseWebChromeClient {
       
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            universalOpenFileChooser();
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            LogUtil2.debug(TAG, "onReceivedTitle =" + title);
            if(mIsShowWebTitle){
                mTitleLayout.setTitle(title);
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            universalOpenFileChooser();
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            universalOpenFileChooser();
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            mUploadMessageAboveL = filePathCallback;
            universalOpenFileChooser();
            // Returning true tells the WebView that a result will be delivered through
            // filePathCallback.
            return true;
        }
    }

    /**
     * Pending single-URI callback, set while the picker is open and cleared after one value is
     * delivered.
     */
    private ValueCallback<Uri> mUploadMessage;

    /**
     * Pending multi-URI callback from onShowFileChooser; it takes precedence in onActivityResult.
     */
    private ValueCallback<Uri[]> mUploadMessageAboveL;

    private void universalOpenFileChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        // Request code 11 is the one that onActivityResult and onActivityResultAboveL match on.
        mActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"), 11);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page history and leaves the fragment only when there is
        // none.
        if(mWebView.canGoBack()){
            mWebView.goBack();
        }else{
            goBack();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            // Nothing is pending, for example a second result for 11 after delivery, so there is
            // nothing to answer.
            if (null == mUploadMessage && null == mUploadMessageAboveL) {
                return;
            }

            Uri result = null;
            // A cancelled or empty result leaves result null, which the WebView takes as no file
            // chosen.
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }

            if (mUploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                // Cleared so that the next file input gets a fresh callback.
                mUploadMessage = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != 11
                || mUploadMessageAboveL == null)
            return;

        Uri[] results = null;
        // Any result other than RESULT_OK, or a null intent, answers with null.
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // A single data URI, when present, replaces the clip list built above; for
                // example, one picked image gives an array of one.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }

        mUploadMessageAboveL.onReceiveValue(results);
        // Cleared after delivery so that the WebView can ask again.
        mUploadMessageAboveL = null;
    }

    private class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil2.debug("onReceive. intent:{}", intent != null ? intent.toUri(0) : null);
            if (intent != null && DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                // -1 is used when the broadcast carries no id.
                long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                LogUtil2.debug("downloadId:{}", downId+"");
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                String type = downloadManager.getMimeTypeForDownloadedFile(downId);
                LogUtil2.debug("getMimeTypeForDownloadedFile:{}", type);
                if(TextUtils.isEmpty(type)) {
                    type = "*/*";
                }
                Uri uri = downloadManager.getUriForDownloadedFile(downId);
                if (uri != null) {
                    // Grants read, write and persistable access to this app's own package before
                    // the viewer is opened.
                    context.grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    LogUtil2.debug("UriForDownloadedFile:{}", uri.toString());
                    Intent handlerIntent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK is needed because the receiver's context is not an activity.
                    handlerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    handlerIntent.setDataAndType(uri, type);
                    context.startActivity(handlerIntent);
                } else {
                    LogUtil2.debug("UriForDownloadedFile:{}", null);
                }
            }
        }
    }
}
