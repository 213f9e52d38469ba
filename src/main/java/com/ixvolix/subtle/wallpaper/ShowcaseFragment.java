/*
 * Fetches a JSON list of wallpapers on a worker thread and shows the unlocked ones in a pager
 * whose side pages shrink and fade while the background blends between page colours, or an error
 * frame with a retry control when loading fails. onCreateView binds the views and fades in the
 * progress bar; onActivityCreated takes the host activity as the DonateListener and starts a
 * WallpaperLoadTask, whose onLoaded or onLoadFailed runs on the main thread. The page transformer
 * and page-change listener read the adapter field, so they are created only after a successful
 * load has set it. A Handler replays the donate icon's animation every two seconds until the
 * shared stopped flag is set; onStart clears the flag and restarts it.
 */
package com.ixvolix.subtle.wallpaper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.app.Fragment;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvolix.subtle.wallpaper.utils.AppUtils;
import com.ixvolix.subtle.wallpaper.sparkbutton.SparkButton;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowcaseFragment extends Fragment implements OnClickListener {
	protected ViewPager viewPager;
	WallpaperPagerAdapter adapter;
	private WallpaperLoadTask loadTask;

	View rootView;
	View progressBar;
	View backgroundView;
	TextView errorTextView;
	View errorFrame;

	/**
	 * Set by onStop and by any page selection; pulseRunnable checks it on each run and stops
	 * reposting itself once it is true.
	 */
	private boolean stopped = false;
	private DonateListener listener;
	private SparkButton donateIcon;
	/**
	 * Read once in onCreateView; the page transformer hides right-hand pages whose left edge lies
	 * past it.
	 */
	private int screenWidth;

	/**
	 * Implemented by the host activity; onClick forwards donate taps to it.
	 */
	public interface DonateListener {
		void onDonateClicked();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				  Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_showcase, container,
				false);
		initScreenWidth();
		// Must run before fadeInProgress and before startLoading in onActivityCreated, since both
		// use the bound views; it also posts the first pulse.
		bindViews();
		fadeInProgress();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast throws ClassCastException unless getActivity() returns a DonateListener.
		listener = (DonateListener) getActivity();
		startLoading();
	}

	@Override
	public void onStart() {
		super.onStart();
		stopped = false;
		// Restarts the pulse once stopped has ended it; removing it first keeps a single one running.
		pulseHandler.removeCallbacks(pulseRunnable);
		pulseHandler.post(pulseRunnable);
	}

	/**
	 * Cancels any earlier task, since handleResult drops a cancelled task's result, so only the
	 * newest load reaches the views.
	 */
	private void startLoading() {
		donateIcon.setOnClickListener(this);

		if (loadTask != null) {
			loadTask.cancel(true);
		}

		loadTask = new WallpaperLoadTask() {
			@Override
			protected void onLoadStart() {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onLoaded(ArrayList<Wallpaper> wallpapers) {
				// A new adapter is built on each successful load; the listener and transformer
				// created below read colours from this field.
				adapter = new WallpaperPagerAdapter(getChildFragmentManager(), getActivity(),
						wallpapers);

				viewPager.setAdapter(adapter);
				viewPager.setCurrentItem(0);

				// onLoaded is only called with a non-empty list, so index 0 always exists here.
				backgroundView.setBackgroundColor(adapter.getWallpaper(0)
						.getBackgroundColor());

				viewPager.setOffscreenPageLimit(3);
				viewPager.setPageTransformer(false, createPageTransformer());
				viewPager.setOnPageChangeListener(createPageChangeListener());

				try {
					progressBar
							.animate()
							.scaleX(1.2f)
							.scaleY(1.2f)
							.alpha(0)
							.setDuration(600)
							.setInterpolator(
									new FastOutSlowInInterpolator())
							.setListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(
										Animator animation) {
									progressBar.setVisibility(View.GONE);
									// The fade can end after the fragment has left its activity.
									if (getActivity() != null)
										getActivity().getWindow()
												.setBackgroundDrawable(null);
								}
							}).start();
				} catch (Exception e) {
					progressBar.setVisibility(View.GONE);
				}

				// The pager starts at 75% size and invisible, then grows to full size and opacity
				// over 700 ms after a 100 ms delay.
				viewPager.setScaleX(0.75f);
				viewPager.setScaleY(0.75f);
				viewPager.setAlpha(0f);
				try {
					viewPager
							.animate()
							.scaleX(1f)
							.scaleY(1f)
							.alpha(1f)
							.setDuration(700)
							.setStartDelay(100)
							.setListener(null)
							.setInterpolator(
									new FastOutSlowInInterpolator())
							.start();
				} catch (Exception e) {
					viewPager.setAlpha(1f);
				}
			}

			@Override
			protected void onLoadFailed() {

				// Ends a retry's fade-out first: its end would otherwise hide the frame again.
				errorFrame.animate().cancel();
				errorFrame.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.retry).setOnClickListener(
						retryClickListener);
				progressBar
						.animate()
						.scaleX(1.2f)
						.scaleY(1.2f)
						.alpha(0)
						.setDuration(600)
						.setInterpolator(new FastOutSlowInInterpolator())
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								progressBar.setVisibility(View.GONE);
							}
						}).start();

				// The text depends on AppUtils.isConnected for TYPE_WIFI: true shows
				// could_not_load_wallpapers, false shows no_internet.
				errorTextView
						.setText(AppUtils
								.isConnected(getActivity(),
										ConnectivityManager.TYPE_WIFI) ? R.string.could_not_load_wallpapers
								: R.string.no_internet);
				errorFrame.setScaleX(0.75f);
				errorFrame.setScaleY(0.75f);
				errorFrame.setAlpha(0f);

				// The error frame appears 350 ms into the progress bar's 600 ms fade-out, so the
				// two overlap.
				errorFrame
						.animate()
						.scaleX(1f)
						.scaleY(1f)
						.alpha(1f)
						.setDuration(450)
						.setStartDelay(350)
						.setListener(null)
						.setInterpolator(new FastOutSlowInInterpolator())
						.start();
			}
		};

		// executeOnExecutor runs onPreExecute on this thread, so onLoadStart has made the progress
		// bar visible before start returns.
		loadTask.start();
	}

	/**
	 * Starts a new load and detaches itself, so further taps cannot start more loads until
	 * onLoadFailed attaches it again; the error frame then fades out while the progress bar grows
	 * back in.
	 */
	OnClickListener retryClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			startLoading();
			rootView.findViewById(R.id.retry).setOnClickListener(null);

			errorFrame.animate().scaleX(1.2f).scaleY(1.2f).alpha(0)
					.setDuration(600)
					.setInterpolator(new FastOutSlowInInterpolator())
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							errorFrame.setVisibility(View.GONE);
						}
					}).start();

			progressBar.setScaleX(0.75f);
			progressBar.setScaleY(0.75f);
			progressBar.setAlpha(0f);

			progressBar
					.animate()
					.scaleX(1f)
					.scaleY(1f)
					.alpha(1f)
					.setDuration(450)
					.setStartDelay(350)
					.setListener(null)
					.setInterpolator(new FastOutSlowInInterpolator())
					.start();
		}
	};

	// Blends the background colour between neighbouring wallpapers while scrolling
	final ViewPager.OnPageChangeListener createPageChangeListener() {
		// currentColor starts as page 0's colour; updatePending and lastPosition decide when the
		// pair of colours is read again.
		return new ViewPager.OnPageChangeListener() {

			int currentColor = adapter.getWallpaper(0)
					.getBackgroundColor();
			int nextColor;
			ArgbEvaluator evaluator = new ArgbEvaluator();
			boolean updatePending = true;
			int lastPosition = viewPager.getCurrentItem();

			@Override
			public void onPageScrolled(int position, float positionOffset,
						  int positionOffsetPixels) {

				// Colours are re-read on the first scroll frame after the pager goes idle, or
				// whenever position, the page at the left of the viewport, changes.
				if (updatePending
						|| lastPosition != position) {
					lastPosition = position;
					// Frames exactly on a page are skipped, so updatePending stays true until a
					// frame between two pages is seen; on the last page position + 1 equals the
					// count and nextColor keeps its earlier value.
					if (positionOffset > 0 && positionOffset < 1) {
						if (positionOffset > .5) {
							currentColor = adapter.getWallpaper(position).getBackgroundColor();
							if (position + 1 < adapter.getCount())
								nextColor = adapter.getWallpaper(
										position + 1).getBackgroundColor();
						} else {
							if (position + 1 < adapter.getCount())
								nextColor = adapter.getWallpaper(
										position + 1).getBackgroundColor();
							currentColor = adapter.getWallpaper(position).getBackgroundColor();
						}
						updatePending = false;
					}
				}
				// Example: at position 2 with offset 0.25 the background is a quarter of the way
				// from page 2's colour to page 3's.
				if (positionOffset < 1
						&& positionOffset > 0) {
					backgroundView
							.setBackgroundColor((Integer) evaluator.evaluate(
									positionOffset, currentColor, nextColor));
				}
			}

			@Override
			public void onPageSelected(int position) {
				// Any page selection ends the donate pulse until onStart runs again.
				stopped = true;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// When the pager is idle, the background snaps to the current page's colour and the
				// next scroll re-reads both colours.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					currentColor = adapter.getWallpaper(
							viewPager.getCurrentItem()).getBackgroundColor();
					backgroundView.setBackgroundColor(currentColor);
					updatePending = true;
				}

			}
		};
	}

	/**
	 * Width of the first page the transformer sees, cached once; -1 means not yet read. location
	 * is a buffer reused by every getLocationInWindow call.
	 */
	float pageWidth = -1;
	int[] location = new int[2];

	// Scales and fades side pages and hides those far off screen
	final ViewPager.PageTransformer createPageTransformer() {
		// Half the fab_size dimension in whole pixels, using integer division: 57 gives 28. Every
		// page is lifted by this amount.
		final float distanceBetweenFabCenters = getActivity()
				.getResources().getDimensionPixelOffset(R.dimen.fab_size) / 2;

		return new ViewPager.PageTransformer() {

			@Override
			public void transformPage(View page, float position) {
				// These defaults apply to pages more than one page away from the centre.
				float scale = 0.6f;
				float alpha = 0.8f;
				if (pageWidth < 0) {
					pageWidth = page.getWidth();
				}
				// Beyond one page to the left, a page is hidden once the point 60% across it has
				// passed the window's left edge, and shown again otherwise.
				if (position < -1) {

					page.getLocationInWindow(location);
					if (location[0] + page.getWidth() * 0.6f < 0) {
						if (page.getVisibility() == View.VISIBLE) {
							page.setVisibility(View.GONE);
						}
					} else if (page.getVisibility() == View.GONE) {
						page.setVisibility(View.VISIBLE);
					}
				} else if (position < 0) {
					// Scale grows linearly from 0.6 at -1 to 0.8 at 0 and alpha from 0.8 to 1; at
					// -0.5 the page has scale 0.7 and alpha 0.9 and shifts right by an eighth of
					// pageWidth.
					scale = 0.6f + (0.8f - 0.6f)
							* (1 - Math.abs(position));
					alpha = 0.8f + (1 - 0.8f)
							* (1 - Math.abs(position));
					page.setTranslationX(pageWidth * Math.abs(position) / 4);
					if (page.getVisibility() == View.GONE) {
						page.setVisibility(View.VISIBLE);
					}
				} else if (position == 0) {
					// The centred page is always at scale 0.8 and full alpha, and is made visible
					// if it was hidden.
					if (page.getVisibility() == View.GONE) {
						page.setVisibility(View.VISIBLE);
						scale = 0.8f;
						alpha = 1f;
					} else {
						scale = 0.8f;
						alpha = 1f;
					}
				} else if (position <= 1) {
					// This mirrors the left side: at 0.25 the page has scale 0.75 and alpha 0.95
					// and shifts left by a sixteenth of pageWidth.
					scale = 0.6f + (0.8f - 0.6f)
							* (1 - position);
					alpha = 0.8f + (1 - 0.8f)
							* (1 - Math.abs(position));
					page.setTranslationX(-pageWidth * Math.abs(position) / 4);
					if (page.getVisibility() == View.GONE) {
						page.setVisibility(View.VISIBLE);
					}
				} else {

					// Beyond one page to the right, a page is hidden once its left edge is past
					// screenWidth, and shown again otherwise.
					page.getLocationInWindow(location);
					if (location[0] > screenWidth) {
						if (page.getVisibility() == View.VISIBLE) {
							page.setVisibility(View.GONE);
						}
					} else if (page.getVisibility() == View.GONE) {
						page.setVisibility(View.VISIBLE);
					}
				}

				// Every page gets its scale, alpha and lift here, whichever branch it took.
				page.setScaleX(scale);
				page.setScaleY(scale);

				page.setTranslationY(-distanceBetweenFabCenters);
				page.setAlpha(alpha);
			}
		};
	}

	/**
	 * doInBackground fills wallpapers on a worker thread; onPostExecute then passes the list or
	 * the failure to the subclass's callbacks on the main thread.
	 */
	abstract class WallpaperLoadTask
			extends
			AsyncTask<Void, Void, Boolean> {

		private ArrayList<Wallpaper> wallpapers;

		void start() {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			onLoadStart();
		}

		protected abstract void onLoadStart();

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean success = false;
			OkHttpClient client = new OkHttpClient();
			// The URL comes from the wallpapers.url system property, with a built-in default.
			Request request = new Request.Builder()
					.url(System.getProperty("wallpapers.url", "https://raw.githubusercontent.com/example-org/main/master/public/json/wallpapers.json")).build();

			try {
				Response response = client.newCall(request).execute();
				// Only a 200 reply with a body is parsed; any other reply is closed and counts as
				// a failure.
				if (response.code() == 200 && response.body() != null) {
					JSONObject jsonObject = new JSONObject(response.body().string());
					if (jsonObject.has("wallpapers")) {
						wallpapers = new ArrayList<>();
						JSONArray jsonArray = jsonObject.getJSONArray("wallpapers");
						// Each field is optional, and missing ones keep Wallpaper's defaults; a
						// backgroundColor that Color.parseColor rejects throws and fails the whole
						// load.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject wallpaperObject = jsonArray.getJSONObject(i);
							Wallpaper wp = new Wallpaper();
							if (wallpaperObject.has("locked"))
								wp.locked = wallpaperObject.getBoolean("locked");
							if (wallpaperObject.has("title"))
								wp.title = wallpaperObject.getString("title");
							if (wallpaperObject.has("subtitle"))
								wp.subtitle = wallpaperObject.getString("subtitle");
							if (wallpaperObject.has("url"))
								wp.url = wallpaperObject.getString("url");
							if (wallpaperObject.has("showcaseUrl"))
								wp.showcaseUrl = wallpaperObject.getString("showcaseUrl");
							if (wallpaperObject.has("backgroundColor")) {
								Log.v("Color : ", wallpaperObject.getString("backgroundColor"));
								wp.backgroundColor = Color
										.parseColor(wallpaperObject.getString("backgroundColor"));
							}
							// Locked wallpapers are not shown
							if (!wp.locked)
								    wallpapers.add(wp);

						}
					}
					// wallpapers stays null unless the JSON had a "wallpapers" key, so a reply
					// without that key counts as a failure, as does one with no unlocked wallpaper.
					success = wallpapers != null && !wallpapers.isEmpty();
				} else {
					response.close();
				}
			}
			catch (Exception e) {
				e.printStackTrace();

				try {
					Thread.sleep(1600);
				} catch (Exception e1) {

				}
				success = false;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			handleResult(success);
		}

		/**
		 * Returns without any callback if the task was cancelled, so a replaced task never touches
		 * the views.
		 */
		protected void handleResult(Boolean success) {
			if (isCancelled()) {
				return;
			} else {
				super.onPostExecute(success);
				if (success) {
					onLoaded(wallpapers);
				} else {
					onLoadFailed();
				}
			}
		}

		protected abstract void onLoaded(ArrayList<Wallpaper> wallpapers);

		protected abstract void onLoadFailed();

	}

	private void initScreenWidth() {
		screenWidth = AppUtils.getScreenWidth(getContext());
	}

	private void bindViews() {
		viewPager = rootView.findViewById(R.id.showcase_viewpager);
		progressBar = rootView.findViewById(R.id.progress_bar);
		backgroundView = rootView.findViewById(R.id.main);
		errorTextView = rootView.findViewById(R.id.error_text_view);
		errorFrame = rootView.findViewById(R.id.error_frame);
		donateIcon = rootView.findViewById(R.id.donate_icon);
		// The first pulse is posted here only on API 14 and later; onStart posts it again on any
		// level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			pulseHandler.post(pulseRunnable);
		}
	}

	/**
	 * The progress bar fades in over 400 ms after a 350 ms delay; if the animation cannot start,
	 * it is shown at once.
	 */
	private void fadeInProgress() {
		progressBar.setAlpha(0);
		try {
			progressBar.animate().alpha(1).setStartDelay(350).setDuration(400)
					.setInterpolator(new FastOutSlowInInterpolator()).start();
		} catch (Exception e) {
			progressBar.setAlpha(1);
		}
	}

	@Override
	public void onStop() {

		// The load is cancelled only when the activity is finishing; after any other stop it keeps
		// running and still delivers its result.
		if (getActivity() != null && getActivity().isFinishing()) {
			if (loadTask != null) {
				loadTask.cancel(true);
			}
		}
		stopped = true;
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// Only the donate icon is handled, and only on API 14 and later, where it replays its
		// animation and notifies the host.
		switch (v.getId()) {
			case R.id.donate_icon:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					donateIcon.playAnimation();
					listener.onDonateClicked();
				}
				break;
		}
	}

	/**
	 * Created with the fragment, so the pulse runs on the looper of the thread that created it.
	 */
	private final Handler pulseHandler = new Handler();

	/**
	 * Plays the donate animation and posts itself again after 2000 ms while stopped is false; once
	 * stopped is true, it does not repost and the chain ends.
	 */
	private Runnable pulseRunnable = new Runnable() {
		@Override
		public void run() {
			if (!stopped) {
				donateIcon.playAnimation();
				pulseHandler.postDelayed(pulseRunnable, 2000);
			}
		}
	};
}
