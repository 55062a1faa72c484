/*
 * Base of the page views: holds the root view and its Paser, with empty lifecycle hooks that the
 * hosting activity forwards to.
 */
package com.elvenor.advlib.__remote__.ui.incite.newspecialtask.ui.view.main;

import android.view.View;

import com.elvenor.advlib.__remote__.ui.banner.json2view.Paser;

public class BaseView {
    protected View rootView;
    protected Paser paser;

    public View getRootView() {
        return rootView;
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
