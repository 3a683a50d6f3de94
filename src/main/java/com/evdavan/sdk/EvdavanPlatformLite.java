/*
 * Hands game code one lazily created instance through which every lite login call is forwarded, by
 * a reflective proxy, to a single LiteLoginServiceImpl. Unlike EvdavanPlatform, this class is
 * itself the proxy's InvocationHandler. initProxy stores the target in mTarget and invoke reads
 * that field later, so the two steps share state on the instance. Each service method calls
 * getLoginCommon, then initProxy, then the same method on the proxy, which invoke passes on with
 * its arguments unchanged.
 */
package com.evdavan.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.CountryCode;
import com.evdavan.sdk.common.CaptchaType;
import com.evdavan.sdk.lite.EvdavanLoginActionLite;
import com.evdavan.sdk.lite.LiteLoginService;
import com.evdavan.sdk.lite.LiteLoginServiceImpl;
import com.evdavan.sdk.lite.OnLiteLoginStateListener;
import com.evdavan.sdk.lite.OnSendCaptchaStateListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * 精简版登录接口服务类
 *
 */
public class EvdavanPlatformLite implements Proguard, LiteLoginService, InvocationHandler {

    /**
     * volatile, so the double-checked creation in getInstance publishes a fully constructed object
     * to threads that read it without taking the lock.
     */
    private static volatile EvdavanPlatformLite mInstance;
    /**
     * Read by invoke at call time, not captured per proxy; it is overwritten just before each
     * proxy is built.
     */
    private Object mTarget;
    private EvdavanPlatformLite(){

    }

    public static EvdavanPlatformLite getInstance(){

        // The unlocked first check keeps later calls cheap. The second check inside the lock stops
        // two threads that both saw null from each creating an instance.
        if(mInstance == null){

            synchronized (EvdavanPlatformLite.class){
                if(mInstance == null){
                    mInstance = new EvdavanPlatformLite();
                }
            }
        }
        return mInstance;
    }


    /**
     * mTarget is shared, which is safe here because every call proxies the same
     * LiteLoginServiceImpl. Only interfaces declared directly on LiteLoginServiceImpl's own class are
     * proxied, and it must name LiteLoginService there for the casts below to succeed.
     */
    private Object initProxy(Object target) {
        mTarget = target;
        return Proxy.newProxyInstance(mTarget.getClass().getClassLoader(), mTarget.getClass().getInterfaces(), this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        // Method.invoke wraps any exception from the target in InvocationTargetException before it
        // leaves the proxy.
        return  method.invoke(mTarget, args);

    }


    private LiteLoginService mLoginAction;

    /**
     * Synchronized on the singleton, so concurrent first calls create LiteLoginServiceImpl only
     * once; later calls return the stored object.
     */
    private synchronized LiteLoginService getLoginCommon() {

        if(mLoginAction == null) {
            mLoginAction = new LiteLoginServiceImpl();
        }
        return mLoginAction;
    }

    //====================================================LiteLoginService Begin================================================================================

    @Override
    public List<CountryCode> getCountryCodeList(Context context) {
        return  ((LiteLoginService)initProxy(getLoginCommon())).getCountryCodeList(context);
    }

    @Override
    public void sendAuthCode(Context context, String countryCode, String input, CaptchaType captchaType, OnSendCaptchaStateListener listener) {
        ((LiteLoginService)initProxy(getLoginCommon())).sendAuthCode(context,countryCode,input,captchaType,listener);
    }

    @Override
    public void updateConfigs(Context context) {

        ((LiteLoginService)initProxy(getLoginCommon())).updateConfigs(context);
    }


    @Override
    public void login(Activity activity, EvdavanLoginActionLite loginAction) {
        ((LiteLoginService)initProxy(getLoginCommon())).login(activity,loginAction);
    }

    @Override
    public void setOnLoginStateListener(OnLiteLoginStateListener listener) {
        ((LiteLoginService)initProxy(getLoginCommon())).setOnLoginStateListener(listener);
    }

    @Override
    public List<Account> getAccountHistory(Context context) {
        return ((LiteLoginService)initProxy(getLoginCommon())).getAccountHistory(context);
    }

    @Override
    public boolean removeAccount(Context context, Account accountBean) {

        return ((LiteLoginService)initProxy(getLoginCommon())).removeAccount(context,accountBean);
    }

    @Override
    public Account getLastLoginAccount(Context context) {
        return ((LiteLoginService)initProxy(getLoginCommon())).getLastLoginAccount(context);
    }

    @Override
    public void updateNickName(Context context, String newNickname, boolean isShowLoading, EvdavanPlatform.OnAccountInfoUpdateListener listener) {
        ((LiteLoginService)initProxy(getLoginCommon())).updateNickName(context,newNickname,isShowLoading,listener);
    }


    @Override
    public void updateAvatarImg(Context context, String avatarPath, boolean isShowLoading, EvdavanPlatform.OnAccountInfoUpdateListener listener) {

        ((LiteLoginService)initProxy(getLoginCommon())).updateAvatarImg(context,avatarPath,isShowLoading,listener);
    }

    /**
     * Every result is passed on without looking at requestCode, so any filtering by request
     * happens in the implementation.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        ((LiteLoginService)initProxy(getLoginCommon())).onActivityResult(requestCode,resultCode,data);
    }

    //====================================================LiteLoginService End================================================================================



}
