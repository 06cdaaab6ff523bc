/*
 * Binds news articles to list rows and pairs row i with banner i when that banner exists. Each row
 * shows a title, a publish date, up to three images laid out by weight and an optional banner.
 * Binding a banner records a view statistic through BannerService. The adapter is also the click
 * listener for the read-more and banner buttons: the buttons carry the article link or the banner
 * position in their tags, and onClick turns that tag into an Intent for the news detail screen or
 * for viewing the banner URL.
 */
package com.renberen.khmertalking.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renberen.khmertalking.R;
import com.renberen.khmertalking.activity.NewsDetailActivity;
import com.renberen.khmertalking.model.Banner;
import com.renberen.khmertalking.model.News;
import com.renberen.khmertalking.service.BannerService;
import com.renberen.module.android.library.core.logger.Logger;
import com.renberen.module.android.library.ui.widget.asyncimageview.AsyncImageView;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * News adapter.
 */
public class NewsAdapter extends BaseAdapter implements View.OnClickListener{
	
	private static final String TAG = "NewsAdapter";
	
	/** The data items */
	private List<News> items;
	/**
	 * Matched to items by position; it may be shorter than items, which leaves the later rows
	 * without a banner.
	 */
	private List<Banner> banners;
    /** The date formater */
    private SimpleDateFormat dateFormater = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US);
	/** The context that owns this adapter */
	private Context context;
    private Typeface normalFont;
    /**
     * Stays null if opening the service fails with SQLException; every use checks for null, so
     * statistics are then skipped.
     */
    private BannerService bannerService;
	
	/**
	 * Constructor.
	 * @param items
	 * @param context
	 */
	public NewsAdapter(List<News> items, List<Banner> banners, Context context) {
		this.items = items;
		this.banners = banners;
		this.context = context;

	    // Loaded once here and applied to the article title of each new Holder.
	    this.normalFont = Typeface.createFromAsset(context.getAssets(), "fonts/Hanuman.ttf");
        try {
			this.bannerService = new BannerService(this.context);
		} catch (SQLException e) {
			Logger.e(TAG, e.getMessage());
		}
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public long getItemId(int i) {
		// The news id also serves as the row id.
		return this.items.get(i).getId();
	}
	
	@Override
	public Object getItem(int i) {
		return this.items.get(i);
	}

	@Override
	public View getView(int i, View v, ViewGroup vg) {
		Holder holder = null;
		if (v == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(vg.getContext());
			v = layoutInflater.inflate(R.layout.cell_news, vg, false);
			holder = new Holder(v);
			v.setTag(holder);
		}else {
			holder = (Holder)v.getTag();
		}
		
		News news = this.items.get(i);
		holder.articleTextView.setText(news.getTitle());
		// Formats as day/month/year with a 12-hour clock and an AM or PM marker, in US locale so
		// the marker text does not follow the device language.
		holder.dateTextView.setText(this.dateFormater.format(news.getPublishDate()));
		// The link travels on the button so onClick can open it without knowing which row was
		// clicked.
		holder.actionButton.setTag(news.getLink());
        if (i < this.banners.size()) {
            Banner banner = this.banners.get(i);
            holder.bannerImageView.loadImage(banner.getId(), banner.getImageUrl());
            // Without an action URL the button is hidden and its tag cleared, so onClick ignores
            // it; otherwise the tag holds the row index, which onClick uses to look the banner up
            // in banners.
            if (banner.getActionUrl() == null || banner.getActionUrl().isEmpty()){
                holder.bannerButton.setTag(null);
                holder.bannerButton.setVisibility(View.GONE);
            }else {
                holder.bannerButton.setTag(i);
                holder.bannerButton.setVisibility(View.VISIBLE);
            }
            holder.bannerLayout.setVisibility(View.VISIBLE);

            //Save the view statistic.
            if (this.bannerService != null && banner.getStartDate() != null) {
                this.bannerService.saveStatistic(banner.getId(), false);
            }
        }else {
            // A recycled view may still show an earlier banner, so the layout is hidden
            // explicitly.
            holder.bannerLayout.setVisibility(View.GONE);
        }
		
		//Set image.
		int imageCount = news.imageCount();
		// Weights split the row between the first image and the column of others: 1 image takes
		// all, 2 images split 0.5 and 0.5, 3 or more give 0.7 to the first and 0.3 to the stacked
		// second and third; a recycled row hides them for a news without images.
		if (imageCount > 0) {
			holder.firstImageViewLayout.setVisibility(View.VISIBLE);
			holder.firstImageView.loadImage(news.getId(), news.getImageUrl1());
			// Weights are written on every bind because a recycled row keeps whatever weights the
			// news it showed before needed.
			if (imageCount == 1) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.firstImageViewLayout.getLayoutParams();
				params.weight = 1f;
				holder.firstImageViewLayout.setLayoutParams(params);
				holder.otherImageLayout.setVisibility(View.GONE);
			}else {
				holder.otherImageLayout.setVisibility(View.VISIBLE);
				holder.secondImageView.loadImage(news.getId(), news.getImageUrl2());
				
				if (imageCount == 2) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.firstImageViewLayout.getLayoutParams();
					params.weight = .5f;
					holder.firstImageViewLayout.setLayoutParams(params);
					
					params = (LinearLayout.LayoutParams)holder.otherImageLayout.getLayoutParams();
					params.weight = .5f;
					holder.otherImageLayout.setLayoutParams(params);
					// With two images the third slot is hidden, so a recycled row does not keep
					// showing an earlier third image.
					holder.thirdImageViewLayout.setVisibility(View.GONE);
				}else {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.firstImageViewLayout.getLayoutParams();
					params.weight = .7f;
					holder.firstImageViewLayout.setLayoutParams(params);
					
					params = (LinearLayout.LayoutParams)holder.otherImageLayout.getLayoutParams();
					params.weight = .3f;
					holder.otherImageLayout.setLayoutParams(params);
					holder.thirdImageViewLayout.setVisibility(View.VISIBLE);
					holder.thirdImageView.loadImage(news.getId(), news.getImageUrl3());
				}
			}
		}else {
			holder.firstImageViewLayout.setVisibility(View.GONE);
			holder.otherImageLayout.setVisibility(View.GONE);
		}
        // The read-more icon is set on every bind through AppCompatResources, which can also load
        // vector drawables on older platform versions.
        Drawable drawable = AppCompatResources.getDrawable(this.context, R.drawable.ic_read_more);
		holder.actionButton.setImageDrawable(drawable);
		return v;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override 
	public void onClick(View v) {
		Intent intent = null;
		// Dispatches on the clicked view's id, since both buttons of every row share this
		// listener.
		if (v.getId() == R.id.actionButton) {
			if (v.getTag() != null) {
				intent = new Intent(this.context, NewsDetailActivity.class);
				intent.putExtra("url", (String)v.getTag());
				// NEW_TASK lets startActivity run from a context that is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		}else if (v.getId() == R.id.bannerButton) {
            if (v.getTag() != null) {
                // The tag is the row position set in getView, which also indexes banners.
                Banner banner = this.banners.get((Integer)v.getTag());

                //Save the click statistic.
                if (this.bannerService != null && banner.getStartDate() != null) {
                    // A click records the statistic with the flag true, against the false used
                    // when the banner is shown.
                    this.bannerService.saveStatistic(banner.getId(), true);
                }
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(banner.getActionUrl()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
		
		if (intent != null) {
			this.context.startActivity(intent);
		}
	}
	
	/**
	 * Cell holder to store subviews.
	 */
	class Holder {

        FrameLayout bannerLayout;
        AsyncImageView bannerImageView;
        Button bannerButton;
		TextView articleTextView;
		TextView dateTextView;
		ImageButton actionButton;
		LinearLayout otherImageLayout;
		RelativeLayout firstImageViewLayout;
		RelativeLayout secondImageViewLayout;
		RelativeLayout thirdImageViewLayout;
		AsyncImageView firstImageView;
		AsyncImageView secondImageView;
		AsyncImageView thirdImageView;
		
		public Holder(View v) {
            bannerLayout = (FrameLayout) v.findViewById(R.id.bannerLayout);
            bannerImageView = (AsyncImageView) v.findViewById(R.id.bannerImageView);
            bannerButton = (Button) v.findViewById(R.id.bannerButton);

            // Starts hidden; getView shows it only when a banner exists for the row.
            bannerLayout.setVisibility(View.GONE);
            bannerButton.setOnClickListener(NewsAdapter.this);
			articleTextView = (TextView)v.findViewById(R.id.articleTextView);
			dateTextView = (TextView)v.findViewById(R.id.dateTextView);
			actionButton = (ImageButton)v.findViewById(R.id.actionButton);
			otherImageLayout = (LinearLayout)v.findViewById(R.id.otherImageLayout);
			firstImageViewLayout = (RelativeLayout)v.findViewById(R.id.firstImageViewLayout);
			secondImageViewLayout = (RelativeLayout)v.findViewById(R.id.secondImageViewLayout);
			thirdImageViewLayout = (RelativeLayout)v.findViewById(R.id.thirdImageViewLayout);
			firstImageView = (AsyncImageView)v.findViewById(R.id.firstImageView);
			secondImageView = (AsyncImageView)v.findViewById(R.id.secondImageView);
			thirdImageView = (AsyncImageView)v.findViewById(R.id.thirdImageView);

	    	// Listeners are attached once per inflated view; per-row data reaches onClick through
	    	// the button tags instead.
	    	actionButton.setOnClickListener(NewsAdapter.this);
	        articleTextView.setTypeface(normalFont);
		}
	}
}
