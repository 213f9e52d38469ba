package android.support.v4.app;

import android.app.FragmentManager;
import android.app.FragmentTransaction;

/**
 * Stand-in for the support library's FragmentManager under its short name: hands the work on to
 * the framework's android.app.FragmentManager. a() begins a transaction, a(int, n) adds to it and
 * b() commits it.
 */
public class r {
    final FragmentManager manager;
    private FragmentTransaction transaction;

    public r(FragmentManager manager) {
        this.manager = manager;
    }

    public r a() {
        transaction = manager.beginTransaction();
        return this;
    }

    public r a(int containerViewId, n fragment) {
        transaction.add(containerViewId, fragment);
        return this;
    }

    public int b() {
        return transaction.commit();
    }
}
