/*
 * Holds the app's shared constants: Facebook page id and name, banner screen keys, menu order,
 * site and API URLs, preference names, store package names and backend endpoint paths. Other
 * classes read them directly, e.g. AppContext for the preference names and the Facebook page,
 * MainActivity for the store link, NewsDetailActivity for its banner key.
 */
package com.renberen.khmertalking;

import com.renberen.khmertalking.model.EMenu;

public interface Constants {

    String FACEBOOK_KT_PAGE_ID = "1396141333935830";
    String FACEBOOK_KT_PAGE_NAME = "KhmerTalking";

    /**
     * Screen keys passed to BannerService.listByScreenKey to pick the banners shown on a given
     * screen.
     */
    String BANNER_HOME_SCREEN_KEY = "66a2dee1-fa86-4081-b5d5-e243289b5a14";
    String BANNER_NEWS_DETAIL_SCREEN_KEY = "b76ef606-8bb2-4e06-a3c5-5738ec4077d8";

    String PUSH_CHANNEL_DAILY_NEWS = "DailyNews";

    /**
     * The order of the side menu entries.
     */
    EMenu[] MENUS = {EMenu.HOME, EMenu.VIDEOS, EMenu.FACEBOOK, EMenu.LIVE_TRAFFIC, EMenu.RADIO, EMenu.FIND_ME, EMenu.EDC, EMenu.SETTINGS};

    String URL_FN = "http://m.freshnewsasia.com/";
    String URL_RADIO = "http://m.radio.freshnewsasia.com/";
    String URL_EDC = "https://billinfo.edc.com.kh";
    String URL_FN_EN = "http://m.en.freshnewsasia.com/";
    String URL_TRAFFIC = "http://www.freshnewsasia.com/index.php/en/103-mobile-camera/4113-mobile-camera.html";
    String AP_URL = "http://api.aseanpage.com/companies/findMe/";
    String FIND_ME_URL = "http://services.freshnews.asia/findme/webservices_findme.php";

    String API_BASE_URL = "http://app-backend.example/api/v1/";
    String API_CONSOLE_URL = "http://console.app-backend.example:8181/api/";
    String API_CONSOLE_KEY = "YOUR_API_CONSOLE_KEY";

    /**
     * Preferences file name; changing it loses the saved device id, because the old file is no
     * longer read.
     */
    String SHARE_PREFERENCE = "khmer-talking-v2";
    String SHARE_PREFERENCE_DEVICE_ID = "device-id";
    /**
     * Format template; %s takes a package name such as PKG_FN_EN_VERSION.
     */
    String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=%s";
    String PKG_FN_VERSION = "com.happysoft.freshnews";
    String PKG_FN_EN_VERSION = "com.happysoft.freshnewsen";

    String END_POINT_CHECK_TOKEN = "device/checkToken";
    String END_POINT_PUSH_STATISTIC = "push/statistic";
    String END_POINT_SYNC_BANNER = "banner/sync";

    String PUSH_NOTIFICATION_PREVIOUS = "previous-push";

}
