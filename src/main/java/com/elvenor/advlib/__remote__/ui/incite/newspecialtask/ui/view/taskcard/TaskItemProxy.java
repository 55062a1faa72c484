/*
 * Builds its card from the "specialtaskcard" style, which must contain views with ids appName,
 * price and actionBtn, or the constructor throws. The card joins InstallReceiverHelper's listeners
 * on creation and leaves on a matching install or on onDestory. The owner gets onStart when the
 * button opens the download and onFinish when the ad's package is installed.
 */
package com.elvenor.advlib.__remote__.ui.incite.newspecialtask.ui.view.taskcard;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;
import com.elvenor.advlib.__remote__.ui.banner.json2view.Paser;
import com.elvenor.advlib.__remote__.ui.banner.json2view.cache.JsonCache;
import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.data.AdBean;
import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.data.DataBean;
import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.helper.InstallReceiverHelper;
import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.ui.view.main.BaseView;

/**
 * The card of one install task: its button starts the task, and the install of the ad's app
 * finishes it.
 */
public class TaskItemProxy extends BaseView implements InstallReceiverHelper.InstallListener {
    private final AdBean adBean;
    private final AdsObject mAdsObject;
    private final TaskFinishCallback mCallback;
    private final TextView actionBtn;
    /**
     * Once true, button clicks do nothing.
     */
    private boolean allTaskFinished = false;

    public interface TaskFinishCallback {
        void onFinish(AdBean adBean);

        void onStart(AdBean adBean);
    }

    public TaskItemProxy(Activity activity, AdBean adBean, DataBean.ConfigTask configTask, TaskFinishCallback callback) {
        this.adBean = adBean;
        mAdsObject = adBean.getAdsObject();
        mCallback = callback;
        paser = new Paser(activity);
        // Fills the card from the style; a price of 1.5, for example, shows as "1.5元".
        rootView = paser.json2vieWithRecode(JsonCache.hasLocalJsonWithRecode("specialtaskcard"));
        ((TextView) paser.getViewById("appName")).setText(mAdsObject.getAppName());
        ((TextView) paser.getViewById("price")).setText(adBean.getPrice() + "元");
        actionBtn = (TextView) paser.getViewById("actionBtn");
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allTaskFinished) {
                    return;
                }
                // The owner hears of the start before the download URL is opened with ACTION_VIEW.
                mCallback.onStart(adBean);
                v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mAdsObject.getDownloadUrl())));
            }
        });
        // Registered here, so the card keeps receiving install events until a match or onDestory
        // removes it.
        InstallReceiverHelper.getInstance().addListener(this);
    }

    /**
     * Runs for every install while the card is registered; a card for "com.a" ignores "com.b", and
     * a card whose flag is not 0 ignores every install.
     */
    @Override
    public void onInstalled(String packageName) {
        // A finished task stops listening, so its callback runs once.
        if (adBean.getIsFinish() == 0 && mAdsObject.getAppPackage().equals(packageName)) {
            onDestory();
            mCallback.onFinish(adBean);
        }
    }

    /**
     * Passing false only clears the flag; the button text is not restored.
     */
    public void setAllTaskFinished(boolean allTaskFinished) {
        this.allTaskFinished = allTaskFinished;
        if (allTaskFinished) {
            actionBtn.setText("已完成");
        }
    }

    /**
     * Only unregisters; repeat calls change nothing.
     */
    public void onDestory() {
        InstallReceiverHelper.getInstance().removeListener(this);
    }

    public AdsObject getmAdsObject() {
        return mAdsObject;
    }

    public AdBean getAdBean() {
        return adBean;
    }
}
