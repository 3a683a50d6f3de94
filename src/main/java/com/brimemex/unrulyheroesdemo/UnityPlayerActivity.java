/*
 * Hosts the Unity player as this Android activity's whole content view and bridges it to two SDKs:
 * OneSDKManagerAPI for account init, login, logout and lifecycle forwarding, and FatigueManagerApi
 * for play checks, user terms and certification. Startup is ordered: onCreate builds the
 * UnityPlayer, runs OneSDKInit, and only when the SDK's own onCreate completes does FatigueSDKInit
 * run, since it reads the channel id from the initialised SDK. Unity scripts call the public
 * methods, and results go back through UnitySendMessage to the game objects "Game Mode Menu",
 * "Reconnect Button" and "SaveManager". The fields initDone, id and checkLogin are written in SDK
 * callbacks and read by later calls. Activity lifecycle, input and result callbacks are forwarded
 * to the Unity player, the SDKs or both.
 */
package com.brimemex.unrulyheroesdemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brimemex.fatigue.certify.open.IGetCertifyInfoCallback;
import com.brimemex.fatigue.certify.open.ISetCertifyIntentCallback;
import com.brimemex.fatigue.open.FatigueManageBaseInfo;
import com.brimemex.fatigue.open.FatigueManagerApi;
import com.brimemex.fatigue.open.IFatigueCheckCallback;
import com.brimemex.fatigue.open.IRoleCheckCallback;
import com.brimemex.onesdk.analytics.OneSDKAnalyticsAPI;
import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;
import com.brimemex.userterm.UserTermApi;
import com.brimemex.userterm.net.callback.IUserTermCallback;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.SynchronousQueue;

public class UnityPlayerActivity extends Activity
{
    /**
     * App id and key passed to onesdkInit in OneSDKInit.
     */
    private static final int ONESDK_APPID = 0;
    private static final String ONESDK_APPKEY = "YOUR_ONESDK_APP_KEY";
    /**
     * Set only in onInitSucceed; OneSDKLogin and OneSDKLogout do nothing while it is false, so
     * calls made before init succeeds are dropped silently.
     */
    private boolean initDone = false;
    /**
     * Refreshed by IsLoggedIn and sent to Unity as the string "true" or "false".
     */
    private boolean isLoggedIn = false;
    /**
     * User id from the latest onLoginSucceed; it stays empty until then, and IsLoggedIn forwards
     * it as is.
     */
    private String id = "";

    /**
     * Created with the activity; pollWebViewMessage reads from its queue.
     */
    private JSInterface mJSInterface = new JSInterface();

    protected UnityPlayer mUnityPlayer;

    private WebView mWebView;
    private ProgressBar mProgress;

    private int mLeftMargin;
    private int mTopMargin;
    private int mRightMargin;
    private int mBottomMargin;
    private boolean mInitialLoad;


