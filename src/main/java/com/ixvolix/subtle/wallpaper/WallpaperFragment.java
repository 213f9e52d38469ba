/*
 * Shows one wallpaper as a card and can set it as the device wallpaper. newInstance stores the
 * Wallpaper and its position in the arguments; onCreateView inflates and binds the views, then
 * onActivityCreated reads the arguments, loads the showcase image with Picasso and fills title and
 * subtitle. On Wi-Fi, tapping the set button disables it and loads the full image into
 * picassoTarget, which sets it on a worker thread and posts a StatusRunnable back to show the
 * outcome and restore the button. Without Wi-Fi the tap only shows a toast.
 */
package com.ixvolix.subtle.wallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvolix.subtle.wallpaper.utils.AppUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;

public class WallpaperFragment extends Fragment implements View.OnClickListener {
    /**
     * A marker with no members; its instance is only used as the card view's tag.
     */
    public interface CardTag {

    }

    /**
     * Each fragment creates its own anonymous instance, so no two fragments' cards share a tag
     * object.
     */
    private CardTag cardTag = new CardTag() {
    };
    private CardView cardView;
    private ImageView wallpaperImage;
    private TextView titleView, subtitleView;
    private TextView setButton;
    private View progressBar;
    private Wallpaper wallpaper;
    private View rootView;
    private int position;

    /**
     * Values travel in the arguments Bundle so they survive the framework recreating the fragment;
     * both keys must match the ones read in onActivityCreated.
     */
    public static Fragment newInstance(Wallpaper wallpaper, int positionInDataset) {
        WallpaperFragment f = new WallpaperFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("arg_wallpaper", wallpaper);
        bundle.putInt("positionInDataset", positionInDataset);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_wallpaper, container, false);

        bindViews();

        return rootView;
    }

    private void bindViews() {
        wallpaperImage = rootView.findViewById(R.id.wallpaper_image);
        titleView = rootView.findViewById(R.id.title);
        subtitleView = rootView.findViewById(R.id.subtitle);
        setButton = rootView.findViewById(R.id.button_wallpaper);
        progressBar = rootView.findViewById(R.id.progress_bar);
        cardView = rootView.findViewById(R.id.cardview_container);
        cardView.setTag(cardTag);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read here, after onCreateView has bound the views that loadWallpaper fills.
        wallpaper = getArguments().getParcelable("arg_wallpaper");
        position = getArguments().getInt("positionInDataset");

        loadWallpaper();
    }

    private void loadWallpaper() {
        // The card shows the showcase image; the full image at wallpaper.url is only fetched when
        // the set button is tapped.
        Picasso.with(getActivity()).load(wallpaper.showcaseUrl).into(wallpaperImage);
        titleView.setText(wallpaper.title);
        // The subtitle is inserted into the R.string.by format string.
        subtitleView.setText(getResources().getString(R.string.by, wallpaper.subtitle));
        setButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_wallpaper:
                if (AppUtils.isConnected(getActivity(), ConnectivityManager.TYPE_WIFI)) {
                    // The button is disabled before the load so further taps are ignored;
                    // onBitmapFailed or StatusRunnable re-enables it.
                    updateSetButton(false);
                    Picasso.with(getActivity()).load(wallpaper.url).into(picassoTarget);
                } else Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Held in a field so a strong reference to the target remains while Picasso loads into it.
     */
    Target picassoTarget = new Target() {
        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            // setBitmap does blocking I/O, so it runs on its own thread and posts UI updates back
            // through rootView. It takes rootView's context, as getActivity() is null once the
            // fragment has left its activity.
            new Thread() {
                @Override
                public void run() {
                    try {
                        WallpaperManager manager = WallpaperManager.getInstance(rootView.getContext());
                        manager.setBitmap(bitmap);
                        rootView.post(new StatusRunnable(R.string.success_wallpaper_set, Toast.LENGTH_SHORT, false));

                    } catch (IOException ex) {
                        ex.printStackTrace();
                        rootView.post(new StatusRunnable(R.string.error_wallpaper_set, Toast.LENGTH_SHORT, false));
                    }
                }
            }.start();
        }

        @Override
        public void onBitmapFailed(Drawable d) {
            // Picasso calls target methods on the main thread, so views are changed directly here.
            // As in StatusRunnable, nothing is shown once the fragment has left its activity.
            if (getActivity() != null) Toast.makeText(getActivity(), R.string.error_bitmap_fetch, Toast.LENGTH_SHORT).show();
            updateSetButton(true);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPrepareLoad(Drawable d) {
            // The progress bar is shown as the load starts and hidden by onBitmapFailed or
            // StatusRunnable.
            progressBar.setVisibility(View.VISIBLE);
        }
    };

    /**
     * true restores the label, click listener and full opacity; false swaps the label, drops the
     * listener and dims the button to half opacity.
     */
    private void updateSetButton(boolean enable) {
        if (enable) {
            setButton.setText(R.string.set_wallpaper);
            setButton.setOnClickListener(this);
            setButton.setAlpha(1f);
        } else {
            setButton.setText(R.string.setting_wallpaper);
            setButton.setOnClickListener(null);
            setButton.setAlpha(0.5f);
        }
    }

    /**
     * Posted back from the worker thread. It does nothing once getActivity() is null or finishing,
     * and any exception is logged.
     */
    private class StatusRunnable implements Runnable {

        /**
         * Both posts pass false, which hides the progress bar and re-enables the button.
         */
        private boolean progressVisible;
        private int messageRes, duration;

        public StatusRunnable(int messageRes, int duration, boolean progressVisible) {
            this.messageRes = messageRes;
            this.duration = duration;
            this.progressVisible = progressVisible;
        }

        @Override
        public void run() {
            try {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Toast.makeText(getActivity(), messageRes, duration).show();
                    // INVISIBLE keeps the bar's space in the layout, whereas onBitmapFailed uses
                    // GONE.
                    progressBar.setVisibility(progressVisible ? View.VISIBLE : View.INVISIBLE);
                    updateSetButton(!progressVisible);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
