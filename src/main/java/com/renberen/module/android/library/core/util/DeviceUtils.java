/*
 * Returns an identifier for the device: the telephony device id when it can be read, otherwise the
 * Settings.Secure ANDROID_ID.
 */
package com.renberen.module.android.library.core.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.renberen.module.android.library.core.logger.Logger;

public class DeviceUtils {

    private static final String TAG = "DeviceUtils";

    public static String getIMEI(Context context) {

        String imei = null;

        TelephonyManager telephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager != null) {

            try {

                // getDeviceId throws SecurityException without the phone-state permission; the
                // exception is logged and the fallback below is used. An all-zero id is treated as
                // no id.
                String deviceId = telephonyManager.getDeviceId();

                if (!"000000000000000".equals(deviceId)) imei = deviceId;

            } catch (SecurityException e) {
                Logger.e(TAG, e.getMessage());
            }
        }

        // A null id, an empty string or the literal text null all fall back to ANDROID_ID.
        if (imei == null || "".equals(imei) || "null".equals(imei))
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        return imei;
    }
}
