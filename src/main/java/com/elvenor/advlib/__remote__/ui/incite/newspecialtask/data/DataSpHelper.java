/*
 * One saved DataBean lives under key "data" in the private "newspecialtask" preferences, and each
 * save replaces it.
 */
package com.elvenor.advlib.__remote__.ui.incite.newspecialtask.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps the task data as JSON in SharedPreferences; init(Context) comes first.
 */
public class DataSpHelper {
    private static final DataSpHelper INSTANCE = new DataSpHelper();
    /**
     * Stays null until init, so saveAd or getAd called before it throws NullPointerException.
     */
    private SharedPreferences sp;

    public static DataSpHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept, so the singleton holds no activity.
        sp = context.getApplicationContext().getSharedPreferences("newspecialtask", Context.MODE_PRIVATE);
    }

    public void saveAd(DataBean dataBean) {
        sp.edit().putString("data", new Gson().toJson(dataBean)).apply();
    }

    public DataBean getAd() {
        // When nothing is saved this gives null, which the activity takes as having no task data.
        return new Gson().fromJson(sp.getString("data", null), DataBean.class);
    }
}
