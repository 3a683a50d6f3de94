/*
 * Lists CountryCode entries, with each row showing a country name and its code. Rows are inflated
 * once and then reused through a ViewHolder stored in the row tag. setCountries swaps in a new
 * list and refreshes the view.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.sdk.bean.CountryCode;
import com.evdavan.sdk.common.LoginHelper;

import java.util.ArrayList;

public class CountryCodeAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CountryCode> countries;
	private LayoutInflater inflater;

	public CountryCodeAdapter(Context context, ArrayList<CountryCode> list) {
		super();
		this.context = context;
		countries = list;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// The list must not be null, because its size is read directly with no check.
		return countries.size();
	}

	@Override
	public Object getItem(int position) {
		return countries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		RelativeLayout itemArea;
		TextView countryName;
		TextView countryCode;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated and searched for its views. A recycled row takes its holder
		// from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					LoginHelper.getResourceId(context, "lib_item_country_code", "layout"), null);
			holder = new ViewHolder();
			holder.itemArea = (RelativeLayout) convertView.findViewById(LoginHelper.getResourceId(
					this.context, "lib_country_code_item", "id"));
			holder.countryName = (TextView) convertView.findViewById(LoginHelper.getResourceId(this.context,
					"lib_country", "id"));
			holder.countryCode = (TextView) convertView.findViewById(LoginHelper.getResourceId(this.context,
					"lib_country_code", "id"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each call reads the entry at this position again, so a row always shows the current
		// list's country and code, for example a name in one TextView and its code in the other.
		String country = countries.get(position).getCountry();
		String code = countries.get(position).getCode();
		holder.countryName.setText(country);
		holder.countryCode.setText(code);
		return convertView;
	}

	/**
	 * The list is stored by reference, not copied. notifyDataSetChanged redraws the rows from the
	 * new list.
	 */
	public void setCountries(ArrayList<CountryCode> countries) {
		this.countries = countries;
		notifyDataSetChanged();
	}

}
