/*
 * One task: its ad, finish flag and price, read from the saved task JSON; only the flag can be
 * changed.
 */
package com.elvenor.advlib.__remote__.ui.incite.newspecialtask.data;

import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;

public class AdBean {
    private AdsObject adsObject;
    /**
     * 0 means open; TaskItemProxy only finishes a task whose flag is 0.
     */
    private int isFinish;
    private float price;

    public AdsObject getAdsObject() {
        return adsObject;
    }

    public int getIsFinish() {
        return isFinish;
    }

    public void setIsFinish(int isFinish) {
        this.isFinish = isFinish;
    }

    public float getPrice() {
        return price;
    }
}
