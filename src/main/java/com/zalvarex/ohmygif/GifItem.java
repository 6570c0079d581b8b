/*
 * Holds one GIF's state on top of the vote counts from VoteCounter: its id, file name, visited,
 * favorited, offline and hidden flags, download progress and rank. Voting and marking an item
 * visited hand their work to background threads, which talk to the server or the local database
 * and report back through broadcasts. File paths, cache lookups, downloads and bitmaps are all
 * delegated to MediaCache, keyed by the file name.
 */
package com.zalvarex.ohmygif;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralledor.ohmygif.App;
import com.zalvarex.stats.StatsManager;
import com.zalvarex.ohmygif.account.AccountService.AccountServiceProvider;
import com.zalvarex.ohmygif.storage.LocalDatabase;
import com.zalvarex.ohmygif.storage.MediaCache;
import com.zalvarex.ohmygif.storage.OhMyGifApi;
import com.zalvarex.ohmygiffree.R;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public class GifItem extends VoteCounter {

	private long imageId;
	private String fileName;
	private boolean visited;
	private boolean favorited;
	private boolean offline;
	private long timestamp;
	private boolean hidden;
	
	
	private boolean loading = false;
	private boolean votable = true;
	private int progress = 0;
	
	private boolean reported = false;
	
	
	private int rank = 0;
	
	private boolean selected = false;

	
	public GifItem(long imageId, String fileName, boolean visited, boolean voted, boolean favorited, boolean offline, long votes, long positives, long timestamp, int rank) {
		this.imageId = imageId;
		this.fileName = fileName;
		this.visited = visited;
		this.voted = voted;
		this.votes = votes;
		this.positives = positives;
		this.favorited = favorited;
		this.offline = offline;
		this.timestamp = timestamp;
		
		this.hidden = false;
		
		this.rank = rank;
		
		// Progress starts at 100 when MediaCache already finds a cached file for this name,
		// otherwise at 0.
		this.progress = MediaCache.findCachedFile(fileName) != null ? 100 : 0;
	}
	

	 /**
	  * Two items are equal only when both are GifItems with the same imageId, whatever their other
	  * fields hold; a failed cast or a null argument gives false.
	  */
	 @Override
	public boolean equals(Object o) {
		boolean result = false;
		GifItem anotherObject = null;
		try {
			anotherObject = (GifItem) o;
		} catch (Exception e) {
			return result;
		}
		
		if (anotherObject != null) {
			if (anotherObject.getImageId() == imageId) {
				result = true;
			}
		}
		
		return result;
	}
	 
	 
	/**
	 * Replaces the part after the last dot with .jpg, so "a.b.gif" becomes "a.b.jpg". A null name,
	 * a name with no dot, or a name whose first dot is at index 0 gives an empty string.
	 */
	public String getThumbnailName() {
		if (fileName != null && fileName.indexOf(".") > 0) {
			return fileName.substring(0, fileName.lastIndexOf(".")) + ".jpg";
		}
		
		return "";
	}

	
	public int getProgress() {
		return progress;
	}

	
	public void setProgress(int progress) {
		this.progress = progress;
	}

	
	public boolean getVotable() {
		return votable;
	}

	
	public String getLocalPath(boolean isThumbnail) {
		return MediaCache.fileNameOf(fileName, isThumbnail);
	}

	
	public boolean getHidden() {
		return hidden;
	}

	
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean getOffline() {
		return offline;
	}
	
	public boolean getLoading() {
		return loading;
	}
	
	public void setLoading(boolean loading) {
		this.loading = loading;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public long getImageId() {
		return imageId;
	}

	public String getFileName() {
		return fileName;
	}

	public boolean getVisited() {
		return visited;
	}
	
	public String getGifName() {
		// Uses the same extension swap as the thumbnail, so "clip.mp4" becomes "clip.gif"; a name
		// with no dot past index 0 comes back unchanged.
		return fileName.lastIndexOf(".") > 0 ? fileName.substring(0, fileName.lastIndexOf(".")) + ".gif" : fileName;
	}
	
	public void setVisited(boolean visited) {
		// Only a change from false to true, made while the session reports a logged-in user, does
		// anything. Clearing the flag, setting it again, or visiting while logged out leaves the
		// field as it was.
		if (visited && !this.visited && AccountServiceProvider.getInstance(App.getAppContext()).getSession().isLoggedIn()) {
			
			this.visited = visited;
			
			StatsManager.getInstance().updateStat(200, 1, true, true, false);
			
			// The database write runs on a low-priority thread so the caller is not held up; for
			// offline items, the visitedchanged broadcast is sent after the write.
			Thread thread = new Thread() {
				@Override
				public void run() {
					LocalDatabase.getInstance().markImageVisited(imageId);
					
					if (getOffline()) {
						App.getAppContext().sendBroadcast(new Intent("com.zalvarex.ohmygif.visitedchanged"));
					}
				}
			};
			thread.setPriority(Thread.MIN_PRIORITY);
			
			thread.start();
		}
	}


	public boolean getFavorited() {
		return favorited;
	}


	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}


	/**
	 * An item counts as downloaded only when the cache finds a file for this name and that file is
	 * not empty.
	 */
	public boolean isDownloaded() {
		
		String filename = MediaCache.findCachedFile(fileName);
		
		return filename != null && new File(filename).length() > 0;
	}

	/**
	 * Each call sends one updateimgvotes broadcast carrying imageid, voted and message. An item
	 * already marked voted gets its message at once on the calling thread, without contacting the
	 * server.
	 */
	protected void vote(final int amount) {
		final Intent request =
				new Intent("com.zalvarex.ohmygif.updateimgvotes").putExtra("imageid", imageId).putExtra("voted", false);
		if (voted) {
			request.putExtra("message", App.getAppContext().getString(R.string.vote_image_already_voted));
			App.getAppContext().sendBroadcast(request);
		} else {
			// The rating request runs on a new thread. The result code picks the message, and only
			// code 0 sets voted to true in the intent and updates the local counts.
			new Thread() {
				@Override
				public void run() {
					int retVal = OhMyGifApi.rateGif(AccountServiceProvider.getInstance(App.getAppContext()).getSession().getUserId(),
							AccountServiceProvider.getInstance(App.getAppContext()).getSession().getUserPassword(),
							imageId, amount);

					boolean success = false;
					switch (retVal) {

					case 5: {
						request.putExtra("message", App.getAppContext().getString(R.string.vote_error_authenticating));
						break;
					}
					case 18: {
						// Code 18 also sets the local voted flag, so later calls stop at the early
						// check.
						GifItem.this.setVoted(true);
						request.putExtra("message", App.getAppContext().getString(R.string.vote_image_already_voted));
						break;
					}
					case 47: {
						request.putExtra("message", App.getAppContext().getString(R.string.comment_error_you_cant_vote));
						break;
					}
					case 0: {
						request.putExtra("voted", true);
						if (amount == 0) {
							// GifItem.super calls VoteCounter's counters directly, because calling
							// this class's own overrides here would start another vote request. An
							// amount other than 0 or 1 changes no counts.
							GifItem.super.voteNegative();
						} else if (amount == 1) {
							GifItem.super.votePositive();
						}
						StatsManager.getInstance().updateStat(300, 1, true, true, false);
						request.putExtra("message", App.getAppContext().getString(R.string.vote_vote_sent));

						success = true;
						break;
					}
					default: {
						request.putExtra("message", App.getAppContext().getString(R.string.vote_unknown_error));
						break;
					}
					}
					// The success flag is sent under the key sucessfull_voted, next to the extras
					// added earlier.
					request.putExtra("sucessfull_voted", success);
					App.getAppContext().sendBroadcast(request);
				}
			}.start();
		}
	}


	

	@Override
	public void votePositive() {
		vote(1);
	}


	public boolean getReported() {
		return reported;
	}
	
	public void setReported(boolean reported) {
		this.reported = reported;
	}

	@Override
	public void voteNegative() {
		vote(0);
	}

	
	@Override
	public String toString() {
		return "id=" + imageId + " voted=" + voted + " visited=" + visited + " votes="
				+ votes + " positives=" + positives + " favorited"
				+ favorited + " offline " + offline;
	}

	
	public int getRank() {
		return rank;
	}


	/**
	 * Blocks the calling thread until the latch passed to MediaCache.startDownload is counted
	 * down; an interrupt ends the wait and only prints the stack trace.
	 */
	public void download(String path) {
		CountDownLatch latch = new CountDownLatch(1);
		
		
		MediaCache.startDownload(this, path, latch, 0, 0);
		
		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}


	public Bitmap getBitmap() {
		
		String path = MediaCache.getCachedPath(this);
		
		// Returns null when no cached path exists; otherwise it decodes the file at that path.
		return path != null ? BitmapFactory.decodeFile(path) : null;
	}


	
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}


	

}
