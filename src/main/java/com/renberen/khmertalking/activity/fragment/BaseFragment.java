/*
 * Once the activity exists, binds a ShortcutMenuAdapter to the shortcut menu list if this
 * fragment's view has one, highlighting the stored selection. Taps go to the host MainActivity's
 * selectMenu, and setSelectedShortcutMenu keeps the highlight in step before or after the view is
 * built.
 */
package com.renberen.khmertalking.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renberen.khmertalking.R;
import com.renberen.khmertalking.activity.MainActivity;
import com.renberen.khmertalking.adapter.ShortcutMenuAdapter;

public class BaseFragment extends Fragment {


    protected ShortcutMenuAdapter shortcutMenuAdapter;
    /**
     * Held here so a selection set before the adapter exists is still applied; defaults to 0.
     */
    protected int selectedShortcutMenu;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //ShortCut Menu init
        if(getView().findViewById(R.id.shortcutMenuListView) != null){
            //init shortcutMenu

            ListView shortCutMenuListView = (ListView)getView().findViewById(R.id.shortcutMenuListView);

            shortcutMenuAdapter = new ShortcutMenuAdapter();
            // Applies any index stored by an earlier setSelectedShortcutMenu call.
            shortcutMenuAdapter.setSelectedIndex(selectedShortcutMenu);
            shortCutMenuListView.setAdapter(shortcutMenuAdapter);
            shortCutMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Assumes the host is a MainActivity; any other host throws
                    // ClassCastException.
                    MainActivity mainActivity = (MainActivity)getActivity();
                    mainActivity.selectMenu(position);
                }
            });
        }

    }


    public void setSelectedShortcutMenu(int selectedShortcutMenu) {
        this.selectedShortcutMenu = selectedShortcutMenu;
        // Null until onActivityCreated finds the list, so earlier calls only store the index.
        if(shortcutMenuAdapter != null){
            shortcutMenuAdapter.setSelectedIndex(this.selectedShortcutMenu);
            shortcutMenuAdapter.refresh();
        }
    }


}
