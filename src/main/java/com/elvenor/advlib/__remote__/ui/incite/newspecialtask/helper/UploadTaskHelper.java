/*
 * The task upload and TixianReportHelper's reports both go through post on the shared EXECUTOR.
 * uploadTaskStatus builds a JSON body, posts it on that thread and reads code and trace from the
 * answer. It then posts the callback to the main Handler, calling onFail when no trace was read.
 * MRunnable separately saves the task data and logs the result after a delay on the main thread.
 */
package com.elvenor.advlib.__remote__.ui.incite.newspecialtask.helper;

import com.elvenor.advlib.__remote__.core.proto.utils.RunnableFactory;
import com.elvenor.advlib.__remote__.framework.DownloadManUtils.util.HandlerUtil;
import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.data.DataBean;
import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.data.DataSpHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads the task result to the ad server (system property advlib.server) on a background
 * thread; the callback runs on the main thread.
 */
public class UploadTaskHelper {
    private static final UploadTaskHelper INSTANCE = new UploadTaskHelper();
    /**
     * One worker thread runs requests one at a time, in the order they were queued; it is
     * package-private so TixianReportHelper shares it.
     */
    static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public interface UploadCallback {
        void onFinish(String trace, int code);

        void onFail();
    }

    public static UploadTaskHelper getInstance() {
        return INSTANCE;
    }

    public void uploadTaskStatus(String atn, double cash, String extra, final UploadCallback callback) {
        final Map<String, Object> body = new HashMap<>();
        // Gson turns the map into an object such as {"atn":"atn1","cash":1.5,"extra":"x1"}, with
        // key order following the HashMap.
        body.put("atn", atn);
        body.put("cash", cash);
        body.put("extra", extra);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // A null trace marks failure: any exception, whether from the connection, a
                // non-200 status, unparsable JSON or a missing key, leaves it null.
                String trace = null;
                int code = 0;
                try (Reader reader = new InputStreamReader(post("/task/upload", body), "UTF-8")) {
                    JsonObject answer = JsonParser.parseReader(reader).getAsJsonObject();
                    code = answer.get("code").getAsInt();
                    trace = answer.get("trace").getAsString();
                } catch (Exception e) {
                    TraceHelper.logTrace("upload failed: " + e);
                }
                final String finalTrace = trace;
                final int finalCode = code;
                // SafeRunnable traces anything the callback throws instead of letting it reach the
                // main looper.
                HandlerUtil.getMainHandler().post(new RunnableFactory.SafeRunnable() {
                    @Override
                    public void Run() {
                        // For the answer {"code":0,"trace":"t1"} this calls onFinish("t1", 0); a
                        // failed request calls onFail.
                        if (finalTrace == null) {
                            callback.onFail();
                        } else {
                            callback.onFinish(finalTrace, finalCode);
                        }
                    }
                });
            }
        });
    }

    /**
     * POSTs the body as JSON to the ad server and returns the answer of a 200; else throws.
     */
    static InputStream post(String path, Object body) throws IOException {
        // An unset property falls back to the built-in local default; the path is appended, giving
        // base + "/task/upload".
        String base = System.getProperty("advlib.server", "http://localhost:8090");
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // The body is written before getResponseCode, which sends the request and waits for the
        // answer.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new Gson().toJson(body).getBytes("UTF-8"));
        }
        // Every status but 200 throws, other 2xx codes included.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " from " + path);
        }
        // The caller owns the returned stream and must close it; both callers do.
        return connection.getInputStream();
    }

    public static class MRunnable extends RunnableFactory.SafeRunnable {
        private final DataBean dataBean;
        private final String trace;

        private MRunnable(DataBean dataBean, String trace) {
            this.dataBean = dataBean;
            this.trace = trace;
        }

        /**
         * After delay ms on the main thread: saves the task data and traces the uploaded result.
         */
        public static void postRun(long delay, DataBean dataBean, String atn, double cash, String extra, String trace) {
            // The text is built when posted; for example, trace "atn1-1" ends it with "trace =
            // atn1-1".
            String text = "任务结果已上传, atn = " + atn + " , 金额 = " + cash + " , extra = " + extra + " , trace = " + trace;
            HandlerUtil.getMainHandler().postDelayed(new MRunnable(dataBean, text), delay);
        }

        @Override
        public void Run() {
            // Saves the bean that was passed in, in whatever state it has when this runs, not as
            // it was at post time.
            DataSpHelper.getInstance().saveAd(dataBean);
            TraceHelper.logTrace(trace);
        }
    }
}
