/*
 * Every public method names an event and passes the map to report, which queues the POST on
 * UploadTaskHelper's single-thread executor, so reports and uploads go out one at a time in call
 * order.
 */
package com.elvenor.advlib.__remote__.ui.incite.newspecialtask.helper;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends each event of the task page to the ad server's /report with its map; a failure is
 * traced, never thrown.
 */
public class TixianReportHelper {
    public static void reportOpenTaskPage(Map<String, String> map) {
        report("OpenTaskPage", map);
    }

    public static void reportShowTixianDialog(Map<String, String> map) {
        report("ShowTixianDialog", map);
    }

    public static void reportContinueClicked(Map<String, String> map) {
        report("ContinueClicked", map);
    }

    public static void reportTixianClicked(Map<String, String> map) {
        report("TixianClicked", map);
    }

    public static void reportSingleTaskFinish(Map<String, String> map) {
        report("SingleTaskFinish", map);
    }

    public static void reportAllTaskFinish(Map<String, String> map) {
        report("AllTaskFinish", map);
    }

    public static void reportUploadFinish(Map<String, String> map) {
        report("UploadFinish", map);
    }

    public static void reportExist(long costTime, String page, Map<String, String> map) {
        // These values are written into the caller's map before it is copied, so that map must be
        // mutable; a costTime of 1500 becomes "1500".
        map.put("costTime", "" + costTime);
        map.put("page", page);
        report("Exist", map);
    }

    private static void report(final String event, Map<String, String> map) {
        // The copy is taken on the calling thread, so later edits to the caller's map do not reach
        // the request; an "event" key in the map is overwritten.
        final Map<String, String> body = new HashMap<>(map);
        body.put("event", event);
        UploadTaskHelper.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the status matters here; the answer stream is closed unread.
                    UploadTaskHelper.post("/report", body).close();
                } catch (Exception e) {
                    TraceHelper.logTrace("report " + event + " failed: " + e);
                }
            }
        });
    }
}
