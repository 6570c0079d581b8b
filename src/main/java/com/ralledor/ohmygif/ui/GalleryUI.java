/*
 * Shows the current item of the shared GifFilterManager as a looping video, with voting, sharing,
 * comments, previous/next navigation, an options menu and swipe navigation. ImageRefresher drives
 * the screen. It reads the current item, picks one of four display states, and reposts itself on
 * the static handler while the item is still downloading or unavailable. A broadcast receiver,
 * live only between onResume and onPause, reacts to vote results and to newly available images.
 * Subclasses supply the sort mode and can override allowsVoting, shouldReportOnSkip,
 * createOptionsMenu and getLoadErrorRes to change behaviour.
 */
package com.ralledor.ohmygif.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ralledor.ohmygif.App;
import com.zalvarex.network.NetworkUtils;
import com.zalvarex.ohmygif.AppHelper;
import com.zalvarex.ohmygif.FavoritesList;
import com.zalvarex.ohmygif.GifFilterManager;
import com.zalvarex.ohmygif.GifItem;
import com.zalvarex.ohmygif.ReportDialog;
import com.zalvarex.ohmygif.VoteCounter;
import com.zalvarex.ohmygif.account.AccountService.AccountServiceProvider;
import com.zalvarex.ohmygif.storage.MediaCache;
import com.zalvarex.ohmygif.storage.AppSettings;
import com.zalvarex.ohmygif.ui.DefaultOptionsMenu;
import com.zalvarex.ohmygiffree.R;

import java.util.Random;

