/*
 * Tests the home flow under Robolectric: splash to MainActivity, the app picker, the system-app
 * list, the summary screen on back, settings and the gesture lock. Screens are built with open(),
 * which keeps every controller so tearDown can destroy it, and started activities are taken in
 * order with next(), which skips unrelated intents and fails if the wanted one never comes. List
 * contents are compared as sorted rows, each the bar-joined texts of a row's visible TextViews,
 * and await() idles until a list matches. setUp registers a device launcher so home intents
 * resolve and resets static state left by earlier tests.
 */
package com.soltator.accountmaster.pro.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.soltator.accountmaster.pro.DeviceApps.idleUntil;
import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.soltator.accountmaster.pro.*;
import com.soltator.accountmaster.pro.model.MultiInfo;
import com.xd.pisces.client.core.VirtualCore;
import org.junit.*;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import java.util.*;
import app.virtual.*;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    static final String CHAT = "com.example.chat", PHONE = "com.android.dialer", HOME = Intent.CATEGORY_HOME;
    /**
     * Row fragments appended to an app name as rows() renders them, so "Chat" + ADD reads Chat|Not
     * cloned yet|Add.
     */
    static final String ADD = "|Not cloned yet|Add", SEC = "|Second account", THI = "|Third account", CL = "|Clone";
    static final int PAD = R.id.home_launcher, SYS = R.id.rv_system, LIST = R.id.select_app_recycler_view;
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every built controller, in order, for tearDown; the gesture test reuses the first, home.
     */
    final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        DeviceApps.installDefaults();
        app.getSharedPreferences("ab_test", 0).edit().putString("group", "B").commit();
        MainActivity.showLockScreen = false; // static: survives earlier tests
        // App open counts are static and feed the summary screen, so they are cleared first.
        FaceApp.getAppOpenCounts().clear();
        // Resets fast-click tracking so the first tap in each test counts.
        AppUtils.isFastClick(0);
        ShadowPackageManager pm = shadowOf(app.getPackageManager()); // the device's launcher
        ComponentName launcher = new ComponentName("home", "home.Home");
        pm.addActivityIfNotPresent(launcher);
        // MAIN with the HOME and DEFAULT categories gives a home intent an activity to resolve to.
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(HOME);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(launcher, f);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened)
            c.pause().stop().destroy(); // leaves the shared EventBus
    }

    @Test
    public void splashOpensHomeWithEmptyLaunchpadSystemAppsAndIcons() {
        // Splash finishes at once after starting MainActivity, which is built from that intent.
        assertTrue(open(SplashActivity.class, null).isFinishing());
        MainActivity m = home(next(MainActivity.class));
        assertEquals(View.VISIBLE, m.findViewById(R.id.empty_layout).getVisibility());
        // With no rows given the launchpad must be empty, while the system list offers Phone as a
        // second account.
        await(m, PAD);
        await(m, SYS, "Phone" + SEC + CL);
        for (int id : new int[]{R.id.home_menu, R.id.home_vip})
            assertTrue(m.findViewById(id).isShown() && ((ImageView) m.findViewById(id)).getDrawable() != null);
    }

    @Test
    public void appListSavesDeviceAppsAndTapClonesRowInPlaceUntilPaywall() {
        MainActivity m = home(null);
        ListAppActivity l = list(m);
        // Opening the picker saves one row per device app, four in all, each shown on the
        // launchpad as not cloned.
        assertEquals(4, LitePal.count(MultiInfo.class));
        await(m, PAD, "Chat" + ADD, "Mail" + ADD, "Notes" + ADD, "Phone" + ADD);
        assertEquals(View.GONE, m.findViewById(R.id.empty_layout).getVisibility());
        click(l, LIST, "Chat", 0);
        idleUntil(l::isFinishing);
        assertTrue(l.isFinishing() && VirtualCore.get().isAppInstalledAsUser(0, CHAT));
        // Cloning Chat updates its existing row in place: still four rows, now installed, and the
        // launchpad shows Chat's second account.
        assertEquals(4, LitePal.count(MultiInfo.class));
        assertTrue(AppDataStore.getInstance().find(CHAT, 0).isInstall());
        await(m, PAD, "Chat" + SEC, "Mail" + ADD, "Notes" + ADD, "Phone" + ADD);
        click(list(m), LIST, "Chat", 0); // Chat's next clone: a row of its own
        await(m, PAD, "Chat" + SEC, "Chat" + THI, "Mail" + ADD, "Notes" + ADD, "Phone" + ADD);
        // The second Chat clone adds a fifth row and installs for user 1.
        assertEquals(5, LitePal.count(MultiInfo.class));
        assertTrue(VirtualCore.get().isAppInstalledAsUser(1, CHAT));
        click(m, PAD, "Mail", R.id.btn_add); // a third by home's add action; a fourth is refused
        await(m, PAD, "Chat" + SEC, "Chat" + THI, "Mail" + SEC, "Notes" + ADD, "Phone" + ADD);
        ListAppActivity l3 = list(m);
        click(l3, LIST, "Phone", 0);
        // Phone would be a fourth clone after Chat twice and Mail once, so the paywall opens
        // instead, Phone stays uninstalled and the clone count stays at 3.
        next(TrialActivity.class);
        await(l3, LIST, "Chat" + CL, "Mail" + CL, "Notes" + CL, "Phone" + CL); // no clone started
        assertFalse(VirtualCore.get().isAppInstalled(PHONE));
        assertEquals(3, AppDataStore.getCloneCount());
    }

    @Test
    public void systemRowCloneMakesNextUserAndTitleMovesOn() {
        MainActivity m = home(null);
        await(m, SYS, "Phone" + SEC + CL);
        // Each tap clones Phone for the next user, 0 then 1, and the row's title moves from second
        // to third to fourth account.
        click(m, SYS, "Phone", R.id.btn_handle);
        await(m, SYS, "Phone" + THI + CL);
        assertTrue(VirtualCore.get().isAppInstalledAsUser(0, PHONE));
        click(m, SYS, "Phone", R.id.btn_handle);
        await(m, SYS, "Phone|Fourth account|Clone");
        assertTrue(VirtualCore.get().isAppInstalledAsUser(1, PHONE));
        await(m, PAD, "Phone" + SEC, "Phone" + THI);
        assertEquals(2, AppDataStore.getCloneCount());
    }

    @Test
    public void summaryListsOpenCountsOrEmptyAndClearOrExitGoHome() {
        // With the gesture guide marked shown, back opens the summary instead of the guide.
        PrefsHelper.setGestureGuideShown(true);
        // Three launches give CHAT two opens and PHONE one, shown as "Opened 2 times" and "Opened
        // 1 time".
        for (String p : new String[]{CHAT, CHAT, PHONE})
            FaceApp.setLaunchingPackage(p);
        MainActivity m = home(null);
        m.onBackPressed();
        SummaryActivity s = open(SummaryActivity.class, next(SummaryActivity.class));
        await(s, R.id.summary_recycler_view, "Chat|Opened 2 times", "Phone|Opened 1 time");
        assertEquals(View.GONE, s.emptyText.getVisibility());
        s.findViewById(R.id.summary_bt_clear).performClick();
        // Clear opens the cache-clear screen; it and the summary both finish, then home is
        // started.
        Activity clear = open(SingleCacheClearActivity.class, next(SingleCacheClearActivity.class));
        idleUntil(s::isFinishing);
        assertTrue(clear.isFinishing() && s.isFinishing());
        next(HOME);

        FaceApp.getAppOpenCounts().clear();
        m.onBackPressed();
        SummaryActivity e = open(SummaryActivity.class, next(SummaryActivity.class));
        // With no counts the list is hidden and the empty image and text show.
        assertEquals(View.GONE, e.recyclerView.getVisibility());
        assertTrue(e.emptyImage.isShown() && e.emptyText.isShown());
        e.findViewById(R.id.summary_bt_exit).performClick();
        assertTrue(e.isFinishing());
        assertNull(DeviceApps.adListener()); // a late native ad finds no closed screen
        next(HOME);
    }

    @Test
    public void settingsSwitchTurnsNotificationOffAndOnAndCloneRepostsIt() {
        MainActivity m = home(null);
        // Notification 1001 is the one the switch controls.
        ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));
        m.findViewById(R.id.home_menu).performClick();
        SwitchCompat sw = open(SettingActivity.class, next(SettingActivity.class)).findViewById(R.id.setting_notification_switch);
        assertTrue(sw.isChecked());
        // Switching off stores the preference, and a clone made meanwhile posts no notification.
        sw.performClick();
        assertFalse(PrefsHelper.isNotificationEnabled());
        click(m, SYS, "Phone", R.id.btn_handle);
        await(m, PAD, "Phone" + SEC);
        assertNull(nm.getNotification(1001));
        sw.performClick();
        assertTrue(PrefsHelper.isNotificationEnabled());
        click(m, SYS, "Phone", R.id.btn_handle);
        await(m, PAD, "Phone" + SEC, "Phone" + THI);
        // Switched back on, the next clone posts it with the clone total, two, in its title and a
        // tap that opens MainActivity with a notification_type extra.
        Notification n = nm.getNotification(1001);
        assertEquals("2 apps cloned", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.hasExtra("notification_type"));
    }

    @Test
    public void firstBackShowsGuideWhoseOkMakesGestureThenLockNeedsIt() {
        MainActivity m = home(null);
        // The guide appears on this first back because it has not been marked shown.
        m.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof GestureGuideDialog && d.isShowing());
        d.findViewById(R.id.dialog_right).performClick();
        assertFalse(d.isShowing());
        CreateGestureActivity g = open(CreateGestureActivity.class, next(CreateGestureActivity.class));
        // 1478 becomes the gesture, and the creation screen then finishes.
        draw(g, "1478");
        assertTrue(g.isFinishing());
        MainActivity.goHome(m);
        next(HOME);
        // opened.get(0) is home, the first screen built in this test; restarting it after going
        // home brings up the lock.
        opened.get(0).pause().stop().restart();
        CreateGestureActivity lock = open(CreateGestureActivity.class, next(CreateGestureActivity.class));
        draw(lock, "1235");
        assertFalse(lock.isFinishing());
        // A wrong gesture keeps the lock open with the wrong-gesture toast; the saved one closes
        // it and clears showLockScreen.
        assertEquals(app.getString(R.string.screen_gesture_wrong), ShadowToast.getTextOfLatestToast());
        draw(lock, "1478");
        assertTrue(lock.isFinishing());
        assertFalse(MainActivity.showLockScreen);
    }

    @Test
    public void openingRowFromHomeWritesFirstOpenBackAsFalse() {
        MainActivity m = home(null);
        click(m, SYS, "Phone", R.id.btn_handle);
        await(m, PAD, "Phone" + SEC);
        // The lowest ID is the only row, the Phone clone just made, and it starts with firstOpen
        // true.
        long id = LitePal.order("id").find(MultiInfo.class).get(0).getId();
        assertTrue(LitePal.find(MultiInfo.class, id).isFirstOpen());
        click(m, PAD, "Phone", 0);
        next(AppDetailActivity.class);
        // Opening the row from home starts the detail screen and writes firstOpen false, leaving
        // the row installed and named Phone.
        idleUntil(() -> !LitePal.find(MultiInfo.class, id).isFirstOpen());
        MultiInfo row = LitePal.find(MultiInfo.class, id);
        assertFalse(row.isFirstOpen());
        assertTrue(row.isInstall() && "Phone".equals(row.getAppName()));
    }

    <T extends Activity> T open(Class<T> c, Intent i) {
        ActivityController<T> a = Robolectric.buildActivity(c, i).setup();
        opened.add(a);
        return a.get();
    }

    ListAppActivity list(MainActivity m) {
        // Resets fast-click so the add button is not ignored after an earlier tap.
        AppUtils.isFastClick(0);
        m.findViewById(R.id.fab_add).performClick();
        ListAppActivity l = open(ListAppActivity.class, next(ListAppActivity.class));
        // The picker is ready once all four device apps show with Clone.
        await(l, LIST, "Chat" + CL, "Mail" + CL, "Notes" + CL, "Phone" + CL);
        return l;
    }

    MainActivity home(Intent i) {
        MainActivity m = open(MainActivity.class, i);
        // Home is ready once its loading spinner is gone.
        idleUntil(() -> m.findViewById(R.id.pb_loading_app).getVisibility() == View.GONE);
        return m;
    }

    /** The next started activity of that class (or home); skips others. */
    Intent next(Object what) {
        // Classes match by component class name; intents without a component match only when they
        // carry the HOME category, keyed by that category.
        String key = what instanceof Class ? ((Class<?>) what).getName() : (String) what;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            if (key.equals(i.getComponent() != null ? i.getComponent().getClassName() : i.hasCategory(HOME) ? HOME : ""))
                return i;
        throw new AssertionError("not started: " + key);
    }

    /** Waits until the list's rows (visible texts, sorted) are these. */
    static void await(Activity a, int list, String... rows) {
        RecyclerView rv = a.findViewById(list);
        List<String> want = Arrays.asList(rows);
        // rows() sorts its output, so callers must list rows in sorted order for a match to be
        // found.
        idleUntil(() -> rows(rv).equals(want));
        assertEquals(want, rows(rv));
    }

    static List<String> rows(RecyclerView rv) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            rows.add(texts(rv.getChildAt(i)).substring(1));
        Collections.sort(rows);
        return rows;
    }

    static String texts(View v) {
        if (v instanceof TextView)
            return v.getVisibility() == View.VISIBLE ? "|" + ((TextView) v).getText() : "";
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    static void click(Activity a, int list, String name, int id) {
        RecyclerView rv = a.findViewById(list);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // Matching on the name with a bar on both sides keeps "Chat" from matching a longer
            // name; with duplicates the first laid-out row is clicked.
            if (texts(row).startsWith("|" + name + "|")) {
                (id == 0 ? row : row.findViewById(id)).performClick();
                return;
            }
        }
        fail(name);
    }

    static void draw(Activity g, String dots) {
        ViewGroup grid = g.findViewById(R.id.gesture_grid);
        for (char c : dots.toCharArray())
            grid.getChildAt(c - '1').performClick();
        g.findViewById(R.id.gesture_confirm).performClick();
    }
}
