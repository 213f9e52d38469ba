package android.support.v4.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.android.internal.widget.PagerAdapter;

/**
 * Stand-in for the support library's fragment pager adapter under its short name: a pager adapter
 * over the framework's fragments, one page a fragment, added and removed through the given
 * fragment manager.
 */
public abstract class w extends PagerAdapter {
    private final FragmentManager manager;
    private FragmentTransaction transaction;

    public w(r fm) {
        this.manager = fm.manager;
    }

    public abstract n a(int position);

    public abstract int b();

    public Object a(ViewGroup container, int position) {
        n fragment = a(position);
        begin().add(container.getId(), fragment);
        return fragment;
    }

    public void a(ViewGroup container, int position, Object object) {
        begin().remove((Fragment) object);
    }

    public void a(Parcelable state, ClassLoader loader) {
    }

    private FragmentTransaction begin() {
        if (transaction == null) {
            transaction = manager.beginTransaction();
        }
        return transaction;
    }

    @Override
    public int getCount() {
        return b();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return a(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        a(container, position, object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        a(state, loader);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
