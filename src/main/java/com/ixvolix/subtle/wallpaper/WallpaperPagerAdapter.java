/*
 * Gives a ViewPager one WallpaperFragment per wallpaper and lets the showcase read each wallpaper
 * by index for its background colour. Pages are tracked in a SparseArray keyed by position as the
 * pager creates and destroys them.
 */
package com.ixvolix.subtle.wallpaper;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;

public class WallpaperPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Holds only the pages currently created: instantiateItem adds them and destroyItem removes
	 * them.
	 */
	SparseArray<Fragment> fragments = new SparseArray<>();
	private ArrayList<Wallpaper> wallpapers;
	private Context context;

	public WallpaperPagerAdapter(FragmentManager fm, Context context,
			ArrayList<Wallpaper> wallpapers) {
		super(fm);
		this.context = context;
		// The list is stored by reference, so its size drives getCount().
		this.wallpapers = wallpapers;
	}

	@Override
	public int getCount() {
		return wallpapers.size();
	}

	@Override
	public Fragment getItem(int position) {
		// The base class calls this only when the fragment manager holds no fragment for the
		// position, so it builds a fresh page.
		return WallpaperFragment.newInstance(wallpapers.get(position),
				position);
	}

	public Wallpaper getWallpaper(int position) {
		return wallpapers.get(position);
	}

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base may return a fragment the manager already holds, so it is recorded here rather
        // than in getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
    }
}