    /**
     * Shows a dialog that cannot be cancelled, with the given reason as its message. Its only
     * button logs out of OneSDK, ends the fatigue role session, finishes the activity and exits
     * the process, so the app closes once the dialog is dismissed.
     */
    public void BannedReasonDialog(String Reason)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayerActivity.this);
        builder.setCancelable(false).setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "!!!! click !");

                        OneSDKLogout();
                        FatigueManagerApi.INSTANCE.afterRoleLogout();
                        finish();
                        System.exit(0);
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.setMessage(Reason);
        alertDialog.show();
    }


    // Fatigue SDKs, initialise
    public void FatigueSDKInit()
    {
        Log.d(TAG, "!!!! Fatigue Init start");

        // Read from OneSDK, so the SDK must already be initialised; onCreate ensures this by
        // calling this method from the SDK's onCreate completion callback.
        int channelId = OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetChannelId();
        Log.d(TAG, "!!!! channelId " + channelId);

        final IFatigueCheckCallback fatigueCallback = new IFatigueCheckCallback() {
            @Override
            public void continueGame(FatigueManageBaseInfo info) {
                Log.d(TAG, "!!!! Fatigue Init done");
            }

            @Override
            public void fobidGame(FatigueManageBaseInfo info) {
                Log.d(TAG, "!!!! Fatigue forbidGame on init");
                // Banned: show the reason and close the game
                BannedReasonDialog(info.getBannedReason());
            }
        };
        // The check result arrives later through fatigueCallback: continueGame only logs, while
        // fobidGame shows BannedReasonDialog, which closes the game.
        FatigueManagerApi.INSTANCE.init(getApplicationContext(), "0", ORIGINALGODID, KOOLOVE_SECRET, channelId,
                fatigueCallback);
    }

    final static private String TAG = "ContentValues";
    final static private int ORIGINALGODID = 0;
    final static private String KOOLOVE_SECRET = "YOUR_FATIGUE_SECRET";
    /**
     * Makes the continueGame callback below call IsLoggedIn at most once per activity instance,
     * even if that callback fires again.
     */
    Boolean checkLogin = false;

    // Fatigue SDKs, call after login to OneSDKs
    public void FatigueSDKLogin()
    {
        Log.d(TAG, "!!!! Fatigue login");

        // Taken from OneSDK, so this method should run only after a OneSDK login has succeeded.
        String userId = OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetUserId();
        FatigueManagerApi.INSTANCE.afterRoleLogin(this, userId, 0, "role", new IRoleCheckCallback() {
            @Override
            public void continueGame() {
                FatigueManageBaseInfo fatigueManageBaseInfo = FatigueManagerApi.INSTANCE.getFatigueManageBaseInfo();
                Log.d(TAG, "!!!! fatigue login callback success");

                // Sent before the base info is checked, so Unity receives it even in the branch
                // that then shuts the app down.
                com.unity3d.player.UnityPlayer.UnitySendMessage("Reconnect Button", "FatigueSDKLoggedIn", "");
                // A null base info is treated as fatal: OneSDK logout, fatigue logout and process
                // exit follow. Otherwise the first success triggers IsLoggedIn.
                if (fatigueManageBaseInfo != null)
                {
                    if (!checkLogin) {
                        checkLogin = true;
                        IsLoggedIn();
                    }
                }
                else
                {
                    Log.d(TAG, "!!!! killing app cuz no fatigue base info");
                    OneSDKLogout();
                    FatigueManagerApi.INSTANCE.afterRoleLogout();
                    finish();
                    System.exit(0);
                }
            }

            @Override
            public void fobidGame() {
                FatigueManageBaseInfo fatigueManageBaseInfo = FatigueManagerApi.INSTANCE.getFatigueManageBaseInfo();
                Log.d(TAG, "!!!! Fatigue forbidGame login");
                // The dialog is shown and the role session ends at once, without waiting for the
                // click; the dialog's button then calls afterRoleLogout again before exiting.
                BannedReasonDialog(fatigueManageBaseInfo.getBannedReason());

                FatigueManagerApi.INSTANCE.afterRoleLogout();
            }

        });

    }

    // Fatigue SDKs, call this function on normal game logout
    public void FatigueSDKLogout()
    {
        FatigueManagerApi.INSTANCE.afterRoleLogout();
        Log.d(TAG, "!!!! Fatigue logout");
    }

    // Fatigue user agreement term
    public void FatigueSDKOpenUserTerm()
    {
        Log.d(TAG, "!!!! Fatigue openuserterm");

        // Unity is told only on agreement; disagree reopens the terms by calling this method
        // again, so the player cannot move on without agreeing.
        UserTermApi.INSTANCE.openUserTerm(this, new IUserTermCallback() {
            @Override
            public void agree() {
                Log.d(TAG, "!!!! Fatigue agreeuserterm");
                com.unity3d.player.UnityPlayer.UnitySendMessage("Game Mode Menu", "hasAgreedUserAgreement", "");
            }

            @Override
            public void disagree() {
                Log.d(TAG, "!!!! Fatigue disagree user term");
                FatigueSDKOpenUserTerm();
            }

        });
    }

    public void FatigueSDKOpenCompliance()
    {
        Log.d(TAG, "!!!! Fatigue opencompliance");
        UserTermApi.INSTANCE.openComplianceOnWebView(this);
    }

    public void FatigueSDKGetCertifyInfo(String certifyKey, int certifyType)
    {
        // The result is only logged; nothing goes back to Unity.
        IGetCertifyInfoCallback iGetCertifyInfoCallback = new IGetCertifyInfoCallback() {
            @Override
            public void getCertifyInfo(int status, String msg) {
                Log.d("getCertifyInfo", "getCertifyInfo status=" + status + " msg=" + msg);
            }
        };
        FatigueManagerApi.INSTANCE.getCertifyInfo(this, certifyKey, certifyType, iGetCertifyInfoCallback);
    }

    public void FatiguesSDKSetCertifyIntent(String certifyKey, int type, String intentValue)
    {
        // The result code is only logged; Unity gets no notice.
        ISetCertifyIntentCallback iSetCertifyIntentCallback = new ISetCertifyIntentCallback() {
            @Override
            public void setCertifyIntent(int code) {
                Log.d("setCertifyIntent","setCertifyIntent code=" + code);
            }
        };
        FatigueManagerApi.INSTANCE.setCertifyIntent(this, certifyKey, type, intentValue, iSetCertifyIntentCallback);
    }





    // Onesdks, initialise
    public void OneSDKInit()
    {
        Log.d(TAG, "!!!! OneSdkInit");
        // initOneSDKAPI must come before the getOneSDKAPI calls below, which all use the instance
        // it sets up.
        OneSDKManagerAPI.INSTANCE.initOneSDKAPI(this);
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkSetDebug(false);

        // Failure only leaves initDone false, which turns later OneSDKLogin and OneSDKLogout calls
        // into no-ops.
        IOneSDKAPICallback.IInitCallback iInitCallback = new IOneSDKAPICallback.IInitCallback() {
            @Override
            public void onInitSucceed() {
                initDone = true;
            }

            @Override
            public void onInitFailed(String message) {}
        };
        IOneSDKAPICallback.ILoginCallback iLoginCallback = new IOneSDKAPICallback.ILoginCallback() {
            @Override
            public void onLoginSucceed(String userId, String token) {
                Log.d(TAG, "!!!! onLoginSucceed");
                Log.d(TAG, "!!!! userId " + userId);
                // Kept for IsLoggedIn, which hands it to SaveManager; both menus are then told the
                // login succeeded.
                id = userId;
                Log.d(TAG, "!!!! token received");
                com.unity3d.player.UnityPlayer.UnitySendMessage("Game Mode Menu", "OneSDKHasLoggedIn", "");
                com.unity3d.player.UnityPlayer.UnitySendMessage("Reconnect Button", "OneSDKHasLoggedIn", "");
            }

            // Cancelled and failed logins send nothing to Unity, so the game keeps waiting for
            // OneSDKHasLoggedIn.
            @Override
            public void onLoginCancelled() {
            }

            @Override
            public void onLoginFailed(String message) {
            }
        };

        IOneSDKAPICallback.ILogoutCallback iLogoutCallback = new IOneSDKAPICallback.ILogoutCallback() {
            @Override
            public void onLogoutSucceed() {
                // Every successful logout, from OneSDKLogout or one the SDK starts itself, ends in
                // the closing dialog.
                LogoutKillGame();
            }
            @Override
            public void onLogoutFailed(String message) {}
        };

        // All three callbacks are registered in this one call; none of them fires before it.
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkInit(ONESDK_APPID, ONESDK_APPKEY, iInitCallback, iLoginCallback, iLogoutCallback);
    }

    /**
     * Dialog that cannot be cancelled, telling the user they have logged out and the game will
     * close. Its button ends the fatigue role session and exits; unlike BannedReasonDialog it does
     * not call OneSDKLogout, since it runs after a logout has already succeeded.
     */
    void LogoutKillGame()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayerActivity.this);
        builder.setCancelable(false).setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "!!!! click !");

                        FatigueManagerApi.INSTANCE.afterRoleLogout();
                        finish();
                        System.exit(0);
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.setMessage("您已退出账号\n请再次登录以访问游戏, 游戏即将关闭");
        alertDialog.show();
    }

    // call before login to check if already logged in
    public void IsLoggedIn()
    {
        // Asks OneSDK directly, so the value reflects the SDK's session even if onLoginSucceed did
        // not fire in this run.
        isLoggedIn = OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkIsHasLogin();
        // The returned channel id is discarded.
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetChannelId();
        // id is still empty if no login succeeded since the activity was created.
        com.unity3d.player.UnityPlayer.UnitySendMessage("SaveManager", "SetUserId", id);
        com.unity3d.player.UnityPlayer.UnitySendMessage("SaveManager", "SetIsLoggedIn", String.valueOf(isLoggedIn));
    }

    // login to onesdks
    public void OneSDKLogin()
    {
        // The login result arrives asynchronously through iLoginCallback registered in OneSDKInit.
        if (initDone)
            OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkLogin();
    }

    // logout from oneSDKs
    // check if user is logged in
    public void OneSDKLogout()
    {
        if (initDone)
        {
            // Logout is requested only when a session exists, so onLogoutSucceed, and with it the
            // closing dialog, follows only a real logout.
            if (OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkIsHasLogin())
            {
                OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkLogout();
            }
        }
    }

    public void ToastPopUp(String toastMessage)
    {
        Log.d(TAG, "!!!! toasting");
        // Uses the application context, so the toast does not hold a reference to this activity.
        Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT).show();
    }

    @Override protected void onCreate (Bundle savedInstanceState)
    {
        // Must come before super.onCreate and setContentView; Android rejects window features
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // The UnityPlayer becomes the whole content view and takes focus so key events reach it.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        // OneSDKInit runs before the SDK's onCreate is forwarded; FatigueSDKInit waits for that
        // forward to complete.
        OneSDKInit();

        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onCreate(savedInstanceState, new IOneSDKAPICallback.ICompleteCallback() {
                    @Override
                    public void onComplete() {
                        FatigueSDKInit();
                    }
        });
    }

    /**
     * SynchronousQueue has no capacity, so poll returns a message only if a JavaScript thread is
     * blocked in pushMessage at that moment, and null otherwise.
     */
    public String pollWebViewMessage()
    {
        return mJSInterface.mMessageQueue.poll();
    }

    private class JSInterface
    {
        /**
         * Each put waits until a matching poll takes the message; the queue never stores anything.
         */
        public SynchronousQueue<String> mMessageQueue;

        /**
         * Called from page JavaScript. put blocks the calling thread until pollWebViewMessage
         * takes the message; if interrupted, the message is logged and dropped.
         */
        @JavascriptInterface
        public void pushMessage(String message)
        {
            android.util.Log.d("WebView", message);
            try
            {
                mMessageQueue.put(message);
            }
            catch (InterruptedException e)
            {
                android.util.Log.d("WebView", "Queueing error - " + e.getMessage());
            }
        }

        JSInterface()
        {
            mMessageQueue = new SynchronousQueue<String>();
        }
    }

    @Override protected void onNewIntent(final Intent intent) {
        // Replaces the stored intent so later getIntent calls see this one before it is passed to
        // the SDK.
        setIntent(intent);
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onNewIntent(intent, new IOneSDKAPICallback.ICompleteCallback() {
                @Override
                public void onComplete() {
                }
        });
    }
    @Override protected void onDestroy ()
    {

        // The Unity player is destroyed first, then the SDK is told, and super.onDestroy runs
        // last.
        mUnityPlayer.destroy();
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onDestroy(new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
        super.onDestroy();
    }

    @Override protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onPause(new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
    }

    @Override protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
        // Sent on every resume, so the PhotoMode object resets device orientation each time the
        // app returns to the foreground.
        com.unity3d.player.UnityPlayer.UnitySendMessage("PhotoMode", "HardResetDeviceOrientation", "");
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onResume(new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
    }

    @Override protected void onStart()
    {
        super.onStart();
        mUnityPlayer.start();
        // The fatigue SDK gets onStart/onStop only; the other lifecycle calls go to OneSDK and
        // Unity.
        FatigueManagerApi.INSTANCE.onStart();
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onStart(new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
    }

    @Override protected void onStop() {
        super.onStop();
        mUnityPlayer.stop();
        FatigueManagerApi.INSTANCE.onStop();
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onStop(new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
    }

    @Override public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level is passed on; lower trim levels are ignored.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        {
            mUnityPlayer.lowMemory();
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onConfigurationChanged(newConfig, new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
            }
        });

    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override protected void onRestart() {
        // The SDK is notified before super.onRestart, the reverse of the other overrides, which
        // call super first.
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onRestart(new IOneSDKAPICallback.ICompleteCallback() {
                    @Override
                    public void onComplete() {
                    }
        });
        super.onRestart();
    }

    @Override public void onAttachedToWindow() {
        super.onAttachedToWindow();
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onAttachedToWindow(new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
    }

    @Override public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onDetachedFromWindow(new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onSaveInstanceState(outState, new IOneSDKAPICallback.ICompleteCallback() {
                    @Override
                    public void onComplete() {
                    }
        });
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onRestoreInstanceState(savedInstanceState, new IOneSDKAPICallback.ICompleteCallback() {
                    @Override
                    public void onComplete() {
                    }
        });
    }

    @Override protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onActivityResult(requestCode, resultCode, data, new IOneSDKAPICallback.ICompleteCallback() {
                    @Override
                    public void onComplete() {
                    }
        });
    }

    @Override public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onRequestPermissionsResult(requestCode, permissions, grantResults, new IOneSDKAPICallback.ICompleteCallback() {
                    @Override
                    public void onComplete() {
                    }
        });
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Multi-key events go straight to Unity; all others take the normal dispatch path, which
        // reaches onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Every key release is given to Unity, including Back, whose press is handled by OneSDK in
        // onKeyDown.
        return mUnityPlayer.injectEvent(event);
    }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result;
        // Back goes to OneSDK, which chooses who shows the exit prompt: onGameHasExitView means
        // the game must show its own confirm dialog, onChannelHasExitView means the channel
        // already asked, so the activity just finishes.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            result = OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onKeyDown(keyCode, event, new IOneSDKAPICallback.IExitCallback() {
                @Override
                public void onGameHasExitView() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayerActivity.this);

                    AlertDialog alertDialog = builder.create();
                    alertDialog.setMessage("退出游戏 ?");
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE , "退出",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.d(TAG, "BUTTON_POSITIVE onClick exit");
                                    // The SDK is released first, and finish runs only in its
                                    // completion callback.
                                    OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onRelease(new IOneSDKAPICallback.ICompleteCallback() {
                                        @Override
                                        public void onComplete() {
                                            finish();
                                        }
                                    });
                                }
                            });
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE , "取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel only closes the dialog; the game keeps running.
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }

                @Override
                public void onChannelHasExitView() {
                    finish();
                }
            });
        }
        else
        {
            result = mUnityPlayer.injectEvent(event);
        }
        return result;
    }

    @Override public boolean onTouchEvent(MotionEvent event)
    {
        // All touch input goes to Unity; none is handled by the activity.
        return mUnityPlayer.injectEvent(event);
    }

    /*API200*/ public boolean onGenericMotionEvent(MotionEvent event)
    {
        // Joystick and other generic motion events go to Unity as well.
        return mUnityPlayer.injectEvent(event);
    }

    // Log an event for a select role
    OneSDKUserInfo userInfo = new OneSDKUserInfo();

    /**
     * Fills the shared userInfo with the same fixed values on every call, whatever the current
     * player, overwriting any earlier values; both tracking methods call it before sending.
     */
    public void SetUserInfo()
    {
        Log.d(TAG, "!!!! set user info");
        userInfo.setRoleId("R0010");             // player id
        userInfo.setRoleName("SunWuKong");       // player's username
        userInfo.setLv("0");                     // level
        userInfo.setZoneId(0);                   // server id
        userInfo.setZoneName("非常英雄救世奇缘");   // server name
        userInfo.setPartyName("东土大唐");        // guild name
        userInfo.setBalance("100");              // can be currency
        userInfo.setVip("1");                    // viplevel
        userInfo.setRoleCreateTime("1000000000");     // timestamp of creation
        // Extended field with index 8, key "combatValue" and value "20".
        userInfo.setExtendedField(8,"combatValue","20"); // extended
    }

    public void TrackEventRoleCreate()
    {
        Log.d(TAG, "!!!! track event role create");
        SetUserInfo();

        // Fills userInfo just before sending, so the event carries the fixed values above.
        OneSDKAnalyticsAPI.getInstance().trackEventRoleCreate(userInfo, "192.168.1.1", "80");
    }

    public void TrackEventRoleLogin()
    {
        Log.d(TAG, "!!!! track event role login");
        SetUserInfo();

        // Same fixed userInfo and address as role creation, reported as a role login event.
        OneSDKAnalyticsAPI.getInstance().trackEventRoleLogin(userInfo, "192.168.1.1", "80");
    }
}
