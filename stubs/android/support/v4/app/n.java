package android.support.v4.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's Fragment under its short name: hands the work on to the
 * framework's android.app.Fragment.
 */
public class n extends Fragment {

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public void f(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        f(savedInstanceState);
    }

    public void l() {
        super.onStart();
    }

    @Override
    public void onStart() {
        l();
    }

    public void m() {
        super.onStop();
    }

    @Override
    public void onStop() {
        m();
    }

    public void b(Bundle args) {
        setArguments(args);
    }

    public Bundle b() {
        return getArguments();
    }

    public Context c() {
        return getContext();
    }

    public Activity d() {
        return getActivity();
    }

    public Resources e() {
        return getResources();
    }

    public r f() {
        return new r(getChildFragmentManager());
    }
}
