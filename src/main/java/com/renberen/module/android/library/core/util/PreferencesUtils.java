/*
 * A process-wide singleton over Android SharedPreferences. init stores a file name and a weakly
 * held Context, and every getter, putter and remove resolves the preferences file again from the
 * current name before it touches it. Writes go through an editor and apply, so the in-memory value
 * changes at once and the disk write happens later. Dates are stored as strings in a fixed pattern
 * and parsed back with the same pattern.
 */
package com.renberen.module.android.library.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PreferencesUtils {


	private String preferencesName;
	private WeakReference<Context> mContextRef;

	/**
	 * Created lazily on the first getInstance call and shared by every caller afterwards.
	 */
	private static PreferencesUtils instance;

	public static PreferencesUtils getInstance() {
		if (instance == null) {
			instance = new PreferencesUtils();
		}
		return instance;
	}

	/**
	 * Must be called before any get, put or remove, because getSharedPreferences dereferences
	 * mContextRef.
	 */
	public void init(String preferencesName, Context context) {
		this.preferencesName = preferencesName;
		this.mContextRef = new WeakReference<>(context);
	}

	/**
	 * Later reads and writes use the new file name, since getSharedPreferences looks the name up
	 * on each call.
	 */
	public void changePreferenceName(String preferences) {
		this.preferencesName = preferences;
	}

	/*GET*/
	public SharedPreferences getSharedPreferences() {
		// Requires init first, and the referenced Context must still be reachable or get() yields
		// null.
		return mContextRef.get().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key) {
		return getSharedPreferences().getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return getSharedPreferences().getBoolean(key, defaultValue);
	}

	public String getString(String key) {
		return getSharedPreferences().getString(key, null);
	}

	public String getString(String key, String defaultValue) {
		return getSharedPreferences().getString(key, defaultValue);
	}

	/**
	 * The list order follows the stored set's iteration order, not the order that was saved. A
	 * missing key gives null rather than an empty list.
	 */
	public List<String> getStringList(String key) {
		final Set<String> set = getSharedPreferences().getStringSet(key, null);
		if (set != null) {
			final List<String> list = new ArrayList<>();
			list.addAll(set);
			return list;
		}
		return null;
	}

	/**
	 * The default of -1 matches a stored -1, so this overload cannot tell a missing key from a
	 * saved -1. getInt and getFloat behave the same way.
	 */
	public long getLong(String key) {
		return getSharedPreferences().getLong(key, -1);
	}

	public long getLong(String key, long defaultValue) {
		return getSharedPreferences().getLong(key, defaultValue);
	}

	public int getInt(String key) {
		return getSharedPreferences().getInt(key, -1);
	}

	public int getInt(String key, int defaultValue) {
		return getSharedPreferences().getInt(key, defaultValue);
	}

	public float getFloat(String key) {
		return getSharedPreferences().getFloat(key, -1);
	}

	public float getFloat(String key, float defaultValue) {
		return getSharedPreferences().getFloat(key, defaultValue);
	}

	public Date getDate(String key) {
		final SharedPreferences prefs = getSharedPreferences();

		final String dateStr = prefs.getString(key, null);
		if (dateStr != null) {
			// The pattern is a four-digit year, a two-digit month and a two-digit day with no
			// separators. It must match the one in putDate, or stored values will not parse.
			final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			try {
				return format.parse(dateStr);
			} catch (ParseException e) {
				// A value in a different format is logged and treated as absent, just like a
				// missing key.
				Log.e(PreferencesUtils.class.getSimpleName(), e.getMessage());
				return null;
			}
		}

		return null;
	}

	public Date getDateTime(String key) {
		final SharedPreferences prefs = getSharedPreferences();

		final String dateStr = prefs.getString(key, null);
		if (dateStr != null) {
			final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());
			try {
				return format.parse(dateStr);
			} catch (ParseException e) {
				Log.e(PreferencesUtils.class.getSimpleName(), e.getMessage());
				return null;
			}
		}

		return null;
	}

	/*PUT*/
	public void putBoolean(String key, boolean value) {

		SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putBoolean(key, value);
		edit.apply();
	}

	public void putString(String key, String value) {

		SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putString(key, value);
		edit.apply();
	}

	public void putStringList(String key, List<String> values) {
		// Values pass through a HashSet, so duplicates collapse: a list with "a", "b", "a" is
		// stored as two entries.
		Set<String> set = new HashSet<String>();
		set.addAll(values);

		SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putStringSet(key, set);
		edit.apply();
	}

	public void putLong(String key, long value) {

		SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putLong(key, value);
		edit.apply();
	}

	public void putInt(String key, int value) {

		SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putInt(key, value);
		edit.apply();
	}

	public void putFloat(String key, float value) {

		SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putFloat(key, value);
		edit.apply();
	}

	public void putDate(String key, Date date) {
		final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

		final SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putString(key, format.format(date));
		edit.apply();
	}

	public void putDateTime(String key, Date date) {
		final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());

		final SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putString(key, format.format(date));
		edit.apply();
	}

	/*REMOVE*/
	public void remove(String key) {

		final SharedPreferences prefs = getSharedPreferences();
		// Checking contains first avoids opening an editor when the key is absent.
		if (prefs.contains(key)) {
			SharedPreferences.Editor edit = prefs.edit();
			edit.remove(key);
			edit.apply();
		}
	}

}
