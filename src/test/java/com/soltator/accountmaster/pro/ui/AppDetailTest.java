/*
 * Drives AppDetailActivity under Robolectric through its real buttons and dialogs, then checks the
 * effects in the virtual engine, the LitePal rows, the file system, broadcasts and started
 * intents. Each test saves a MultiInfo row, optionally cloning the package for user 0 first, opens
 * the detail screen from the intent that AppDetailActivity.start records, and waits for the
 * version text before acting. Clicks sleep past the fast-click window and then idle the main
 * looper; dialogs are read as the latest one created, and started activities are drained from the
 * application's queue, so each lookup consumes the intents before it. setUp pins the test group to
 * B, and tearDown clears recorded purchases so VIP state does not carry over.
 */
package com.soltator.accountmaster.pro.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.soltator.accountmaster.pro.DeviceApps.text;
import static com.soltator.accountmaster.pro.DeviceApps.idleUntil;

import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.*;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.soltator.accountmaster.pro.*;
import com.soltator.accountmaster.pro.model.MultiInfo;
import com.soltator.accountmaster.pro.widget.EditDialog;
import com.xd.pisces.client.core.VirtualCore;

import org.junit.*;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;
import java.util.Map;

import app.virtual.*;

@RunWith(RobolectricTestRunner.class)
public class AppDetailTest {
    private static final String CHAT = "com.example.chat", MAIL = "com.example.mail";
    private static final String CAMERA = "android.permission.CAMERA";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by fromHome and destroyed in tearDown; tests that open the detail screen directly
     * leave it null.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() {
        DeviceApps.installDefaults();
        // Group B picks the paywall the shortcut test expects, TrialActivity2.
        app.getSharedPreferences("ab_test", 0).edit().putString("group", "B").commit();
        AppUtils.isFastClick(0); // forget earlier tests' taps
    }

    @After
    public void tearDown() throws Exception {
        if (home != null)
            home.pause().stop().destroy(); // leaves the shared EventBus
        // Purchases are kept in a static map on BillingClient, reached here by reflection.
        Field f = BillingClient.class.getDeclaredField("recorded");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear(); // later tests are not VIP
        // The fresh subs query lets the billing helper see the emptied record, and the wait holds
        // until FaceApp no longer reports VIP.
        FaceApp.getInstance().getBillingHelper().queryPurchases("subs");
        idleUntil(() -> !FaceApp.getInstance().isVip());
    }

