package host;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.data.DataBean;
import com.elvenor.advlib.__remote__.ui.incite.newspecialtask.data.DataSpHelper;
import com.elvenor.advlib.__remote__.ui.incite.specialcashtask.SpecialCashTaskActivityWrapper;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The start example, standing in for the host app: saves stubs/tasks.json as the task data,
 * starts the ad server stand-in, opens the task page and prints the texts it shows.
 * Run: mvn -B test -Dtest=StartPage
 */
@RunWith(RobolectricTestRunner.class)
public class StartPage {
    @Test
    public void start() throws Exception {
        AdServerStub server = new AdServerStub(0);
        System.setProperty("advlib.server", server.url());
        String json = new String(Files.readAllBytes(Paths.get("stubs/tasks.json")), StandardCharsets.UTF_8);
        DataSpHelper.getInstance().init(RuntimeEnvironment.getApplication());
        DataSpHelper.getInstance().saveAd(new Gson().fromJson(json, DataBean.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialCashTaskActivityWrapper.class)
                .putExtra(SpecialCashTaskActivityWrapper.ADATN, "demo-atn")
                .putExtra(SpecialCashTaskActivityWrapper.EXTRA, "demo-extra");
        ActivityController<SpecialCashTaskActivityWrapper> controller = Robolectric.buildActivity(SpecialCashTaskActivityWrapper.class, intent)
                                                                                .setup();
        for (TextView view : shown(controller.get().findViewById(android.R.id.content), new ArrayList<TextView>())) {
            System.out.println(view.getText());
        }
        controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * Adds the text views that show on screen under view, in order.
     */
    public static List<TextView> shown(View view, List<TextView> out) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.add((TextView) view);
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
