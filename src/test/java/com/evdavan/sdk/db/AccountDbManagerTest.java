/*
 * Round-trips an account through AccountDbManager. Saving one marked current makes it readable as
 * current with its id, token and nick. Logging it out clears the current account while keeping it
 * as the last login and as the single stored entry.
 */
package com.evdavan.sdk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.evdavan.sdk.bean.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountDbManagerTest {

    @Test
    public void anAccountIsStoredAsCurrentAndAfterLogoutReadBackAsTheLastOne() {
        Context context = RuntimeEnvironment.getApplication();
        AccountDbManager db = AccountDbManager.getInstance(context);
        Account account = new Account();
        account.setUserId(1001L);
        account.setToken("tok");
        account.setNick("nick");
        account.setPlatform((short) 0);
        // A flag of 1 is what makes the saved account come back from getCurrentAccount.
        account.setIsCurrentLoginAccount((short) 1);

        db.saveAccount(account);
        Account current = db.getCurrentAccount();
        assertEquals(1001L, current.getUserId());
        assertEquals("tok", current.getToken());
        assertEquals("nick", current.getNick());

        db.setAccountLogout(current);
        assertNull(db.getCurrentAccount());
        assertEquals(1001L, db.getLastLoginAccount().getUserId());
        // Logout keeps the account's row: the list still holds exactly one account.
        assertEquals(1, db.getAccountList().size());
    }
}
