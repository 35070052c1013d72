/*
 * Robolectric tests drive the clone launch screen and the subscription paywall through their
 * visible results. Each test starts with frames paused, the default device apps installed and a
 * BillingManager that has just connected. Every activity built through open() is recorded, so
 * tearDown can take it through pause, stop and destroy, and then clear the recorded products and
 * the BillingManager singleton by reflection. Launch tests read their outcomes from launch status
 * broadcasts counted by count(). Paywall tests read the last BillingClient log line and the
 * ConfirmDialog shown after each failed purchase.
 */
package com.soltator.accountmaster.pro.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.soltator.accountmaster.pro.DeviceApps.text;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.soltator.accountmaster.pro.DeviceApps;
import com.soltator.accountmaster.pro.FaceApp;
import com.soltator.accountmaster.pro.R;
import com.soltator.accountmaster.pro.model.MultiInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.virtual.BillingManager;
import app.virtual.ConfirmDialog;
import app.virtual.PermissionPickerDialog;
import app.virtual.VirtualAppManager;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndPaywallTest {
    private static final String CHAT = "com.example.chat", MAIL = "com.example.mail";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers in the order they were opened. A test that destroys one itself must remove it
     * first, as the first test does, so tearDown does not destroy it a second time.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // LoadingActivity's dots restart on every end: frames that advance the clock themselves would
        // keep idle() busy forever. Paused, frames only run as idleFor moves the clock.
        ShadowChoreographer.setPaused(true);
        DeviceApps.installDefaults();
        // Rebuilds the BillingManager singleton, so each test connects against whatever products
        // are recorded at that moment.
        freshBilling();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> c : opened)
            c.pause().stop().destroy(); // cancels the hint timer, drops the billing listener
        // BillingClient keeps products in a private static map, so it would carry one test's
        // recorded prices into the next unless cleared here.
        Field f = BillingClient.class.getDeclaredField("products");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
        singleton().set(null, null); // the next app start connects anew, without these products
    }

    @Test
    public void launchShowsCloneNameAsksPermissionsStartsCloneAndClosesWhenOpened() {
        // Installing Chat for users 0 and 1 gives the engine a clone for user 1, which is the one
        // info(CHAT, "Chat", 1) names; with that id the title reads Chat2.
        assertTrue(VirtualAppManager.getInstance().installForUser(CHAT, 0));
        assertTrue(VirtualAppManager.getInstance().installForUser(CHAT, 1));
        LoadingActivity a = loading(info(CHAT, "Chat", 1), CHAT);
        assertEquals("Preparing Chat2, please wait", text(a, R.id.app_name));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof PermissionPickerDialog && d.isShowing());
        // The right button accepts the picker, and the activity then asks for the camera
        // permission.
        d.findViewById(R.id.dialog_right).performClick();
        PermissionsRequest p = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{"android.permission.CAMERA"}, p.requestedPermissions);
        shadowOf(app).grantPermissions(p.requestedPermissions);
        // Robolectric never answers a permission request, so the test delivers the result itself;
        // 0 is PERMISSION_GRANTED.
        a.onRequestPermissionsResult(p.requestCode, p.requestedPermissions, new int[]{0});
        DeviceApps.idleUntil(a::isFinishing);
        assertTrue(a.isFinishing());
        // Exactly one broadcast with status 3 was sent on the way to the finished screen.
        assertEquals(1, count(3));
        opened.remove(0).pause().stop().destroy(); // the looping dots stop with the screen
        View dot = a.findViewById(R.id.iv_dot2);
        Set<Float> scales = new HashSet<>();
        // With frames paused, each idleFor of 100 ms runs the frames due in it; ten steps that
        // leave a single distinct scale show that no animation touches the dot after destroy.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            scales.add(dot.getScaleX());
        }
        assertEquals(1, scales.size());
        Intent chat = shadowOf(app).getNextStartedActivity(); // the device's Chat, by the engine
        assertEquals(CHAT + ".MainActivity", chat.getComponent().getClassName());
        assertEquals(1, chat.getIntExtra("_VA_|_user_id_", -1)); // the clone tapped, not user 0
    }

    @Test
    public void failedLaunchShowsReinstallActionWhichLaunchesAgain() {
        // saved, but the engine has no clone of it: no launch intent, status -1
        LoadingActivity a = loading(info(MAIL, "Mail", 0), MAIL);
        assertEquals("Preparing Mail, please wait", text(a, R.id.app_name));
        assertNull(ShadowDialog.getLatestDialog()); // Mail asks for no permission
        View action = a.findViewById(R.id.action);
        // The failure is delivered asynchronously, so the clock must advance until the action
        // button appears.
        DeviceApps.idleUntil(() -> action.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, action.getVisibility());
        assertEquals(1, count(-1));
        assertEquals(app.getString(R.string.action_app_uninstall), text(a, R.id.action));
        assertEquals(app.getString(R.string.title_app_uninstall), text(a, R.id.app_name));
        assertEquals(app.getString(R.string.hints_app_uninstall), text(a, R.id.hints));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.dots_progress).getVisibility());
        // The action retries the launch; with no clone it fails again, giving a second -1
        // broadcast.
        action.performClick();
        DeviceApps.idleUntil(() -> count(-1) == 2);
        assertEquals(2, count(-1));
    }

    @Test
    public void emptyPackageNameToastsOpenFailedWithoutCrash() {
        // The package passed to launch is "" even though the info names Chat; the open_failed
        // toast is already shown once setup returns.
        LoadingActivity a = loading(info(CHAT, "Chat", 0), "");
        assertEquals(app.getString(R.string.open_failed), ShadowToast.getTextOfLatestToast());
        // the launch of "" fails and is reported; its delivery waits behind the first frame, so
        // the clock moves a few steps more for the screen's receiver to run
        int[] steps = {0};
        // Because of &&, steps only counts checks made after the first -1 broadcast: the condition
        // holds when steps was 6, on the seventh such check.
        DeviceApps.idleUntil(() -> count(-1) > 0 && steps[0]++ > 5);
        assertEquals(1, count(-1));
        assertFalse(a.isFinishing());
    }

    @Test
    public void paywallPlansSelectAndPurchaseFailsRetryRetryThenPlaySettings() {
        TrialActivity a = open(TrialActivity.class, null);
        // With no product details, the text falls back to the default year price.
        assertEquals("then $29.99 / year", text(a, R.id.trial_then_text)); // no product details
        int[][] plans = {{R.id.trial_plan, R.id.trial_check}, {R.id.year_plan, R.id.year_check},
                {R.id.lifetime_plan, R.id.lifetime_check}};
        // Plans are clicked in the order year, lifetime, trial. sent[k] is the log text for that
        // click: the plain year offer P1Y, the in-app lifetime with an empty period, and the trial
        // offer P3D.
        int[] order = {1, 2, 0};
        String[] sent = {"subs vip_year (P1Y)", "inapp vip_lifetime ()", "subs vip_year (P3D)"};
        for (int k = 0; k < 3; k++) {
            a.findViewById(plans[order[k]][0]).performClick();
            for (int i = 0; i < 3; i++) {
                assertEquals(i == order[k], a.findViewById(plans[i][0]).isSelected());
                assertEquals(i == order[k] ? View.VISIBLE : View.GONE, a.findViewById(plans[i][1]).getVisibility());
            }
            // The current dialog is captured before the click, so the wait below ends only once a
            // new dialog appears.
            Dialog before = ShadowDialog.getLatestDialog();
            a.findViewById(R.id.purchase_button).performClick();
            assertTrue(lastBillingLog().endsWith(sent[k] + " not bought"));
            DeviceApps.idleUntil(() -> ShadowDialog.getLatestDialog() != before);
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d instanceof ConfirmDialog && d.isShowing());
            // The first two failures show the retry text. The third failure in a row shows
            // subs_fail_tips even though a different plan was chosen, so the count is not tied to
            // the plan.
            assertEquals(app.getString(k < 2 ? R.string.dlg_subs_failed_content : R.string.subs_fail_tips),
                    text(d, R.id.dialog_content));
            d.dismiss();
        }
    }

    @Test
    public void priceSplitsIntoCurrencyAndAmountAndDigitlessPriceLeavesViews() throws Exception {
        // "$29.00" should split into "$" and "29", while "Free" has no digits, so the lifetime
        // views keep the values from the layout.
        BillingClient.recordProductForTest("vip_year", "$29.00");
        BillingClient.recordProductForTest("vip_lifetime", "Free");
        // The products must be recorded before reconnecting so that the new connection's query
        // finds them; the next line waits until both details have arrived.
        freshBilling();
        DeviceApps.idleUntil(() -> BillingManager.getInstance().getSkuDetails().size() == 2);
        TrialActivity a = open(TrialActivity.class, null);
        assertEquals("$", text(a, R.id.year_currency));
        assertEquals("29", text(a, R.id.year_price));
        // The trial line uses the amount without its currency: "then 29 / year".
        assertEquals("then 29 / year", text(a, R.id.trial_then_text));
        assertEquals("$", text(a, R.id.lifetime_currency));
        assertEquals("39.99", text(a, R.id.lifetime_price)); // the layout's
    }

    @Test
    public void failureCountGoesRetryRetrySettingsThenStartsOver() {
        TrialActivity a = open(TrialActivity2.class, null);
        a.findViewById(R.id.purchase_button).performClick();
        Dialog[] d = new Dialog[6];
        for (int i = 0; i < 6; i++) {
            Dialog before = i == 0 ? null : d[i - 1];
            DeviceApps.idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
            d[i] = ShadowDialog.getLatestDialog();
            // Dialogs at i = 2 and i = 5 are the settings dialog: after two retries the third
            // failure switches to settings, and the count then starts over.
            boolean settings = i % 3 == 2;
            assertEquals(app.getString(settings ? R.string.subs_fail_tips : R.string.dlg_subs_failed_content),
                    text(d[i], R.id.dialog_content));
            if (i == 5)
                break;
            // On a retry dialog this starts another purchase, which fails again. On the settings
            // dialog it opens the app details page for package com.google.android.gms.
            d[i].findViewById(R.id.dialog_right).performClick(); // try again, or Play services' settings
            if (settings) {
                Intent s = shadowOf(app).getNextStartedActivity();
                assertEquals("package:com.google.android.gms", s.getDataString());
                assertFalse(d[i].isShowing());
                // Closing the settings dialog starts no new purchase, so the test clicks purchase
                // to keep counting.
                a.findViewById(R.id.purchase_button).performClick();
            }
        }
        assertSame(d[2], d[5]); // one settings dialog, shown again
    }

    /**
     * getBillingHelper builds a new manager because the singleton is null; idle() then runs the
     * posted setup and query callbacks.
     */
    private void freshBilling() throws Exception {
        singleton().set(null, null);
        FaceApp.getInstance().getBillingHelper(); // connects and queries as at app start
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Field singleton() throws Exception {
        Field f = BillingManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        return f;
    }

    /**
     * The info is always marked as installed, so the launch screen treats it as a saved clone.
     */
    private static MultiInfo info(String pkg, String name, int userId) {
        MultiInfo m = new MultiInfo();
        m.setPkgName(pkg);
        m.setAppName(name);
        m.setUserId(userId);
        m.setInstall(true);
        return m;
    }

    private LoadingActivity loading(MultiInfo m, String pkg) {
        // launch only starts an intent, and Robolectric creates no activity from it, so the test
        // builds the screen from the captured intent.
        LoadingActivity.launch(app, m, pkg);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), i.getComponent().getClassName());
        return open(LoadingActivity.class, i);
    }

    private <T extends Activity> T open(Class<T> cls, Intent i) {
        // setup() takes the activity through create, start and resume, and makes it visible.
        ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
        opened.add(c);
        return c.get();
    }

    /** How many launch status broadcasts carried this status. */
    private int count(int status) {
        int n = 0;
        // A broadcast with the right action but no status extra reads as 0, so count(0) would
        // include it.
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("_VA_|action_status_app_launch".equals(i.getAction()) && i.getIntExtra("extra_app_launch_status", 0) == status)
                n++;
        return n;
    }

    private static String lastBillingLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("BillingClient");
        // Returns "" when nothing was logged, so the endsWith check fails its assertion rather
        // than throwing.
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }
}