public abstract class GalleryUI extends BannerAdUI
		implements GestureDetector.OnGestureListener, DefaultOptionsMenu.OptionsListener
{
	/**
	 * The handler is static, so every instance shares it, and its handleMessage ignores messages.
	 * It is used only to post and cancel the refresher and playback runnables.
	 */
	protected static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
		}
	};
	private final int mode = 1;
	/**
	 * Set true in onResume and false in onPause. ImageRefresher does nothing while this is false,
	 * which also ends its polling loop.
	 */
	protected boolean active = false;
	protected Random random = new Random();
	/**
	 * Set by ImageRefresher. When this flag or imageUnavailable is true, the moreimagesavailable
	 * broadcast triggers a new refresh. When loadingImage is true, skipping away marks the item
	 * reported.
	 */
	protected boolean outOfImages = false;
	protected boolean loadingImage;
	protected boolean imageUnavailable = false;
	private GestureDetector gestureDetector = null;

	protected GalleryViews views = new GalleryViews();

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, or every lookup returns null.
		setContentView(R.layout.main);
		views.voteContainer = findViewById(R.id.container_votes);
		views.titleText = (TextView)findViewById(android.R.id.title);
		views.previousButton = findViewById(R.id.button_previous);
		views.nextButton = findViewById(R.id.button_next);
		views.commentsButton = findViewById(R.id.button_comments);
		views.shareButton = findViewById(R.id.button_share);
		views.menuButton = findViewById(R.id.button_menu);
		views.messageLabel = (TextView)findViewById(R.id.label_gallery_message);
		views.videoPlayer = (VideoView)findViewById(R.id.video_player);
		views.galleryProgress = findViewById(R.id.progress_gallery_loading);
		views.videoProgress = (ProgressBar)findViewById(R.id.progress_video_load);
		views.mainHolder = (RelativeLayout)findViewById(R.id.mainholder);

		// Loop the clip once it finishes
		views.videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				// The clip restarts only when it reports a positive duration.
				if (mp.getDuration() > 0)
				{
					mp.start();
				}
			}
		});
		views.videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				// Returning true marks the error as handled. VideoView then shows no error dialog
				// of its own, and the completion listener is not called for the failure.
				return true;
			}
		});
		views.videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp)
			{
			}
		});

		// This empty listener is replaced by the toggle installed in setupOptionsMenu later in
		// onCreate.
		views.menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
			}
		});

		views.shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				GifItem current = GifFilterManager.getInstance().getCurrentItem();
				if (current != null)
				{
					final Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, GalleryUI.this.getString(R.string.share_comic_subject));

					shareIntent.putExtra(Intent.EXTRA_TEXT, AppHelper.getShareComicText(current));
					GalleryUI.this.startActivity(shareIntent);
				}
			}
		});

		views.commentsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (GifFilterManager.getInstance().getCurrentItem() != null)
				{
					startActivity(CommentsUI.createIntent(v.getContext(), GifFilterManager.getInstance().getCurrentItem().getImageId()));
				}
			}
		});
		views.nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				showNext();
			}
		});
		views.previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				showPrevious();
			}
		});
		findViewById(R.id.greenbutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				voteImage(true);
			}
		});
		findViewById(R.id.redbutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				voteImage(false);
			}
		});

		// This call needs mainHolder and menuButton to be looked up first. The gesture detector
		// feeds onFling, defined below.
		setupOptionsMenu();
		gestureDetector = new GestureDetector(this, this);
	}

	private void setupOptionsMenu()
	{

		// This is a hook; TopGalleryUI returns its own menu type here.
		views.optionsMenu = createOptionsMenu();

		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		rl.addRule(RelativeLayout.ALIGN_RIGHT);
		rl.addRule(RelativeLayout.BELOW, R.id.header);
		views.mainHolder.addView(views.optionsMenu);
		views.optionsMenu.setLayoutParams(rl);
		views.optionsMenu.setOptionsListener(this);

		views.menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The button toggles the menu: when show() returns false, the click hides the menu
				// instead.
				if (!views.optionsMenu.show())
				{
					views.optionsMenu.hide();
				}
			}
		});
		views.optionsMenu.hide(false);
	}

	protected DefaultOptionsMenu createOptionsMenu()
	{
		return new DefaultOptionsMenu(this);
	}

	/**
	 * Returns a set of two animations that run together: the loaded alpha animation, and a
	 * horizontal slide of toXDelta times the parent's width, given the alpha animation's duration.
	 * For example, -0.4f moves the view left by 40% of the parent's width. The receiver uses this
	 * to slide a vote button out.
	 */
	protected Animation createSlideAnimation(float toXDelta)
	{
		Animation alpha = AnimationUtils.loadAnimation(this, R.anim.hyperspace_jump);
		Animation slide = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_PARENT, toXDelta, Animation.ABSOLUTE,
				0, Animation.ABSOLUTE, 0);
		slide.setDuration(alpha.getDuration());
		AnimationSet result = new AnimationSet(false);
		result.addAnimation(alpha);
		result.addAnimation(slide);
		return result;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		this.setActive(true);

		// This registration must be balanced by the unregisterReceiver in onPause. Unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		IntentFilter filter = new IntentFilter("com.zalvarex.ohmygif.moreimagesavailable");
		filter.addAction("com.zalvarex.ohmygif.updateimgvotes");
		registerReceiver(voteReceiver, filter);

		// A sensitivity of 0 makes onFling ignore every gesture, so turning gestures off in
		// settings takes effect on the next resume.
		if (AppSettings.getInstance().isTouchGesturesEnabled())
		{
			swipeSensitivity = 8;
		}
		else
		{
			swipeSensitivity = 0;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		this.setActive(false);
		unregisterReceiver(voteReceiver);
	}

	/**
	 * Voting needs a network connection and a logged-in session. When offline, the user sees a
	 * toast. When logged out, LoginUI opens. The pressed button keeps its fade-in animation, and
	 * the vote receiver checks for it later to decide which button slides out.
	 */
	protected void voteImage(boolean vote)
	{
		if (NetworkUtils.isOnline(App.getAppContext()))
		{
			if (AccountServiceProvider.getInstance(App.getAppContext()).getSession().isLoggedIn())
			{
				View clicked;
				if (vote)
				{
					clicked = findViewById(R.id.greenbutton);
					GifItem item = GifFilterManager.getInstance().getCurrentItem();
					if (item != null)
					{
						item.votePositive();
					}
				}
				else
				{
					clicked = findViewById(R.id.redbutton);
					GifItem comicToVote = GifFilterManager.getInstance().getCurrentItem();
					if (comicToVote != null)
					{
						GifFilterManager.getInstance().getCurrentItem().voteNegative();
					}
				}
				Animation fadein = AnimationUtils.loadAnimation(this, R.anim.partial_fade_in);
				clicked.clearAnimation();
				clicked.startAnimation(fadein);
			}
			else
			{
				startActivity(new Intent(this, LoginUI.class));
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.vote_error_vote_offline), Toast.LENGTH_SHORT).show();
		}
	}

	public void showNext()
	{
		// Skipping away from an item that is still downloading marks it reported, unless a
		// subclass makes shouldReportOnSkip return false.
		if (loadingImage && shouldReportOnSkip())
		{
			GifFilterManager.getInstance().getCurrentItem().setReported(true);
		}
		// The refresher runs at once, on this thread, so the display updates for the new current
		// item without waiting for a post.
		GifFilterManager.getInstance().nextItem();
		(new ImageRefresher()).run();
	}

	public void showPrevious()
	{
		if (loadingImage && shouldReportOnSkip())
		{
			GifFilterManager.getInstance().getCurrentItem().setReported(true);
		}
		GifFilterManager.getInstance().previousItem();
		(new ImageRefresher()).run();
	}

	/**
	 * A hook; returning false lets a subclass leave items that are still loading unreported when
	 * the user skips them.
	 */
	protected boolean shouldReportOnSkip()
	{
		return true;
	}

	/**
	 * Used when there is no current item: shows the spinner while the manager is still loading,
	 * otherwise the subclass's error text.
	 */
	protected void showGalleryState()
	{
		if (GifFilterManager.getInstance().isCurrentLoading())
		{
			showGalleryLoading();
		}
		else
		{
			showMessage(getLoadErrorRes());
		}
	}

	protected int getLoadErrorRes()
	{
		return R.string.comment_error_loading;
	}

	/**
	 * This method and the three after it each make exactly one of these visible: the message
	 * label, the video, the video progress bar or the gallery spinner. The other three are hidden.
	 */
	protected void showMessage(int messageRes)
	{
		views.messageLabel.setText(messageRes);
		views.messageLabel.setVisibility(View.VISIBLE);
		views.videoPlayer.setVisibility(View.GONE);
		views.galleryProgress.setVisibility(View.GONE);
		views.videoProgress.setVisibility(View.GONE);
	}

	protected void showVideo()
	{
		views.messageLabel.setVisibility(View.GONE);
		views.videoPlayer.setVisibility(View.VISIBLE);
		views.videoProgress.setVisibility(View.GONE);
		views.galleryProgress.setVisibility(View.GONE);
	}

	protected void showVideoProgress()
	{
		views.messageLabel.setVisibility(View.GONE);
		views.videoPlayer.setVisibility(View.GONE);
		views.videoProgress.setVisibility(View.VISIBLE);
		views.galleryProgress.setVisibility(View.GONE);
	}

	protected void showGalleryLoading()
	{
		views.messageLabel.setVisibility(View.GONE);
		views.videoPlayer.setVisibility(View.GONE);
		views.videoProgress.setVisibility(View.GONE);
		views.galleryProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * Hiding a button clears its animation first, so a running fade cannot make it visible again.
	 * INVISIBLE keeps the button's layout space, and the button becomes non-clickable.
	 */
	protected void hideVoteButtons()
	{
		hideRedButton();
		hideGreenButton();
	}

	protected void hideRedButton()
	{
		findViewById(R.id.redbutton).clearAnimation();
		findViewById(R.id.redbutton).setVisibility(View.INVISIBLE);
		findViewById(R.id.redbutton).setClickable(false);
	}

	protected void hideGreenButton()
	{
		findViewById(R.id.greenbutton).clearAnimation();
		findViewById(R.id.greenbutton).setVisibility(View.INVISIBLE);
		findViewById(R.id.greenbutton).setClickable(false);
	}

	protected void showVoteButtons()
	{
		findViewById(R.id.greenbutton).clearAnimation();
		findViewById(R.id.greenbutton).setVisibility(View.VISIBLE);
		findViewById(R.id.greenbutton).setClickable(true);
		findViewById(R.id.redbutton).clearAnimation();
		findViewById(R.id.redbutton).setVisibility(View.VISIBLE);
		findViewById(R.id.redbutton).setClickable(true);
	}

	/**
	 * Only logged-in sessions mark items as visited.
	 */
	public void markViewed(GifItem item)
	{
		if (AccountServiceProvider.getInstance(App.getAppContext()).getSession().isLoggedIn())
		{
			if (!item.getVisited())
			{
				item.setVisited(true);
			}
		}
	}

	/**
	 * Called with null while nothing is playable. A missing or undownloaded item hides the
	 * comments and share buttons. In that case the menu button stays enabled only on screens
	 * without voting. The previous and next buttons become invisible and unclickable at the list's
	 * start and end.
	 */
	public void bindImage(GifItem item)
	{

		views.optionsMenu.setWithItem(item);

		if (item != null && item.isDownloaded())
		{
			updateVoteLabels(item);
			views.commentsButton.setVisibility(View.VISIBLE);
			views.shareButton.setVisibility(View.VISIBLE);
			views.menuButton.setEnabled(true);
		}
		else
		{
			updateVoteLabels(null);
			views.commentsButton.setVisibility(View.GONE);
			views.shareButton.setVisibility(View.GONE);
			views.menuButton.setEnabled(!allowsVoting());
		}
		if (GifFilterManager.getInstance().isCurrentAtStart())
		{
			views.previousButton.setVisibility(View.INVISIBLE);
			views.previousButton.setClickable(false);
		}
		else
		{
			views.previousButton.setVisibility(View.VISIBLE);
			views.previousButton.setClickable(true);
		}
		if (GifFilterManager.getInstance().isCurrentAtEnd())
		{
			views.nextButton.setVisibility(View.INVISIBLE);
			views.nextButton.setClickable(false);
		}
		else
		{
			views.nextButton.setVisibility(View.VISIBLE);
			views.nextButton.setClickable(true);
		}
	}

	protected boolean allowsVoting()
	{
		return true;
	}

	/**
	 * The ratio is truncated, not rounded. For example, a ratio of 0.737 becomes (int)73.7 = 73
	 * and shows "73%", and 120 votes shows "(120)". A null item hides the vote container but keeps
	 * its space.
	 */
	public void updateVoteLabels(GifItem item)
	{
		TextView percentLabel = (TextView)findViewById(R.id.votes_label_percent);
		TextView totalLabel = (TextView)findViewById(R.id.votes_label_total);
		if (item != null)
		{
			views.voteContainer.setVisibility(View.VISIBLE);
			percentLabel.setTextColor(VoteCounter.colorForRatio(item.getPositiveRatio()));
			percentLabel.setText((int)(item.getPositiveRatio() * 100) + "%");
			totalLabel.setText("(" + item.getVotes() + ")");
			// Items already voted on, and screens without voting, hide both vote buttons.
			if (item.getVoted() || !allowsVoting())
			{
				hideVoteButtons();
			}
			else
			{
				showVoteButtons();
			}
		}
		else
		{
			views.voteContainer.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Chooses one of four states for the current item. A downloaded item plays from the cache. An
	 * empty list shows the gallery state and waits for a broadcast. An item that is not votable
	 * shows a message and retries in 1000 ms. Otherwise the download is still in progress, so the
	 * refresher shows progress and retries in 400 ms.
	 */
	public class ImageRefresher
			implements Runnable
	{
		@Override
		public void run()
		{
			if (isActive())
			{
				GifItem item;
				// removeCallbacks matches this runnable instance, so only reposts of this same
				// refresher are dropped before the branch runs again.
				handler.removeCallbacks(this);
				handler.removeCallbacks(playbackRunnable);
				item = GifFilterManager.getInstance().getCurrentItem();
				if (item != null && item.isDownloaded())
				{
					String filePath = MediaCache.findCachedFile(item.getFileName());
					views.videoPlayer.setVideoURI(Uri.parse(filePath));
					views.videoPlayer.start();

					// Gives the player 400 ms, then starts it through playbackRunnable if start()
					// did not already get it playing.
					handler.postDelayed(playbackRunnable, 400);

					markViewed(item);
					bindImage(item);
					showVideo();
					outOfImages = false;
					imageUnavailable = false;
					loadingImage = false;
				}
				else if (GifFilterManager.getInstance().getCurrentCount() == 0)
				{
					showGalleryState();
					bindImage(null);
					// No repost happens here; a moreimagesavailable broadcast sees this flag and
					// starts a new refresh.
					outOfImages = true;
					imageUnavailable = false;
					loadingImage = false;
				}
				else if (item != null && !item.getVotable())
				{
					showMessage(R.string.gallery_image_not_available);
					bindImage(null);
					outOfImages = false;
					imageUnavailable = true;
					loadingImage = false;
					handler.postDelayed(this, 1000);
				}
				else
				{
					// Still downloading: show progress and poll again
					views.videoProgress.setProgress(item.getProgress());
					outOfImages = false;
					imageUnavailable = false;
					loadingImage = true;
					showVideoProgress();
					bindImage(null);
					handler.postDelayed(this, 400);
				}
			}
		}
	}

	/**
	 * Starts playback only when the player is idle and reports a known positive duration.
	 */
	protected Runnable playbackRunnable = new Runnable() {
		@Override
		public void run()
		{
			if (!views.videoPlayer.isPlaying() && views.videoPlayer.getDuration() > 0)
			{
				views.videoPlayer.start();
			}
		}
	};

	abstract protected int getSortMode();
	private BroadcastReceiver voteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A vote result is acted on only when its imageid matches the current item; the
			// default of -1 means the extra is missing. After a successful vote, the vote labels
			// refresh when the last slide animation ends. If neither button slid out, they refresh
			// at once.
			if (intent.getAction().equals("com.zalvarex.ohmygif.updateimgvotes"))
			{
				String message = intent.getStringExtra("message");
				if (message != null)
				{
					Toast.makeText(GalleryUI.this, message, Toast.LENGTH_SHORT).show();
				}
				Long imageid = intent.getLongExtra("imageid", -1);
				GifItem currentItem = GifFilterManager.getInstance().getCurrentItem();
				if (currentItem != null && imageid != -1)
				{
					if (imageid == currentItem.getImageId())
					{
						Animation.AnimationListener listener = new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation)
							{

							}

							@Override
							public void onAnimationRepeat(Animation animation)
							{

							}

							@Override
							public void onAnimationEnd(Animation animation)
							{
								updateVoteLabels(GifFilterManager.getInstance().getCurrentItem());
							}
						};
						Animation result = null;
						if (intent.getBooleanExtra("sucessfull_voted", false))
						{
							Animation disappear = AnimationUtils.loadAnimation(GalleryUI.this, android.R.anim.fade_out);
							disappear.setDuration(300);
							disappear.setFillAfter(true);

							// The button pressed in voteImage still holds its fade-in animation,
							// so it slides out. A button with no animation fades out with the
							// shared fade-out animation instead.
							if (findViewById(R.id.greenbutton).getAnimation() != null)
							{
								result = createSlideAnimation(-0.4f);
								findViewById(R.id.greenbutton).startAnimation(result);
							}
							else
							{
								findViewById(R.id.greenbutton).startAnimation(disappear);
							}

							if (findViewById(R.id.redbutton).getAnimation() != null)
							{
								result = createSlideAnimation(0.4f);
								findViewById(R.id.redbutton).startAnimation(result);
							}
							else
							{
								findViewById(R.id.redbutton).startAnimation(disappear);
							}
						}
						if (result != null)
						{
							result.setAnimationListener(listener);
						}
						else
						{
							updateVoteLabels(GifFilterManager.getInstance().getCurrentItem());
						}
					}
				}
			}
			else if (intent.getAction().equals("com.zalvarex.ohmygif.moreimagesavailable"))
			{
				// The refresh runs only if the last one ended with an empty list or an unavailable
				// item. Rebinding afterwards updates the previous and next buttons for the larger
				// list.
				if (outOfImages || imageUnavailable)
				{
					(new ImageRefresher()).run();
				}
				GifItem item;
				item = GifFilterManager.getInstance().getCurrentItem();
				bindImage(item);
			}
		}
	};

	/**
	 * Holds the views looked up once in onCreate; subclasses read them through the views field.
	 */
	protected final class GalleryViews
	{
		protected View voteContainer;
		protected View previousButton;
		protected View nextButton;
		protected View commentsButton;
		protected View shareButton;
		protected View menuButton;
		protected View galleryProgress;
		protected TextView titleText;
		protected TextView messageLabel;
		protected VideoView videoPlayer;
		protected ProgressBar videoProgress;
		protected DefaultOptionsMenu optionsMenu;
		protected RelativeLayout mainHolder;
	}


	/**
	 * Dialog 1 offers two formats. The choice is matched by its label text: picking the video
	 * label caches the current item locally, and any other choice downloads it to the GIF
	 * directory. Both paths toast the download path.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
			case 1:
				AlertDialog.Builder builder;
				builder = new AlertDialog.Builder(this);

				builder.setTitle(R.string.download_video_format_gif_dialog_tittle);
				final CharSequence[] items = {getString(R.string.download_video_format_gif), getString(R.string.download_video_format_video)};
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item)
					{
						if (((String)items[item]).equals(getString(R.string.download_video_format_video)))
						{
							MediaCache.ensureLocal(GifFilterManager.getInstance().getCurrentItem());
						}
						else
						{
							MediaCache.downloadToGifDir(GifFilterManager.getInstance().getCurrentItem());
						}
						Toast.makeText(GalleryUI.this, getString(R.string.toast_downloading) + ":\n" + AppSettings.getInstance().getDownloadPath(), Toast.LENGTH_SHORT)
						        .show();
					}
				});

				dialog = builder.create();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back closes the options menu first; the key is consumed only when hide() returns
			// true.
			if (views.optionsMenu.hide())
			{
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void showReportDialog(long imageId)
	{
		// The tag lookup keeps a second report dialog from stacking on one that is already
		// showing.
		if (getSupportFragmentManager().findFragmentByTag("uikmIkafdoksag9a") == null)
		{
			ReportDialog.newInstance(imageId, 1).show(getSupportFragmentManager(), "uikmIkafdoksag9a");
		}
	}

	@Override
	public void onAddFavorites(GifItem item)
	{
		// Both outcomes toast: if the item is already marked favorited, or addFavorite returns
		// false, the user sees "already favorited".
		if (item.getFavorited() || !FavoritesList.getInstance().addFavorite(item))
		{
			Toast.makeText(this, this.getString(R.string.favorites_already_favorited), Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(this, this.getString(R.string.favorites_added_favorites), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRemoveFavorites(GifItem item)
	{
		// onFavoriteRemoved runs only when removeItem returns true, so a subclass can react, for
		// example by refreshing its list.
		if (FavoritesList.getInstance().removeItem(item))
		{
			Toast.makeText(this, this.getString(R.string.favorites_removed_favorited), Toast.LENGTH_SHORT).show();
			onFavoriteRemoved();
		}
	}

	protected void onFavoriteRemoved()
	{
	}

	@Override
	public void onDownload(GifItem item)
	{
		showDialog(1);
	}

	@Override
	public void onReport(GifItem item)
	{
		// Reporting needs a login, like voting.
		if (AccountServiceProvider.getInstance(App.getAppContext()).getSession().isLoggedIn())
		{
			showReportDialog(item.getImageId());
		}
		else
		{
			startActivity(new Intent(this, LoginUI.class));
		}
	}
	/**
	 * Reset in onResume from the touch-gesture setting: 8 enables swiping and 0 disables it.
	 */
	private int swipeSensitivity = 8;
	private final int minSwipeDistance = 150;
	private final int maxVerticalOffset = 250;
	private final int swipeSpeedHint = 8;
	private final int swipeOffset = 0;
	private final int minFlingVelocity = 250;
	private final int maxFlingVelocity = 600;

	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		if (swipeSensitivity > 0)
		{
			try
			{
				// Screen density is read once, on the first fling, and cached in densityDpi.
				if (densityDpi < 0)
				{
					DisplayMetrics dm = new DisplayMetrics();
					this.getWindowManager().getDefaultDisplay().getMetrics(dm);
					densityDpi = dm.densityDpi;
				}

				// Drags that drift more than 250 px vertically are not treated as horizontal
				// swipes.
				if (Math.abs(e1.getY() - e2.getY()) > maxVerticalOffset)
				{
					return false;
				}

				// Required velocity scales with screen density, clamped to [minFlingVelocity, maxFlingVelocity]
				if (e1.getX() - e2.getX() > minSwipeDistance && Math.abs(velocityX) > Math.min(Math.max(swipeSensitivity * densityDpi, minFlingVelocity), maxFlingVelocity))
				{
					//接纳横向滑动操作
					this.showNext();
				}
				else if (e2.getX() - e1.getX() > minSwipeDistance && Math.abs(velocityX) > Math.min(Math.max(swipeSensitivity * densityDpi, minFlingVelocity), maxFlingVelocity))
				{
					this.showPrevious();
				}
			}
			catch (Exception e)
			{
			}
		}
		// The method returns false even after a swipe, and any exception thrown above is caught
		// and ignored.
		return false;
	}
	private int densityDpi = -1;

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches that no child view consumed arrive here and go to the gesture detector, which
		// calls onFling.
		if (gestureDetector.onTouchEvent(event))
		{
			return true;
		}
		return false;

	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}
}
