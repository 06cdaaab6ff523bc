/*
 * Holds a growing list of video entries and binds each one to a row showing its date, description
 * and thumbnail. Callers fill the list through addItems and empty it through clearItems, and both
 * redraw the list. Each row's Holder loads the thumbnail through AsyncImageView and shows a
 * progress bar while it loads. The image bytes are written to, and read back from, a file named
 * after the video id.
 */
package com.renberen.khmertalking.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renberen.khmertalking.R;
import com.renberen.khmertalking.model.VideoVO;
import com.renberen.module.android.library.core.util.DateUtils;
import com.renberen.module.android.library.core.util.FileUtils;
import com.renberen.module.android.library.ui.widget.asyncimageview.AsyncImageView;
import com.renberen.module.android.library.ui.widget.asyncimageview.listener.OnImageListener;
import com.renberen.module.android.library.ui.widget.asyncimageview.listener.OnImageViewLoadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook video data adapter.
 */
public class VideoAdapter extends BaseAdapter {

	/** The context that owns this adapter. */
	private Context context;
    /**
     * Owned by the adapter and never replaced, so getItems hands out the same list that getView
     * reads.
     */
    private List<VideoVO> items;
	
	public VideoAdapter(Context context) {
		this.context = context;
		this.items = new ArrayList<VideoVO>();
	}
	
    /**
     * Return the items of this adapter. 
     * @return the items of this adapter.
     */
    public List<VideoVO> getItems() {
        // Changes made through the returned list appear only after notifyDataSetChanged is called.
        return this.items;
    }
    
    /**
     * Clear all video items.
     */
    public void clearItems() {
        this.items.clear();
        this.notifyDataSetChanged();
    }
    
    /**
     * Add the video items.
     * @param videos
     */
    public void addItems(List<VideoVO> videos) {
        this.items.addAll(videos);
        this.notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int i) {
		return this.items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Video ids are strings parsed as longs; an id that is not a decimal number throws
		// NumberFormatException here.
		return Long.valueOf(this.items.get(i).getId());
	}

	@Override
	public View getView(int i, View v, ViewGroup vg) {
		Holder holder = null;
        if (v == null) {
        	LayoutInflater inflater = LayoutInflater.from(this.context);
        	v = inflater.inflate(R.layout.cell_video, vg, false);
            holder = new Holder(v);
            v.setTag(holder);
        }else {
            holder = (Holder)v.getTag();
        }
        
        holder.setVideo(this.items.get(i));
		return v;
	}
	
	/**
     * The cell holder.
     */
	class Holder {
		/**
		 * The id of the row's root view, captured when the Holder is built.
		 */
		private int viewId;
		private ProgressBar progressBar;
        private TextView descTextView;
        private TextView dateTextView;
        private AsyncImageView imageView;
        
        public Holder(View v) {
            this.viewId = v.getId();
            this.progressBar = (ProgressBar)v.findViewById(R.id.progressBar);
            this.descTextView = (TextView)v.findViewById(R.id.descTextView);
            this.dateTextView = (TextView)v.findViewById(R.id.dateTextView);
            this.imageView = (AsyncImageView)v.findViewById(R.id.imageView);
            
            // Each new Holder loads the typeface from assets again.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Hanuman.ttf");
            this.descTextView.setTypeface(typeface);
            // Set once per Holder; it only toggles the progress bar, so a failed load hides the
            // bar just as a finished one does.
            this.imageView.setOnImageViewLoadListener(new OnImageViewLoadListener() {
				
				@Override
				public void onLoadingStarted(AsyncImageView imageView) {
					progressBar.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onLoadingFailed(AsyncImageView imageView, Throwable e) {
					progressBar.setVisibility(View.GONE);
				}
				
				@Override
				public void onLoadingEnded(AsyncImageView imageView, Bitmap bitmap) {
					progressBar.setVisibility(View.GONE);
				}
			});
        }
        
        public int getId() {
            return this.viewId;
        }
        
        public void setVideo(VideoVO video) {
        	dateTextView.setText(DateUtils.getDate(video.getDate(), "dd/MM/yyyy hh:mm a"));
            descTextView.setText(video.getDescription());
            
            final String videoId = video.getId(); 
            // Replaced on every bind so the file name follows the video now in the row, not the
            // one a recycled view showed before; the id argument is ignored and the captured
            // videoId is used instead.
            this.imageView.setOnImageListener(new OnImageListener() {
				
				@Override
				public void onSaveImage(long id, byte[] bytes) {
					// Null bytes are not written, which leaves any earlier file for this video in
					// place.
					if (bytes != null) {
						FileUtils.write(context, "fb_video_" + videoId, bytes);
					}
				}
				
				@Override
				public byte[] getImageData(long id) {
					return FileUtils.readByte(context, "fb_video_" + videoId);
				}
			});
            // The parsed video id is passed as the image id, together with the thumbnail URL.
            this.imageView.loadImage(Long.valueOf(videoId), video.getThumbnail());
        }
    }
}
