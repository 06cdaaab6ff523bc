/*
 * Lists the side-menu entries, in display order, each paired with the drawable or mipmap resource
 * for its icon and the string resource for its title. Ordinal order follows the declaration order.
 */
package com.renberen.khmertalking.model;

import com.renberen.khmertalking.R;

public enum  EMenu {
    HOME(R.mipmap.ic_launcher, R.string.menu_home),
    VIDEOS(R.drawable.menu_video, R.string.menu_videos),
    FACEBOOK(R.drawable.menu_facebook, R.string.menu_facebook),
    FIND_ME(R.drawable.menu_find_me, R.string.menu_find_me),
    RADIO(R.drawable.menu_fn_radio, R.string.menu_radio),
    LIVE_TRAFFIC(R.drawable.menu_traffic, R.string.menu_live_traffic),
    EDC(R.drawable.menu_edc, R.string.menu_edc),
    SETTINGS(R.drawable.menu_setting, R.string.menu_settings);

    /**
     * Both fields hold Android resource ids, not the icon or text itself; they are set once, in
     * the constructor.
     */
    private int iconId;
    private int titleId;

    private EMenu(int iconId, int titleId) {
        this.iconId = iconId;
        this.titleId = titleId;
    }

    public int getIconId() {
        return iconId;
    }

    public int getTitleId() {
        return titleId;
    }
}
