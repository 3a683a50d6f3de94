/*
 * Shows the saved login accounts in a list, one row per Account. Rows are inflated once and then
 * reused, with their child views cached in a ViewHolder kept in the row tag. Each row shows either
 * an "add" area, when the account reports isCreateNew, or the account's name, last login time,
 * platform icon and a delete button. A delete click records a statistics event and hands the row's
 * account to the listener given to setOnDeleteListener. That listener must be set before any
 * delete click, because onClick calls it directly.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.pay.util.StatisticsManager;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.common.LoginHelper;

import java.util.List;

public class AccountListAdapter extends BaseAdapter {
	private Context context;
	private List<Account> accounts;
	private LayoutInflater inflater;
	private AccountDeleteListener deleteListener;

	public AccountListAdapter(Context context, List<Account> list) {
		super();

		this.context = context;
		accounts = list;
		inflater = LayoutInflater.from(this.context);
	}

	/**
	 * The list is stored by reference. notifyDataSetChanged makes the ListView query getCount and
	 * getView again for the new contents.
	 */
	public void setAccounts(List<Account> accounts) {
		this.accounts = accounts;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows. The ListView then never calls getItem or getView,
		// so the adapter can be built before any accounts are loaded.
		if (accounts == null || accounts.size() == 0) {
			return 0;
		} else {
			return accounts.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so an id names a different account after setAccounts
		// changes the order.
		return position;
	}

	static class ViewHolder {
		RelativeLayout itemArea;
		TextView nameView;
		TextView nicknameView;
		TextView loginTimeView;
		LinearLayout deleteView;
		ImageView platformTipView;
		LinearLayout addView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated and searched for its child views. A recycled row reuses the
		// holder stored in its tag at setTag below.
		if (convertView == null) {
			convertView = inflater.inflate(
					LoginHelper.getResourceId(context, "lib_item_myaccount", "layout"), null);
			holder = new ViewHolder();
			holder.itemArea = (RelativeLayout) convertView.findViewById(LoginHelper.getResourceId(
					this.context, "lib_account_item_area", "id"));
			holder.nameView = (TextView) convertView.findViewById(LoginHelper.getResourceId(this.context,
					"lib_name", "id"));
			holder.loginTimeView = (TextView) convertView.findViewById(LoginHelper.getResourceId(
					this.context, "lib_login_time", "id"));
			holder.nicknameView = (TextView) convertView.findViewById(LoginHelper.getResourceId(
					this.context, "lib_login_nickname", "id"));
			holder.deleteView = (LinearLayout) convertView.findViewById(LoginHelper.getResourceId(
					this.context, "lib_delete", "id"));
			holder.platformTipView = (ImageView) convertView.findViewById(LoginHelper.getResourceId(
					this.context, "lib_platform_tip", "id"));
			holder.addView = (LinearLayout) convertView.findViewById(LoginHelper.getResourceId(this.context,
					"lib_account_add", "id"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Account account = accounts.get(position);
		// Only an account that reports isCreateNew gets the add area. A null account takes the
		// else branch and is passed to the LoginHelper binders.
		if (account != null && account.isCreateNew()) {
			holder.itemArea.setVisibility(View.GONE);
			holder.addView.setVisibility(View.VISIBLE);
		} else {
			holder.itemArea.setVisibility(View.VISIBLE);
			holder.addView.setVisibility(View.GONE);
			LoginHelper.bindNickView(holder.nameView, holder.nicknameView, account);
			LoginHelper.bindLastTime(holder.loginTimeView,  account);
			LoginHelper.setPlatformIcon(context, holder.platformTipView,  account);
			// A new listener is attached each time the row is bound. It captures the position and
			// reads the account through getItem at click time, so it uses the list that is current
			// when the button is tapped.
			holder.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatisticsManager.getInstance().trackEvent(context, 1, "clickDeleteTokenButton", LoginHelper.emptyUidParams());
					Account account = (Account) getItem(position);
					deleteListener.onAccountDelete(account);
				}
			});
		}
		return convertView;
	}

	public void setOnDeleteListener(AccountDeleteListener listener) {
		deleteListener = listener;
	}

	public interface AccountDeleteListener {
		public void onAccountDelete(Account account);
	}
}
