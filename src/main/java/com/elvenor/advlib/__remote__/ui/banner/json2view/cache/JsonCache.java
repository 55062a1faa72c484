/*
 * Loads a named view style from the class path and parses it with Gson into the JsonStyleBean tree
 * that Paser builds; a missing or unparsable resource is traced and gives null.
 */
package com.elvenor.advlib.__remote__.ui.banner.json2view.cache;

import com.elvenor.advlib.__remote__.ui.banner.json2view.bean.JsonStyleBean;
import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.helper.TraceHelper;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class JsonCache {
    /**
     * Reads the style json2view/name.json from the class path, or returns null when there is none.
     */
    public static JsonStyleBean hasLocalJsonWithRecode(String name) {
        // For example, name "specialtaskcard" reads json2view/specialtaskcard.json.
        InputStream in = JsonCache.class.getClassLoader().getResourceAsStream("json2view/" + name + ".json");
        if (in == null) {
            TraceHelper.logTrace("no local json style: " + name);
            return null;
        }
        // The try closes the reader and, with it, the stream; the text is decoded as UTF-8.
        try (Reader reader = new InputStreamReader(in, "UTF-8")) {
            return new Gson().fromJson(reader, JsonStyleBean.class);
        } catch (Exception e) {
            TraceHelper.logTrace("json style " + name + " unreadable: " + e);
            return null;
        }
    }
}
