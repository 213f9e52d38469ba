package com.ixvolix.subtle.wallpaper;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.n;
import android.support.v4.app.r;
import android.support.v4.app.w;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;

public class WallpaperPagerAdapter extends w {

	/**
	 * Holds only the pages currently created: the two-argument a adds them and the three-argument
	 * a removes them.
	 */
	SparseArray<n> fragments = new SparseArray<>();
	private ArrayList<Wallpaper> wallpapers;
	private Context context;

	public WallpaperPagerAdapter(r fm, Context context,
			ArrayList<Wallpaper> wallpapers) {
		super(fm);
		this.context = context;
		// The list is stored by reference, so its size drives b().
		this.wallpapers = wallpapers;
	}

	@Override
	public int b() {
		return wallpapers.size();
	}

	@Override
	public n a(int position) {
		// Each call makes a new fragment from the wallpaper at that position.
		return WallpaperFragment.newInstance(wallpapers.get(position),
				position);
	}

	public Wallpaper getWallpaper(int position) {
		return wallpapers.get(position);
	}

    @Override
    public Object a(ViewGroup container, int position) {
        n fragment = (n) super.a(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.a(container, position, object);
    }

    @Override
    public void a(Parcelable state, ClassLoader loader) {
        super.a(state, loader);
    }
}
