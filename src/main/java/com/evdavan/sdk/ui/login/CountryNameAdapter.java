/*
 * Lists CountryCode entries by country name only. It uses the same row layout as the code adapter
 * but binds just the name view. Rows are reused through a ViewHolder in the row tag, and
 * setCountries swaps the list and refreshes the view.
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

public class CountryNameAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CountryCode> countries;
	private LayoutInflater inflater;

	public CountryNameAdapter(Context context, ArrayList<CountryCode> list) {
		super();
		this.context = context;
		countries = list;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// The list must not be null, because its size is read directly.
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

	/**
	 * Only the item area and the name view are cached. The layout's code view is never looked up,
	 * so it keeps whatever the layout defines.
	 */
	static class ViewHolder {
		RelativeLayout itemArea;
		TextView countryName;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates the same lib_item_country_code layout as CountryCodeAdapter. Only a new row is
		// inflated; a recycled one reuses its tagged holder.
		if (convertView == null) {
			convertView = inflater.inflate(
					LoginHelper.getResourceId(context, "lib_item_country_code", "layout"), null);
			holder = new ViewHolder();
			holder.itemArea = (RelativeLayout) convertView.findViewById(LoginHelper.getResourceId(
					this.context, "lib_country_code_item", "id"));
			holder.countryName = (TextView) convertView.findViewById(LoginHelper.getResourceId(this.context,
					"lib_country", "id"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String country = countries.get(position).getCountry();
		countries.get(position).getCode();
		holder.countryName.setText(country);
		return convertView;
	}

	/**
	 * The list is stored by reference. notifyDataSetChanged redraws the rows from it.
	 */
	public void setCountries(ArrayList<CountryCode> countries) {
		this.countries = countries;
		notifyDataSetChanged();
	}

}