    @Test
    public void detailShowsRowAndOpenInstallsAsksPermissionsAndLaunches() {
        // Badge counts are stored per package and user as unread_<package>_<user>; here 2 for
        // CHAT's user 0, while MAIL has none and its badge stays hidden.
        app.getSharedPreferences("badges", 0).edit().putInt("unread_" + CHAT + "_0", 2).commit();
        // A row saved with a null version shows inValid as its version.
        AppDetailActivity mail = detail(row(MAIL, null, false, null));
        assertEquals("inValid", text(mail, R.id.app_version));
        assertEquals(View.GONE, mail.findViewById(R.id.tv_unread_count).getVisibility());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 5 by 3 PNG stored as the row's icon; a width of 5 on screen shows the bytes were
        // decoded into the icon view.
        Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        MultiInfo m = row(CHAT, "1.0", false, png.toByteArray());
        AppDetailActivity a = detail(m);
        assertEquals(5, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.app_icon)).getDrawable()).getBitmap().getWidth());
        assertEquals("Chat", text(a, R.id.app_original_name));
        assertEquals("Chat", text(a, R.id.app_name));
        assertEquals(app.getString(R.string.second_account), text(a, R.id.app_account));
        assertEquals("v1.0", text(a, R.id.app_version));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_unread_count).getVisibility());
        assertEquals("2", text(a, R.id.tv_unread_count));

        // CHAT's row is not yet installed, so Open clones it for user 0, marks the saved row
        // installed and asks for permissions before launching.
        click(a, R.id.btn_open);
        idleUntil(() -> shadowOf(a).getLastRequestedPermission() != null);
        var p = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA}, p.requestedPermissions); // SEND_SMS left out
        assertTrue(VirtualCore.get().isAppInstalledAsUser(0, CHAT));
        assertTrue(LitePal.find(MultiInfo.class, m.getId()).isInstall());
        shadowOf(app).grantPermissions(CAMERA);
        // Result 0 is PERMISSION_GRANTED, which lets the launch go on; status() keeps the last
        // launch broadcast, and 3 is what this successful path sends.
        a.onRequestPermissionsResult(p.requestCode, p.requestedPermissions, new int[]{0});
        idleUntil(() -> status() != 0);
        assertEquals(3, status());
        assertNotNull(started(CHAT + ".MainActivity"));
        // A successful launch leaves no LaunchDialog.
        assertFalse(dialog() instanceof LaunchDialog);
    }

    @Test
    public void failedLaunchShowsLaunchDialogWhoseRetryTriesAgainAndDetailShowsError() {
        // saved as installed, but not in the engine for user 0: no launch intent
        AppDetailActivity a = detail(row(MAIL, "1.0", true, null));
        click(a, R.id.btn_open);
        idleUntil(() -> dialog() instanceof LaunchDialog);
        // The failed launch broadcasts -1 and shows LaunchDialog.
        assertEquals(-1, status());
        Dialog first = dialog();
        assertTrue(first.isShowing());
        // Retry dismisses this dialog and shows a new LaunchDialog, told apart from the first by
        // identity.
        first.findViewById(R.id.dialog_retry).performClick();
        idleUntil(() -> dialog() != first);
        Dialog again = dialog();
        assertTrue(again instanceof LaunchDialog && again.isShowing() && !first.isShowing());
        // Detail opens an ErrorDialog titled with the app name, whose text includes the package.
        again.findViewById(R.id.dialog_detail).performClick();
        idleUntil(() -> dialog() instanceof ErrorDialog);
        Dialog error = dialog();
        assertTrue(error.isShowing());
        assertEquals("Mail", text(error, R.id.dialog_title));
        assertTrue(text(error, R.id.dialog_content).contains(MAIL));
    }

    @Test
    public void renameSavesNameAndRefreshesHome() {
        MultiInfo m = cloneRow(CHAT);
        AppDetailActivity a = fromHome();
        click(a, R.id.app_rename);
        // The rename dialog is expected to be the only fragment on the activity.
        EditDialog d = (EditDialog) a.getSupportFragmentManager().getFragments().get(0);
        ((EditText) d.requireView().findViewById(R.id.dialog_input)).setText("Work");
        d.requireView().findViewById(R.id.dialog_right).performClick();
        // Home refreshes asynchronously, so the wait lasts until its first row reads Work, and
        // then the saved row is checked too.
        idleUntil(() -> "Work".equals(homeName()));
        assertEquals("Work", homeName());
        assertEquals("Work", LitePal.find(MultiInfo.class, m.getId()).getAppName());
    }

    @Test
    public void removeUninstallsDeletesRowAndHomeReloadsWithoutIt() {
        MultiInfo m = cloneRow(CHAT);
        AppDetailActivity a = fromHome();
        click(a, R.id.app_remove);
        confirm();
        // Confirming removal finishes the screen, uninstalls CHAT from the engine and deletes its
        // row; home's launchpad then reloads empty.
        idleUntil(a::isFinishing);
        assertTrue(a.isFinishing());
        assertNull(DeviceApps.adListener()); // a late native ad finds no closed screen
        assertFalse(VirtualCore.get().isAppInstalled(CHAT));
        assertNull(LitePal.find(MultiInfo.class, m.getId()));
        RecyclerView list = home.get().findViewById(R.id.home_launcher);
        idleUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void clearDataEmptiesOnlyThatClonesDataFolder() throws Exception {
        MultiInfo m = cloneRow(CHAT);
        assertTrue(VirtualAppManager.getInstance().installForUser(CHAT, 1));
        // Each clone's data lives under filesDir/pisces/<user>/<package>; createNewFile makes no
        // parent folders, so these files rely on the two installs having created both.
        File f = app.getFilesDir(), dir = new File(f, "pisces/0/" + CHAT), other = new File(f, "pisces/1/" + CHAT);
        assertTrue(new File(dir, "chat.db").createNewFile() && new File(other, "chat.db").createNewFile());
        AppDetailActivity a = detail(m);
        click(a, R.id.tv_clear_data);
        confirm();
        // The spinner shows once the confirm is handled and goes when clearing ends, which is what
        // the wait watches.
        View loading = a.findViewById(R.id.loading_clear_data);
        assertEquals(View.VISIBLE, loading.getVisibility());
        idleUntil(() -> loading.getVisibility() == View.GONE);
        // Only user 0's folder is emptied; user 1's chat.db survives and the clone stays
        // installed.
        assertArrayEquals(new String[0], dir.list());
        assertArrayEquals(new String[]{"chat.db"}, other.list());
        assertTrue(VirtualCore.get().isAppInstalledAsUser(0, CHAT));
        assertEquals(app.getString(R.string.done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortcutAndFastOpenOpenPaywallUntilVipThenShortcutShowsTip() {
        AppDetailActivity a = detail(cloneRow(CHAT));
        CheckBox box = a.findViewById(R.id.app_skip_detail_checkbox);
        long t = SystemClock.uptimeMillis(); // a real tap: the box is pressed when it changes
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 2, 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Without VIP the tap leaves the box unchecked and opens the paywall flagged as coming
        // from the detail screen.
        assertFalse(box.isChecked());
        assertTrue(paywall());
        click(a, R.id.app_shortcut);
        assertTrue(paywall());
        // The shortcut also opens the paywall and shows no dialog.
        assertNull(dialog());

        // Records a subscription and queries again, so FaceApp turns VIP before the second
        // shortcut tap.
        BillingClient.recordPurchaseForTest("vip_year", "subs");
        FaceApp.getInstance().getBillingHelper().queryPurchases("subs");
        idleUntil(() -> FaceApp.getInstance().isVip());
        click(a, R.id.app_shortcut);
        Dialog tip = dialog();
        assertTrue(tip instanceof TipDialog && tip.isShowing());
        assertEquals(app.getString(R.string.shortcut_tip_title), text(tip, R.id.dialog_title));
        // started drained the queue at the earlier paywall check, so this looks only at activities
        // started since then, none of which is the paywall.
        assertNull(started(TrialActivity2.class.getName()));
    }

    @Test
    public void detailOfMissingRecordClosesWithOpenFailedAndIgnoresLaunchStatus() {
        Intent i = new Intent(app, AppDetailActivity.class).putExtra(AppDetailActivity.EXTRA_INFO_ID, 42L);
        // No row has ID 42; the screen is built directly, since open waits for a filled version
        // text.
        AppDetailActivity a = Robolectric.buildActivity(AppDetailActivity.class, i).setup().get();
        idleUntil(a::isFinishing);
        assertTrue(a.isFinishing());
        assertEquals(app.getString(R.string.open_failed), ShadowToast.getTextOfLatestToast());
        // another screen's failed launch, while this one has no record
        app.sendBroadcast(new Intent("_VA_|action_status_app_launch").putExtra("extra_app_launch_status", -1).putExtra("extra_app_launch_pkg", CHAT));
        // The launch broadcast for CHAT must bring up no dialog on this screen without a record.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog());
    }

    /**
     * save() stores the row in LitePal and gives it the ID the screens look it up by; the name is
     * Chat for CHAT and Mail for any other package.
     */
    private MultiInfo row(String pkg, String version, boolean install, byte[] icon) {
        MultiInfo m = new MultiInfo();
        m.setPkgName(pkg);
        m.setAppName(pkg.equals(CHAT) ? "Chat" : "Mail");
        m.setAppVersion(version);
        m.setInstall(install);
        m.setAppIcon(icon);
        m.save();
        return m;
    }

    /** A clone in the engine for user 0 with its saved row. */
    private MultiInfo cloneRow(String pkg) {
        assertTrue(VirtualAppManager.getInstance().installForUser(pkg, 0));
        return row(pkg, "1.0", true, null);
    }

    private AppDetailActivity detail(MultiInfo m) {
        // start records the intent on the application; started pulls it from the queue and the
        // activity is built from it.
        AppDetailActivity.start(app, m);
        return open(started(AppDetailActivity.class.getName()));
    }

    /** Home, then a long-press on its launchpad row. */
    private AppDetailActivity fromHome() {
        // Keeping the controller in home lets tearDown destroy it; performLongClick returns true
        // only if the long-press is handled.
        home = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = home.get().findViewById(R.id.home_launcher);
        idleUntil(() -> list.getChildCount() > 0);
        assertTrue(list.getChildAt(0).performLongClick());
        return open(started(AppDetailActivity.class.getName()));
    }

    private static AppDetailActivity open(Intent i) {
        AppDetailActivity a = Robolectric.buildActivity(AppDetailActivity.class, i).setup().get();
        // A non-empty version text shows the saved row has been loaded into the screen.
        idleUntil(() -> text(a, R.id.app_version).length() > 0);
        return a;
    }

    private String homeName() {
        RecyclerView list = home.get().findViewById(R.id.home_launcher);
        // The first launchpad row's name, or null while the list is empty.
        return list.getChildCount() == 0 ? null : ((TextView) list.getChildAt(0).findViewById(R.id.item_app_name)).getText().toString();
    }

    private Intent started(String cls) {
        // Drains started activities until one matches cls; those skipped are lost to later calls,
        // and null means none matched.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls))
                return i;
        return null;
    }

    /** Group B's paywall, opened from here. */
    private boolean paywall() {
        return started(TrialActivity2.class.getName()).getBooleanExtra("from_app_detail", false);
    }

    /** The last launch status broadcast, 0 when none. */
    private int status() {
        int s = 0;
        // Keeps overwriting s, so the last matching broadcast wins.
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("_VA_|action_status_app_launch".equals(i.getAction()))
                s = i.getIntExtra("extra_app_launch_status", 0);
        return s;
    }

    private static void click(AppDetailActivity a, int id) {
        SystemClock.sleep(1000); // past AppUtils.isFastClick's window
        a.findViewById(id).performClick();
        // Idling runs the work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog dialog() {
        // The most recently created dialog, whether or not it is still showing.
        return ShadowDialog.getLatestDialog();
    }

    private static void confirm() {
        // dialog_right is the confirming button of the latest dialog.
        dialog().findViewById(R.id.dialog_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
