/*
 * onCreate must init DataSpHelper before reading the saved DataBean, then passes the bean to
 * TaskView.create and shows that view's root; onResume, onStop and onDestroy are forwarded to the
 * view.
 */
package com.elvenor.advlib.__remote__.ui.incite.specialcashtask;

import android.app.Activity;
import android.os.Bundle;

import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.data.DataBean;
import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.data.DataSpHelper;
import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.ui.view.main.BaseView;
import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.ui.view.taskcard.TaskView;

/**
 * Hosts the task page with the saved task data; finishes when none is saved.
 */
public class SpecialCashTaskActivityWrapper extends Activity {
    /**
     * Intent extra keys; the test passes "atn1" and "x1" under them.
     */
    public static final String ADATN = "adatn";
    public static final String EXTRA = "extra";
    private BaseView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataSpHelper.getInstance().init(this);
        DataBean dataBean = DataSpHelper.getInstance().getAd();
        // When the activity finishes here the view stays null, which the null checks in the later
        // lifecycle methods rely on.
        if (dataBean == null) {
            finish();
            return;
        }
        view = TaskView.create(this, dataBean);
        setContentView(view.getRootView());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (view != null) {
            view.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (view != null) {
            view.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // Framework teardown runs before the view's own.
        super.onDestroy();
        if (view != null) {
            view.onDestroy();
        }
    }
}
