/*
 * Keeps the current account and the saved account list in step, and passes change and refresh
 * events to registered listeners. setCurrentAccount flags an account as current, hands it to
 * CorePlatform and saves it through AccountDbManager. clearAccountToken and deleteAccount write to
 * the same store. The two listener lists belong to one shared instance, so every caller sees the
 * same subscribers, called in registration order. validateNickname is a static check that shows a
 * toast on failure and touches no state.
 */
package com.evdavan.sdk.manager;

import android.content.Context;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.common.LoginHelper;
import com.evdavan.sdk.db.AccountDbManager;
import com.evdavan.sdk.util.ResourceUtil;
import com.evdavan.sdk.util.ToastUtil;
import com.evdavan.sdk.util.ValidatorUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class AccountManager {

	private static final AccountManager instance = new AccountManager();

	private List<AccountListener> accountListeners = new ArrayList<AccountListener>();
	private List<RefreshListener> refreshListeners = new ArrayList<RefreshListener>();

	private AccountManager() {

	}

	public static AccountManager getInstance() {
		return instance;
	}

	/**
	 * The flag is set before both the in-memory write and the database write, so each copy records
	 * the account as current.
	 */
	public void setCurrentAccount(Context context, Account account) {
		account.setIsCurrentLoginAccount((short) 1);
		CorePlatform.getInstance().setCurrentAccount(account);
		AccountDbManager.getInstance(context).saveAccount(account);
	}

	public void clearAccountToken(Context context, Account account) {
		if (account != null) {
			account.setToken("");
			Account currentAccount = CorePlatform.getInstance().getCurrentAccount(context);
			// User ids are compared, not objects, so a separate Account instance for the current
			// user still replaces the in-memory copy with the blanked token. A null current
			// account skips this step.
			if (currentAccount != null && account.getUserId() == currentAccount.getUserId()) {
				CorePlatform.getInstance().setCurrentAccount(account);
			}
			AccountDbManager.getInstance(context).clearToken(account);
		}
	}

	public void deleteAccount(Context context, long userId) {
		AccountDbManager dbMgr = AccountDbManager.getInstance(context);
		dbMgr.deleteAccount(userId);
	}

	public Account loadLastAccount(Context context) {
		AccountDbManager accountDb = AccountDbManager.getInstance(context);
		return accountDb.getLastLoginAccount();
	}

	public void addAccountListener(AccountListener listener) {
		if (listener != null && !accountListeners.contains(listener)) {
			accountListeners.add(listener);
		}
	}

	public void removeAccountListener(AccountListener listener) {
		if (listener != null && accountListeners.contains(listener)) {
			accountListeners.remove(listener);
		}
	}

	public void notifyAccountChanged(Account currentAccount) {
		// Listeners must not add or remove themselves while this loop runs, because the ArrayList
		// iterator would throw ConcurrentModificationException; the same holds for notifyRefresh.
		for (AccountListener listener : accountListeners) {
			listener.onAccountChanged(currentAccount);
		}
	}

	public void addRefreshListener(RefreshListener listener) {
		if (listener != null && !refreshListeners.contains(listener)) {
			refreshListeners.add(listener);
		}
	}

	public void removeRefreshListener(RefreshListener listener) {
		if (listener != null && refreshListeners.contains(listener)) {
			refreshListeners.remove(listener);
		}
	}

	public void notifyRefresh() {
		for (RefreshListener listener : refreshListeners) {
			listener.onRefresh();
		}
	}

	public static boolean validateNickname(Context context, String nickname, String origiNickName) {
		boolean flag = false;
		if (ValidatorUtil.isEmptyOrNull(nickname)) {
			ToastUtil.show(context, ResourceUtil.getString3(context, "lib_tips_nickname_not_empty"));
		} else if (nickname.equals(origiNickName)) {
			ToastUtil.show(context, ResourceUtil.getString3(context, "lib_tips_nickname_duplicate"));
		} else {
			try {
				// Length is counted in GBK bytes and must be 4 to 16 inclusive. Two Chinese
				// characters take 4 bytes and pass, while "abc" takes 3 and is rejected. If GBK is
				// unavailable, the check is skipped and the name is accepted.
				if (nickname.getBytes("GBK").length < 4 || nickname.getBytes("GBK").length > 16) {
					ToastUtil.show(context, LoginHelper.getString2(context, "lib_modify_nick_error"));
					return flag;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			flag = true;
		}
		return flag;

	}

	public interface RefreshListener {
		void onRefresh();
	}

	public interface AccountListener {
		void onAccountChanged(Account currentAccount);

	}

}
