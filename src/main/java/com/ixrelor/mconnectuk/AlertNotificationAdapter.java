/*
 * Adapts a list of string maps into rows that each show the map's "MNOTIFY_MSG" text, reusing
 * recycled row views through a ViewHolder kept in the view's tag. Each bind also slides the row
 * vertically into place, with the direction chosen by comparing its position with the one bound
 * just before.
 */
package com.ixrelor.mconnectuk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class AlertNotificationAdapter extends BaseAdapter {

	Context context;
	private ArrayList<HashMap<String, String>> items;
	/**
	 * Position bound last, carried between getView calls; starting at 0 means the first rows slide
	 * in from below.
	 */
	int lastPosition = 0;

	public AlertNotificationAdapter(Context context, ArrayList<HashMap<String, String>> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		try {
			ViewHolder holder = null;
			HashMap<String, String> item = new HashMap<String, String>();

			item = items.get(position);
			
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.alertnotification_sub, null);
				holder = new ViewHolder();

				holder.description = (TextView) view.findViewById(R.id.description);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.description.setText(item.get("MNOTIFY_MSG"));
			
			// Example: after row 4, binding row 5 starts 500 px lower and slides up, while binding
			// row 3 starts 500 px higher; an equal position slides up from below.
			view.setTranslationY(lastPosition <= position? 500:-500);
			view.animate().setInterpolator(new DecelerateInterpolator(1.0f))
					.translationY(0).setDuration(300).setListener(null);;
			lastPosition = position;

		} catch (Exception e) { }

		return view;
	}

	private class ViewHolder {
		TextView description;
	}
}
