/*
 * Shows the same Constants.MENUS entries as a strip of icons and marks one of them with a line.
 * The caller sets the marked position with setSelectedIndex and then calls refresh, which redraws
 * the cells so getView shows the line only at that position.
 */
package com.renberen.khmertalking.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renberen.khmertalking.Constants;
import com.renberen.khmertalking.R;
import com.renberen.khmertalking.model.EMenu;

/**
 * Adapters that adapts the menus in the custom grid.
 * @see {@link BaseAdapter}
 */
public class ShortcutMenuAdapter extends BaseAdapter {

    /**
     * -1 means no icon is marked, since no position equals it.
     */
    private int selectedIndex = -1;
    private EMenu[] menus;

	/**
	 * Constructor.
	 */
	public ShortcutMenuAdapter() {
        this.selectedIndex = -1;
        this.menus = Constants.MENUS;
	}

    /**
     * Set the selected index to highlight the icon.
     * @param selectedIndex the selected index.
     */
    public void setSelectedIndex(int selectedIndex) {
        // Only stores the index; nothing is redrawn until refresh is called.
        this.selectedIndex = selectedIndex;
    }

    /**
     * Refresh the screen.
     */
    public void refresh() {
        this.notifyDataSetChanged();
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
		// All items share id 0.
		return 0;
	}

	@Override
	public View getView(int i, View v, ViewGroup vg) {
		Holder holder = null;
		if (v == null) {
			LayoutInflater inflater = LayoutInflater.from(vg.getContext());
			v = inflater.inflate(R.layout.cell_menu_icon, vg, false);
			holder = new Holder(v);
			v.setTag(holder);
		}else {
			holder = (Holder)v.getTag();
		}

		EMenu menu = menus[i];
		holder.menuIcon.setImageResource(menu.getIconId());
        if (i == this.selectedIndex) {
            holder.selectedLineView.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE rather than GONE keeps the line's space, so a cell's height is the same
            // whether it is marked or not.
            holder.selectedLineView.setVisibility(View.INVISIBLE);
        }
		return v;
	}

	/**
	 * The cell holder.
	 */
	class Holder {
	    public ImageView menuIcon;
        public View selectedLineView;

	    public Holder(View v) {
	    	this.menuIcon = (ImageView)v.findViewById(R.id.menuIcon);
            this.selectedLineView = v.findViewById(R.id.selectedLineView);
	    }
	}
}
