/*
 * Settings screen that shows the app name and version, with buttons to clear local data, send an
 * email and dial a phone number. onCreateView fills the about button text from the package version
 * and routes three buttons to onClick, which picks an action by view id. Clearing data asks for
 * confirmation first. It then deletes every entry in the app's data directory except lib and ends
 * the process.
 */
package com.renberen.khmertalking.activity.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renberen.khmertalking.AppContext;
import com.renberen.khmertalking.R;
import com.renberen.module.android.library.core.logger.Logger;
import com.renberen.module.android.library.core.util.DialogUtils;

import java.io.File;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "SettingFragment";

    /**
     * Reads versionName from the installed package info; if the package lookup fails, "N/A" is
     * used instead.
     */
    private String getAppVersion() {
        String version;
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, e.getMessage());
            version = "N/A";
        }
        return version;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        String version = getAppVersion();
        // For example, version 1.2 gives "<app name> (Version: 1.2)".
        String about = getString(R.string.app_name) + " (Version: " + version + ")";

        Button aboutBtn = (Button) view.findViewById(R.id.btnAbout);
        aboutBtn.setText(about);

        view.findViewById(R.id.btnClearCache).setOnClickListener(this);
        view.findViewById(R.id.btnEmail).setOnClickListener(this);
        view.findViewById(R.id.btnTel).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnClearCache) {
            clearApplicationData();
        } else if(v.getId() == R.id.btnEmail) {
            Intent emailIntent = new Intent(Intent.ACTION_VIEW);
            // Viewing a mailto URI lets the system pick a mail app; when none can handle it,
            // ActivityNotFoundException is logged and nothing else happens.
            emailIntent.setData(Uri.parse("mailto:" + getString(R.string.app_email)));
            try {
                startActivity(emailIntent);
            } catch (ActivityNotFoundException e) {
                Logger.e(TAG, e.getMessage());
            }
        } else if(v.getId() == R.id.btnTel) {
            // Spaces are removed from the configured number before the tel URI is built, so "12
            // 34" becomes "1234". ACTION_DIAL only opens the dialer with the number filled in.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.app_tel).replace(" ", "")));
            startActivity(intent);
        }
    }

    private void clearApplicationData() {
        DialogUtils.createConfirmDialog(getActivity(),
                "Are you sure to clear cache? Your application will be exit and need restart manualy",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Only the positive button clears data; any other button just dismisses
                        // the dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            File cacheDirectory = AppContext.getInstance().getCacheDir();
                            // The parent of the cache directory is the app's own data directory,
                            // so the entries beside the cache are deleted too.
                            File applicationDirectory = new File(cacheDirectory.getParent());
                            if (applicationDirectory.exists()) {
                                String[] fileNames = applicationDirectory.list();
                                for (String fileName : fileNames) {
                                    // The "lib" entry is skipped and left in place.
                                    if (!fileName.equals("lib")) {
                                        deleteDir(new File(applicationDirectory, fileName));
                                    }
                                }
                            }
                            // The process ends right after deleting, so nothing keeps using the
                            // removed files, and the user has to start the app again.
                            System.exit(2);
                        }
                    }
                }).show();
    }

    /**
     * Deletes depth-first: a directory's children are removed before the directory itself, and the
     * first child that cannot be deleted stops the walk and returns false. A plain file goes
     * straight to delete.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
}
