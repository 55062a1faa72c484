/*
 * Robolectric tests that save a DataBean as JSON, start SpecialCashTaskActivityWrapper on it and
 * check the TextViews that StartPage.shown finds under the content view. Each test gets its own
 * AdServerStub, whose URL goes into the advlib.server property, and inspects the [path, body]
 * requests it records. Uploads and reports run on a real background thread, so results are polled
 * with waitFor while the main looper is idled.
 */
package com.elvenor.advlib.__remote__.ui.incite.newspecialtask.ui.view.taskcard;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.data.DataBean;
import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.data.DataSpHelper;
import com.elvenor.advlib.__remote__.ui.incite.specialcashtask.SpecialCashTaskActivityWrapper;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import host.AdServerStub;
import host.StartPage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskViewTest {
    /**
     * The configTask fragment that supplies the rules text "rules"; tests pass "" to leave tips
     * out.
     */
    private static final String TIPS = "\"tips\":{\"guize_tip\":\"rules\"}";
    private AdServerStub server;
    private ActivityController<SpecialCashTaskActivityWrapper> controller;

    @Before
    public void startServer() throws Exception {
        server = new AdServerStub(0);
        // Set before any open, so every request in the test goes to this stub.
        System.setProperty("advlib.server", server.url());
    }

    @After
    public void stop() {
        close();
        // Queued requests go out before the next test's server starts.
        waitFor(() -> events().contains("Exist") || logged("report Exist failed"));
        server.stop();
    }

    @Test
    public void opensWithFirstPendingTask() {
        // With two pending tasks, only the first card, a, is shown, and there is no finished
        // count.
        open(TIPS, ad("a", 1) + "," + ad("b", 2), "");
        assertTrue(texts().contains("完成下方任务即可提现"));
        assertFalse(texts().contains("已完成任务："));
        assertTrue(texts().contains("a"));
        assertFalse(texts().contains("b"));
    }

    @Test
    public void showsFinishedCountRoundedAmountAndLastFinishedCard() {
        // With two finished tasks at 0.1 and 0.2, the count 2 and the sum shown as 0.3 appear,
        // along with the last finished card, b, marked done.
        open(TIPS, "", ad("a", 0.1) + "," + ad("b", 0.2));
        assertFalse(texts().contains("完成下方任务即可提现"));
        assertTrue(texts().containsAll(Arrays.asList("已完成任务：", "2", "0.3", "b", "已完成")));
        assertFalse(texts().contains("a"));
    }

    @Test
    public void startButtonSavesDataAndOpensDownload() {
        open(TIPS, ad("a", 1), "");
        // Cleared after opening, so the data read below can only come from the click.
        RuntimeEnvironment.getApplication().getSharedPreferences("newspecialtask", 0).edit().clear().commit();
        view("去完成").performClick();
        assertEquals(1, DataSpHelper.getInstance().getAd().getLaxinList().size());
        // The download opens as ACTION_VIEW of the downloadUrl that ad() built.
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/a.apk", started.getDataString());
    }

    @Test
    public void installOfShownAppFinishesItAndShowsNext() {
        open(TIPS, ad("a", 1.5) + "," + ad("b", 0.25), "");
        // An install of b while a is the shown card changes nothing.
        install("com.b");
        assertTrue(texts().contains("a"));
        assertTrue(texts().contains("完成下方任务即可提现"));

        // Installing a gives count 1, amount 1.5, card b next and a toast, and the saved data then
        // holds one pending and one finished task.
        install("com.a");
        assertTrue(texts().containsAll(Arrays.asList("1", "1.5", "b")));
        assertFalse(texts().contains("a"));
        assertEquals("恭喜完成任务，已自动开启下一个", ShadowToast.getTextOfLatestToast());
        DataBean saved = DataSpHelper.getInstance().getAd();
        assertEquals(1, saved.getLaxinList().size());
        assertEquals(1, saved.getLaxinFinishList().size());

        install("com.b");
        // Then installing b gives count 2 and 1.5 + 0.25 = 1.75, with the card marked done.
        assertTrue(texts().containsAll(Arrays.asList("2", "1.75", "已完成")));
    }

    @Test
    public void helpShowsRulesOrEmptyText() {
        open(TIPS, ad("a", 1), "");
        view("玩法").performClick();
        assertEquals("rules", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Closed before reopening, so the second case runs on a fresh activity whose config lacks
        // tips and shows an empty message.
        close();

        open("", ad("a", 1), "");
        view("玩法").performClick();
        assertEquals("", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void endingTheRoundUploadsOnceAndFinishes() {
        open(TIPS, ad("a", 1), "");
        // The positive button ends the round, which must finish the activity and upload exactly
        // once.
        withdrawDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        // The upload runs on the executor thread, so its success trace is polled for.
        waitFor(() -> logged("上传任务结果完成"));
        assertEquals(1, bodies("/task/upload").size());
    }

    @Test
    public void continuingClosesTheDialogAndStays() {
        open(TIPS, ad("a", 1), "");
        AlertDialog dialog = withdrawDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void withdrawWithNothingPendingFinishesAtOnce() {
        // With one finished task and none pending, withdraw finishes at once with no dialog; the
        // second case repeats this with both lists empty.
        open(TIPS, "", ad("a", 1));
        view("提现").performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(controller.get().isFinishing());

        close();
        open(TIPS, "", "");
        view("提现").performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void finishingLastTaskUploadsThenJumpsAfterResume() {
        // One pending task, a, at 1.5: installing it finishes the round, which uploads cash 1.5
        // with the atn and extra from the intent extras.
        open(TIPS, ad("a", 1.5), "");
        install("com.a");
        // Waits for the stub's trace "atn1-1" to appear in the logged upload text.
        waitFor(() -> logged("trace = atn1-1"));
        List<String> uploads = bodies("/task/upload");
        assertEquals(1, uploads.size());
        assertTrue(uploads.get(0).contains("\"cash\":1.5") && uploads.get(0).contains("\"atn\":\"atn1\"") && uploads.get(0).contains("\"extra\":\"x1\""));

        // A pause and resume brings up the toast; finishing waits for 3 seconds of looper time,
        // which idleFor advances.
        controller.pause().resume();
        assertEquals("任务已全部完成\n3秒后自动跳转到提现页", ShadowToast.getTextOfLatestToast());
        assertFalse(controller.get().isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(controller.get().isFinishing());

        close();
        waitFor(() -> events().contains("Exist"));
        // The exact order of report events, which holds because the executor has one thread.
        assertEquals(Arrays.asList("OpenTaskPage", "SingleTaskFinish", "AllTaskFinish", "UploadFinish", "Exist"), events());
        // The first recorded request, the OpenTaskPage report, names the current task a.
        assertTrue(server.requests.get(0)[1].contains("\"opt_currentTask\":\"a\""));
    }

    @Test
    public void failedUploadIsTracedAndQueuesNothing() {
        // With no server, every request fails, so the upload traces a failure and, after a resume
        // and 3 seconds, no toast appears and the activity stays open.
        server.stop();
        open(TIPS, ad("a", 1.5), "");
        install("com.a");
        waitFor(() -> logged("上传任务结果失败"));
        controller.pause().resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(controller.get().isFinishing());
    }

    /**
     * JSON for one pending AdBean; ad("a", 1) gives package "com.a", searchID "sa", a download URL
     * ending in a.apk, and flag 0.
     */
    private static String ad(String name, double price) {
        return "{\"adsObject\":{\"appName\":\"" + name + "\",\"appPackage\":\"com." + name + "\",\"downloadUrl\":\"https://example.com/" + name
                + ".apk\",\"searchID\":\"s" + name + "\"},\"isFinish\":0,\"price\":" + price + "}";
    }

    private void open(String configTask, String pending, String finished) {
        DataSpHelper.getInstance().init(RuntimeEnvironment.getApplication());
        // For example, open(TIPS, ad("a", 1), "") saves
        // {"configTask":{tips},"laxinList":[a],"laxinFinishList":[]}.
        String json = "{\"configTask\":{" + configTask + "},\"laxinList\":[" + pending + "],\"laxinFinishList\":[" + finished + "]}";
        DataSpHelper.getInstance().saveAd(new Gson().fromJson(json, DataBean.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialCashTaskActivityWrapper.class).putExtra("adatn", "atn1")
                                                                                                         .putExtra("extra", "x1");
        // setup runs create, start and resume, with atn "atn1" and extra "x1" as extras.
        controller = Robolectric.buildActivity(SpecialCashTaskActivityWrapper.class, intent).setup();
    }

    private void close() {
        if (controller != null) {
            // The teardown leads to the Exist report that the tests wait for; setting the
            // controller to null makes a second close do nothing.
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    private void install(String packageName) {
        // The "package:" URI matches the receiver's filter, and idling delivers the broadcast on
        // the main looper.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        shadowOf(getMainLooper()).idle();
    }

    private AlertDialog withdrawDialog() {
        view("提现").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private List<TextView> shownViews() {
        return StartPage.shown(controller.get().findViewById(android.R.id.content), new ArrayList<TextView>());
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (TextView view : shownViews()) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    private TextView view(String text) {
        // Returns the first TextView whose text equals the given text exactly; both lists walk the
        // same tree in the same order, and a missing text gives index -1 and an exception.
        return shownViews().get(texts().indexOf(text));
    }

    private List<String> bodies(String path) {
        List<String> bodies = new ArrayList<>();
        for (String[] request : server.requests) {
            if (request[0].equals(path)) {
                bodies.add(request[1]);
            }
        }
        return bodies;
    }

    private List<String> events() {
        List<String> events = new ArrayList<>();
        for (String body : bodies("/report")) {
            // Gson reads each report body as a map to get its "event" value.
            events.add(new Gson().fromJson(body, Map.class).get("event").toString());
        }
        return events;
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NewSpecialTask")) {
            // Substring match over traces logged under the NewSpecialTask tag.
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static void waitFor(BooleanSupplier done) {
        // Up to 500 tries 10 ms apart, about 5 seconds, idling the main looper each time so posted
        // callbacks run; if the condition is still false, the assertion fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            LockSupport.parkNanos(10000000);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
