/*
 * Feeds the fixed menu list Constants.MENUS to a grid, one cell per entry showing that entry's
 * title and icon, and reuses cells through a Holder kept in each view's tag.
 */
package com.renberen.khmertalking.adapter;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renberen.khmertalking.Constants;
import com.renberen.khmertalking.R;
import com.renberen.khmertalking.model.EMenu;

/**
 * Adapters that adapts the menus in the custom grid.
 * @see {@link BaseAdapter}
 */
public class MenuAdapter extends BaseAdapter {

	private EMenu[] menus;

	/**
	 * Constructor.
	 */
	public MenuAdapter() {
		// The adapter reads the shared array directly, so the array's order is the grid's order.
		this.menus = Constants.MENUS;
	}

	@Override
	public int getCount() {
		return menus.length;
	}

	@Override
	public Object getItem(int i) {
		return menus[i];
	}

	@Override
	public long getItemId(int i) {
		// Every item reports id 0, so ids cannot tell cells apart.
		return 0;
	}

	@Override
	public View getView(int i, View v, ViewGroup vg) {
		Holder holder = null;
		// A fresh cell is inflated and its subviews looked up once; a recycled cell reuses the
		// Holder stored in its tag.
		if (v == null) {
			LayoutInflater inflater = LayoutInflater.from(vg.getContext());
			v = inflater.inflate(R.layout.cell_menu, vg, false);
			holder = new Holder(v);
			v.setTag(holder);
		}else {
			holder = (Holder)v.getTag();
		}

		EMenu menu = menus[i];
		holder.menuTitle.setText(menu.getTitleId());
		holder.menuIcon.setImageDrawable(ContextCompat.getDrawable(vg.getContext(), menu.getIconId()));

		System.gc();
		return v;
	}

	/**
	 * The cell holder.
	 */
	class Holder {

	    public ImageView menuIcon;
	    public TextView menuTitle;

	    public Holder(View v) {
	    	this.menuIcon = (ImageView)v.findViewById(R.id.menuIcon);
	        this.menuTitle = (TextView)v.findViewById(R.id.menuTitle);
	    }
	}
}
