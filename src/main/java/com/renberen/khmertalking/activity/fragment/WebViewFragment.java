/*
 * Hosts a WebView that loads a single page given before the view is created, with a thin bar that
 * grows with loading progress. The caller sets the address with setUrl, and onCreateView builds
 * the WebView and loads that address if one was set. onActivityCreated then shows or hides the
 * shortcut menu according to the isShowShortcutMenu argument. loadUrl also shows an installation
 * layout for two specific addresses, and onBack lets the host step back through the page history
 * before leaving the screen.
 */
package com.renberen.khmertalking.activity.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renberen.khmertalking.Constants;
import com.renberen.khmertalking.R;
import com.renberen.module.android.library.core.util.DisplayUtils;

public class WebViewFragment extends BaseFragment {
    private WebView webView;
    /**
     * Address to load when the view is created; it must be set through setUrl before onCreateView
     * for anything to load automatically.
     */
    private String url;
    private View progressView;
    private View installationLayout;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View shortcutMenuLayout = getView().findViewById(R.id.shortcutMenuListView);
        if(shortcutMenuLayout != null){
            // The shortcut menu is shown only when the arguments carry isShowShortcutMenu set to
            // true; missing arguments hide it.
            if(getArguments() != null && getArguments().getBoolean("isShowShortcutMenu", false)) {
                shortcutMenuLayout.setVisibility(View.VISIBLE);
            } else {
                shortcutMenuLayout.setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        // Pixels per percent of progress, using integer division. A 1080 px wide display gives 10,
        // so 50% draws a 500 px bar and 99% draws 990 px.
        final int progressStep = DisplayUtils.getDisplayWidth(getActivity()) / 100;
        progressView = view.findViewById(R.id.progressView);
        // The bar starts at zero width before any progress arrives.
        progressView.getLayoutParams().width = 0;
        webView = (WebView) view.findViewById(R.id.newsList);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // A plain WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress callbacks that arrive after the fragment has left its activity are
                // ignored, since the display width lookup needs the activity.
                if(getActivity() == null){
                    return;
                }
                if (progress < 100) {
                    if (progressView.getVisibility() == View.GONE) {
                        progressView.setVisibility(View.VISIBLE);
                    }
                    progressView.getLayoutParams().width = progress * progressStep;
                    progressView.requestLayout();
                } else if (progress >= 99) {
                    // Reached only at progress 100: the bar jumps to the full display width and is
                    // hidden 100 ms later, so the full bar stays visible briefly.
                    progressView.getLayoutParams().width = DisplayUtils.getDisplayWidth(getActivity());
                    progressView.requestLayout();
                    progressView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressView.setVisibility(View.GONE);
                        }
                    }, 100);
                }
            }
        });

        installationLayout = view.findViewById(R.id.installationLayout);

        // Without a prior setUrl, nothing loads until loadUrl is called directly.
        if (url != null) {
            loadUrl(url);
        }

        return view;
    }

    /**
     * Uses webView, so it works only after onCreateView; it turns on built-in zoom and, on API 11
     * and later, hides the on-screen controls.
     */
    public void setAllowZoom() {
        webView.getSettings().setBuiltInZoomControls(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Use the API 11+ calls to disable the controls
            displayZoomControls();
        }
    }

    /**
     * Must be called after onCreateView, since it uses webView and installationLayout. JavaScript,
     * overview mode, automatic images and the wide viewport are set on every call before loading.
     */
    public void loadUrl(String url) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        webView.loadUrl(url);
        // The installation layout is shown only for URL_FN_EN and URL_FN and is hidden for every
        // other address.
        if (url.equals(Constants.URL_FN_EN) || url.equals(Constants.URL_FN)) {
            installationLayout.setVisibility(View.VISIBLE);
        } else {
            installationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * setDisplayZoomControls exists from API 11, so it sits in its own method marked for that
     * level and is only called behind the version check.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void displayZoomControls() {
        webView.getSettings().setDisplayZoomControls(false);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns true when a step back in the page history was taken, so the caller should not handle
     * back itself, and false when there is no history.
     */
    public boolean onBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Stops any load still in progress before the fragment is destroyed.
        webView.stopLoading();
        super.onDestroy();
    }
}
