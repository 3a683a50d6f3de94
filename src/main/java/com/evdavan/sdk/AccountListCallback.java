/*
 * Handles a successful AccountList request by passing non-null data to TipsQueueManager.refresh
 * with the context field, which whoever creates the callback must set first; null data is ignored.
 */
package com.evdavan.sdk;

import android.content.Context;

import com.evdavan.sdk.api.RequestManager;
import com.evdavan.sdk.bean.AccountList;
import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.floatwindow.tips.TipsQueueManager;

class AccountListCallback extends RequestManager.SimpleCallback<AccountList> {
	Context context;

	@Override
	public void onSuccess(ApiResult<AccountList> result) {
		super.onSuccess(result);
		AccountList accountList = result.getData();
		if (accountList != null) {
			TipsQueueManager.getInstance().refresh(context, accountList);
		}
	}
}
