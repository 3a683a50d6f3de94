/*
 * Logs a number in on this device and on another one, then opens the account centre through the
 * channel function and works through its rows. It checks the masked number, the nickname and the
 * uid, and that the uid can be copied to the clipboard. It then forces the second of two devices
 * offline and checks the real-name form, the help intent's URL extra and the two kept messages.
 * Last, switching account clears the current account and shows the closing dialog.
 */
package com.evdavan.sdk.ui.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.brimemex.unrulyheroesdemo.UnityPlayerActivity;
import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.bean.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import testsupport.Device;
import testsupport.Login;
import testsupport.OtherDevice;
import testsupport.Screens;

/** The account centre, opened through the channel's function as the game opens it after a login. */
@RunWith(RobolectricTestRunner.class)
public class PersonHomeFragmentTest {

    @Test
    public void accountCentreShowsTheAccountAndRunsEachRow() {
        Device.setUp();
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Account account = Login.phone(game, "13800000011");
        // The second login makes the device count 2. Forcing that device offline later adds the
        // newer of the two messages.
        OtherDevice.login("13800000011");
        OneSDKManagerAPI.INSTANCE.getOneSDKAPIAdvanced().onesdkCommonCallFunction("evdavan_startAccountHome", null);
        Activity home = Screens.next();
        // the server keeps the account's welcome message: the float shows news
        assertTrue(CorePlatform.getInstance().isFloatEnabled(game));
        String uid = String.valueOf(account.getUserId());
        assertEquals("138****0011", Screens.text(home, "lib_account"));
        assertEquals(account.getNick(), Screens.text(home, "lib_account_nick"));
        assertEquals(uid, Screens.text(home, "lib_account_uid"));

        Screens.tap(home, "lib_account_uid_copy");
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(uid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Screens.tap(home, "lib_rl_device_manager");
        assertEquals("当前账号在线设备：2台", Screens.text(home, "lib_login_device_account_textview"));
        ListView devices = Screens.view(home, "lib_login_device_manage_list_view");
        shadowOf(devices).populateItems();
        // Row 1 is the device forced offline through its own button.
        View otherDevice = devices.getChildAt(1);
        otherDevice.findViewById(home.getResources().getIdentifier("lib_force_device_to_off_line", "id", home.getPackageName())).performClick();
        // The toast is read only after Screens.quiet returns.
        Screens.quiet();
        assertEquals("设备已下线", ShadowToast.getTextOfLatestToast());
        // Goes back to the centre's home so the next row can be tapped.
        Screens.back(home);

        Screens.tap(home, "lib_rl_real_name");
        assertEquals("提交", Screens.text(home, "lib_real_name_authenticate_confirm_button"));
        Screens.back(home);

        Screens.tap(home, "lib_rl_user_help");
        // Only the extra_url_to_load extra of the intent that the help row starts is checked.
        assertEquals("https://static.example/www/protocolList.html", Screens.started().getStringExtra("extra_url_to_load"));

        // the messages kept for the account, newest first: the other device's going offline, then the welcome
        Screens.tap(home, "lib_rl_my_message");
        Activity messages = Screens.next();
        assertEquals("我的消息", Screens.text(messages, "lib_middle"));
        ListView rows = Screens.view(messages, "lib_list_view");
        assertEquals(2, rows.getCount());
        // Each row is a map, and its text entry holds the message; row 1 is the welcome.
        assertEquals("欢迎来到游戏，祝您游戏愉快！", ((Map<?, ?>) rows.getItemAtPosition(1)).get("text"));

        // Switching account logs out, so the current account is null and the closing dialog from
        // LogoutTest follows.
        Screens.tap(home, "lib_change_account");
        assertNull(EvdavanPlatform.getInstance().getCurrentAccount(game));
        assertEquals("您已退出账号\n请再次登录以访问游戏, 游戏即将关闭", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
