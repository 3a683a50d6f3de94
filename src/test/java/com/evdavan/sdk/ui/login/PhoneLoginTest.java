package com.evdavan.sdk.ui.login;

import static org.junit.Assert.assertEquals;

import com.brimemex.unrulyheroesdemo.UnityPlayerActivity;
import com.evdavan.sdk.bean.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Login;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
    @Test
    public void newNumberLogsInWithItsSmsCode() {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Account account = Login.phone(game, "13800000001");
        assertEquals("13800000001", account.getPhone());
    }
}
