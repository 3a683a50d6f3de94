/*
 * Hosts the login-flow fragments. The static starters build intents that carry the fragment class,
 * a platform code and per-screen extras. onInitData reads these back, copies the extras the chosen
 * fragment needs into mFragmentBundle, and plays a slide-up animation for any non-zero platform.
 * onInitViews shows the fragment, and finishSelf plays the matching slide-down. Most starters
 * first finish every activity in ActivityStack and launch with NEW_TASK, which lets them start
 * from a non-Activity context; startLoginFragment uses SINGLE_TOP instead.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.ui.ActivityStack;
import com.evdavan.sdk.ui.BaseActivity;

public class ActivityLogin extends BaseActivity implements LoginManager.Condition {

    /**
     * Used when the intent has no "platform" extra; being non-zero, it still triggers the enter
     * animation.
     */
    private short defaultPlatform = -1;
    private short platform;
    private boolean isHideLastView;
    private Bundle bundle;

    private boolean isNormalLogin = true;

    @Override
    protected void onInitData(Intent intent) {
        mFragmentClazz = (Class<? extends Fragment>) intent.getSerializableExtra("fragmentClazz");
        platform = intent.getShortExtra("platform", defaultPlatform);
        // The intent extra is read first, and a "KEY_BUNDLE" bundle, when present, overrides it.
        isNormalLogin = intent.getBooleanExtra("is_normal_login", true);

        bundle = intent.getBundleExtra("KEY_BUNDLE");
        if (bundle != null) {
            isNormalLogin = bundle.getBoolean("is_normal_login", true);
            isHideLastView = bundle.getBoolean("is_hide_last_view", true);
        }
        Log.e("TAG", "ActivityLogin mIsNormalLogin: " + isNormalLogin);

        // Runs after the bundle is read, because the SetPasswordFragment case reuses that bundle.
        putFragmentArgs(intent);
        playEnterAnimation(platform);
    }

    private void putFragmentArgs(Intent intent) {
        // Which extras are copied depends only on the fragment class; a class matched by none of
        // these tests gets no extras added.
        if (ThirdLoginFragment.class.equals(mFragmentClazz) || LocalLoginFragment.class.equals(mFragmentClazz)) {
            mFragmentBundle.putShort("platform", platform);
            mFragmentBundle.putString("account", intent.getStringExtra("account"));
            mFragmentBundle.putString("action_type", intent.getStringExtra("action_type"));
            mFragmentBundle.putBoolean("extra_is_full_screen", intent.getBooleanExtra("extra_is_full_screen", false));
        }

        if (TermsFragment.class.equals(mFragmentClazz)) {
            mFragmentBundle.putString("sevice_terms_url", intent.getStringExtra("sevice_terms_url"));
            mFragmentBundle.putString("sevice_terms_disagree_url", intent.getStringExtra("sevice_terms_disagree_url"));
            // Defaults to 0 when absent; startWithDefaultTerms sends 1 and startWithTerms sends 0.
            mFragmentBundle.putInt("user_terms_source", intent.getIntExtra("user_terms_source", 0));
        }

        if (EmailLoginFragment.class.equals(mFragmentClazz)) {
            mFragmentBundle.putString("account", intent.getStringExtra("account"));
            mFragmentBundle.putBoolean("extra_is_full_screen", intent.getBooleanExtra("extra_is_full_screen", false));
        }
        if (SetPasswordFragment.class.equals(mFragmentClazz)) {
            if (bundle != null) {
                // Replaces the whole fragment bundle with the caller's; none of the earlier blocks
                // match this class, so nothing copied above is lost.
                mFragmentBundle = bundle;
            }
        }
    }

    @Override
    protected void onInitViews() {
        switchFragment(mFragmentClazz, mFragmentBundle);
    }

    /**
     * Adds no launch flags; callers set those themselves.
     */
    public static Intent createIntent(Context context, Class<? extends Fragment> clazz, short platform) {
        Intent intent = new Intent(context, ActivityLogin.class);
        intent.putExtra("fragmentClazz", clazz);
        intent.putExtra("platform", platform);
        return intent;
    }

    public static void startWithAccount(Context context, Class<? extends Fragment> clazz, short platform, String account, boolean isNormalLogin) {
        Intent intent = createIntent(context, clazz, platform);
        intent.putExtra("account", account);
        intent.putExtra("is_normal_login", isNormalLogin);
        context.startActivity(intent);
    }

    public static void startWithPlatform(Context context, Class<? extends Fragment> clazz, short platform, boolean isNormalLogin) {
        Intent intent = createIntent(context, clazz, platform);
        intent.putExtra("is_normal_login", isNormalLogin);
        context.startActivity(intent);
    }

    public void playEnterAnimation(Short platform) {
        // Example: startFragmentFullScreen passes 3 and the screen slides up, the windowed
        // starters pass 0 and it does not, and a missing extra gives -1, so the screen slides.
        if (platform != 0) {
            int in = getResId("lib_slide_up_in", "anim");
            checkOverridePendingTransition(in, 0);
        }
    }

    public void playExitAnimation(Short platform) {
        // Same platform rule as the enter animation, but with the slide-down resource.
        if (platform != 0) {
            int in = getResId("lib_slide_down_out", "anim");
            checkOverridePendingTransition(in, 0);
        }
    }

    public static void startFragment(Context context, Class<? extends Fragment> clazz) {
        startFragmentFullScreen(context, clazz, false);
    }

    /**
     * 指定是否全屏显示loginFragment
     *
     * @param context      context
     * @param clazz        clazz
     * @param isFullScreen true 全屏 false，半屏
     */
    public static void startFragmentFullScreen(Context context, Class<? extends Fragment> clazz, boolean isFullScreen) {
        // Closes every tracked activity before opening this one.
        ActivityStack.getInstance().finishAll();
        Intent intent = createIntent(context, clazz, (short) 3);
        intent.putExtra("extra_is_full_screen", isFullScreen);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startWithDefaultTerms(Context context, Class<? extends Fragment> clazz) {
        ActivityStack.getInstance().finishAll();
        Intent intent = new Intent(context, ActivityLogin.class);
        intent.putExtra("fragmentClazz", clazz);
        // HTML-escaped markup sent as text under the terms URL key, together with source 1.
        String defaultContractText = "&lt;body&gt;\n" +
                "&lt;!-- 温馨提示1-0 --&gt;\n" +
                "&lt;p&gt;欢迎您使用示例游戏的服务！我们将按照 &lt;a href=&quot;https://terms.example/www/contract.html&quot; target=&quot;_blank&quot; t=&quot;示例游戏用户协议&quot;&gt;《示例游戏用户协议》&lt;/a&gt;向您提供服务，并按照&lt;a href=&quot;https://terms.example/www/privacy.html&quot; target=&quot;_blank&quot; t=&quot;示例游戏隐私政策&quot;&gt;《示例游戏隐私政策》&lt;/a&gt;收集和处理您的个人信息。&lt;/p&gt;\n" +
                "&lt;p&gt;&lt;b&gt;&lt;u&gt;请您仔细阅读并充分理解上述协议，尤其以粗体字进行标注的条款。&lt;/u&gt;&lt;/b&gt;&lt;/p&gt;\n" +
                "&lt;p&gt;&lt;b&gt;点击“同意”表示您已理解并接受：&lt;/b&gt;&lt;/p&gt;\n" +
                "&lt;p&gt;&lt;a href=&quot;https://terms.example/www/contract.html&quot; target=&quot;_blank&quot; t=&quot;示例游戏用户协议&quot;&gt;《示例游戏用户协议》&lt;/a&gt;\n" +
                "&lt;a href=&quot;https://terms.example/www/privacy.html&quot; target=&quot;_blank&quot; t=&quot;示例游戏隐私政策&quot;&gt;《示例游戏隐私政策》&lt;/a&gt;&lt;/p&gt;\n" +
                "&lt;/body&gt;";

        // Escaped markup for the disagree screen.
        String defaultContractDisagree = "&lt;body&gt;\n" +
                "\n" +
                "&lt;!-- 温馨提示1-0 --&gt;\n" +
                "&lt;p&gt;收集个人信息为我们向您提供服务所必需哦。我们仅会将您的个人信息用于为您提供服务，且已采用符合业界标准的安全防护措施保护这些信息。&lt;/p&gt;\n" +
                "&lt;/body&gt;";

        intent.putExtra("sevice_terms_url", defaultContractText);
        intent.putExtra("sevice_terms_disagree_url", defaultContractDisagree);
        intent.putExtra("user_terms_source", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startWithTerms(Context context, Class<? extends Fragment> clazz, String serviceTermsUrl, String serviceTermsDisagreeUrl) {
        ActivityStack.getInstance().finishAll();
        Intent intent = new Intent(context, ActivityLogin.class);
        intent.putExtra("fragmentClazz", clazz);
        intent.putExtra("sevice_terms_url", serviceTermsUrl);
        intent.putExtra("sevice_terms_disagree_url", serviceTermsDisagreeUrl);
        intent.putExtra("user_terms_source", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startFragmentWindowed(Context context, Class<? extends Fragment> clazz) {
        // Platform 0 means no slide animation, and the fragment is not shown full screen.
        startFragmentWithPlatformZero(context, clazz, false);
    }

    /**
     * 指定是否是全屏的startFragment
     *
     * @param context      context
     * @param clazz        clazz
     * @param isFullScreen true 全屏显示 false 半屏显示
     */
    public static void startFragmentWithPlatformZero(Context context, Class<? extends Fragment> clazz, boolean isFullScreen) {
        ActivityStack.getInstance().finishAll();
        Intent intent = createIntent(context, clazz, (short) 0);
        intent.putExtra("extra_is_full_screen", isFullScreen);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void finishSelf() {
        super.finishSelf();
        // Runs after the base finish so the exit transition applies to this close.
        playExitAnimation(platform);
    }

    @Override
    public boolean isSatisfied() {
        return isNormalLogin;
    }

    /**
     * Opens SetPasswordFragment with its own bundle; because the "platform" extra is absent, the
     * default of -1 applies and the slide-up plays. Unlike the other starters, it does not clear
     * ActivityStack.
     */
    public static void startLoginFragment(Context context, String account, boolean isNormalLogin, boolean isFullScreen) {
        if (context == null)
            throw new IllegalArgumentException("context can't be null!");
        Intent intent = new Intent(context, ActivityLogin.class);
        intent.putExtra("fragmentClazz", SetPasswordFragment.class);
        Bundle bundle = new Bundle();
        // Keeps the previous screen visible.
        bundle.putBoolean("is_hide_last_view", false);
        bundle.putBoolean("is_normal_login", isNormalLogin);
        bundle.putString("account", account);
        bundle.putInt("extra_fragment_type", 0);

        //登录方式
        bundle.putString(LoginHelper.loginWay, LoginHelper.user);
        bundle.putBoolean("extra_is_full_screen", isFullScreen);
        intent.putExtra("KEY_BUNDLE", bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

}
