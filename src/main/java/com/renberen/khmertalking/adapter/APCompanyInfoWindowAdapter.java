/*
 * Builds the custom body of a Google Maps marker info window from a JSON object of company
 * details: name, address, phone, email and website. getInfoContents asks getInfoData for the data,
 * inflates company_info_window_layout, fills its text views and hides each contact row whose value
 * is empty. Because getInfoWindow returns null, the map draws its own window frame around that
 * body. In this class getInfoData returns null, so a body is built only when that protected method
 * is overridden.
 */
package com.renberen.khmertalking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.renberen.khmertalking.R;
import com.renberen.module.android.library.core.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter that adapts company information as a google map marker info window.
 * @see {@link GoogleMap.InfoWindowAdapter}
 */
public class APCompanyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	/** The context that owns this adapter */
	private Context context;
	/** The pin code text view */
	private TextView pinCodeTextView;

	/**
	 * Constructor.
	 * @param context	The context that owns this adapter.
	 * @param pinCodeTextView	The pin code text view
	 */
	public APCompanyInfoWindowAdapter(Context context, TextView pinCodeTextView) {
		this.context = context;
		this.pinCodeTextView = pinCodeTextView;
	}

	/* (non-Javadoc)
	 * @see com.google.android.gms.maps.GoogleMap.InfoWindowAdapter#getInfoContents(com.google.android.gms.maps.model.Marker)
	 */
	@Override
	public View getInfoContents(Marker marker) {
		// Markers left at z-index 0 get no custom body; returning null lets the map fall back to
		// its default window for them.
		if (marker.getZIndex() == 0) {
			return null;
		}
		try {
	        JSONObject infoData = this.getInfoData();
	        if (infoData == null) {
	        	return null;
	        }else {
	    		LinearLayout infoLayout = (LinearLayout)LayoutInflater.from(this.context).inflate(R.layout.company_info_window_layout, null, false);

	        	TextView nameTextView = (TextView)infoLayout.findViewById(R.id.nameTextView);
	        	TextView addressTextView = (TextView)infoLayout.findViewById(R.id.addressTextView);
	        	TextView mobilePhoneTextView = (TextView)infoLayout.findViewById(R.id.mobilePhoneTextView);
	        	TextView emailTextView = (TextView)infoLayout.findViewById(R.id.emailTextView);
	        	TextView websiteTextView = (TextView)infoLayout.findViewById(R.id.websiteTextView);
	        	// With org.json, getString throws JSONException for a missing key, which lands in
	        	// the catch below, so a company JSON lacking any of these five keys yields no
	        	// custom body.
	        	String mobilePhoneNumber = infoData.getString("phone_number");
	        	String email = infoData.getString("email");
	        	String website = infoData.getString("website");

	        	nameTextView.setText(infoData.getString("title"));
	        	addressTextView.setText(infoData.getString("address"));
	        	// An empty value hides the whole row, label included, instead of showing a blank
	        	// line; email and website follow the same rule.
	        	if (mobilePhoneNumber == null || mobilePhoneNumber.isEmpty()) {
	        		infoLayout.findViewById(R.id.mobilePhoneLayout).setVisibility(View.GONE);
	        	}else {
	        		mobilePhoneTextView.setText(mobilePhoneNumber);
	        	}
	        	if (email == null || email.isEmpty()) {
	        		infoLayout.findViewById(R.id.emailLayout).setVisibility(View.GONE);
	        	}else {
	        		emailTextView.setText(email);
	        	}
	        	if (website == null || website.isEmpty()) {
	        		infoLayout.findViewById(R.id.websiteLayout).setVisibility(View.GONE);
	        	}else {
	        		websiteTextView.setText(website);
	        	}
	    		return infoLayout;
	        }
		}catch(JSONException e) {
			Logger.e("APCompanyInfoWindowAdapter", e.getMessage());
		}
		return null;
	}

	/**
	 * Supplies the company JSON read by getInfoContents, which expects the keys title, address,
	 * phone_number, email and website; null means no window body.
	 */
	protected JSONObject getInfoData() throws JSONException {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.google.android.gms.maps.GoogleMap.InfoWindowAdapter#getInfoWindow(com.google.android.gms.maps.model.Marker)
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}
}
