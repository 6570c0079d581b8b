/*
 * Shows each favorite as a cell whose bitmap is loaded off the main thread. Every getView call
 * inflates a new cell and starts a thread that fetches the item's bitmap. That thread then posts a
 * runnable that sets the image and hides the progress bar.
 */
package com.zalvarex.ohmygif.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalvarex.ohmygif.GifItem;
import com.zalvarex.ohmygiffree.R;

import java.util.List;

public class FavoriteAdapter extends ArrayAdapter<GifItem> {
	/**
	 * Created without a looper argument, so it posts to the thread that builds the adapter; that
	 * thread must have a Looper for the image updates to run.
	 */
	Handler handler = new Handler() {
	};
	protected final Context context;
	protected final LayoutInflater inflater; 
	protected int itemWidth;
	protected int itemHeight;
	
	public FavoriteAdapter(Context context, List<GifItem> objects, int width, int height) {
		super(context, 0, objects);
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemWidth = width;
		itemHeight = height;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View view = inflater.inflate(R.layout.favoritecell, null);
		final GifItem gifItem = this.getItem(position); 
		final ImageView image = (ImageView)view.findViewById(R.id.favorite_mini_image);
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBarMiniImage);

		Thread t = new Thread() {
			public void run() {
				// Background priority keeps the fetch from competing with the UI thread.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND); 
				final Bitmap bitmap = gifItem.getBitmap();
				
				Runnable updateImage = new Runnable() {
					@Override
					public void run() {
						image.setImageBitmap(bitmap);
						progressBar.setVisibility(View.GONE);
					}
				};

				handler.post(updateImage);
			}					
		};
		t.start();		
		return view;
	}
}
