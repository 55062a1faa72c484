/*
 * Turns a JsonStyleBean tree into real widgets by reflection, depth first, and records each id in
 * a map that getViewById reads, so lookups only work after a build has run.
 */
package com.elvenor.advlib.__remote__.ui.banner.json2view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvenor.advlib.__remote__.ui.banner.json2view.bean.JsonStyleBean;
import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.helper.TraceHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a view tree from a JSON style; each built view with an id can be found by it.
 */
public class Paser {
    private final Context context;
    /**
     * Kept across builds; a repeated id maps to the view built last.
     */
    private final Map<String, View> views = new HashMap<>();

    public Paser(Context context) {
        this.context = context;
    }

    public View json2vieWithRecode(JsonStyleBean bean) {
        // Any failure anywhere in the tree, such as an unknown widget, text on a non-TextView or
        // children on a non-ViewGroup, gives null for the whole tree; ids recorded before the
        // failure stay in the map.
        try {
            return build(bean);
        } catch (Exception e) {
            TraceHelper.logTrace("json2view failed: " + e);
            return null;
        }
    }

    private View build(JsonStyleBean bean) throws Exception {
        // For example, widget "LinearLayout" loads android.widget.LinearLayout through its
        // one-Context constructor.
        View view = (View) Class.forName("android.widget." + bean.widget)
                                .getConstructor(Context.class)
                                .newInstance(context);
        if (bean.id != null) {
            views.put(bean.id, view);
        }
        if (bean.text != null) {
            ((TextView) view).setText(bean.text);
        }
        // Any orientation other than "vertical", null included, gives horizontal.
        if (view instanceof LinearLayout) {
            ((LinearLayout) view).setOrientation("vertical".equals(bean.orientation) ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        }
        if (bean.views != null) {
            for (JsonStyleBean child : bean.views) {
                ((ViewGroup) view).addView(build(child));
            }
        }
        return view;
    }

    public View getViewById(String id) {
        return views.get(id);
    }
}
