/*
 * Exercises, under Robolectric, the clone list adapter and the VirtualAppManager facade. The
 * adapter tests attach a real RecyclerView in a four-column grid, click rows through their view
 * holders and read back which drawable each check icon was made from, while the range test calls
 * the selection methods directly with no views. The facade tests install DeviceApps packages into
 * numbered users, grant host permissions through the application's shadow, and check counts,
 * account titles, user counting and ABI detection. ReflectLoader is checked by loading one mirror
 * class against three class names, restoring it afterwards.
 */
package com.soltator.accountmaster.pro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltator.accountmaster.pro.adapter.CloneAppListAdapter;
import com.soltator.accountmaster.pro.model.MultiInfo;
import com.xd.pisces.remote.InstalledAppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;

import app.virtual.*;

@RunWith(RobolectricTestRunner.class)
public class EngineAndAdapterTest {
    /**
     * Package names that DeviceApps.installDefaults puts on the device; installForUser succeeds
     * for them, unlike com.example.absent.
     */
    private static final String CHAT = "com.example.chat", MAIL = "com.example.mail";
    private final Application app = RuntimeEnvironment.getApplication();
    private final VirtualAppManager vam = VirtualAppManager.getInstance();
    /**
     * Positions handed to onItemClick, in call order, by the listener that adapter() installs.
     */
    private final List<Integer> clicked = new ArrayList<>();

    /**
     * Rows named App0 to App(n-1) with nothing else set; n = 0 gives an empty list, which the
     * tests use to empty an adapter.
     */
    private static List<MultiInfo> apps(int n) {
        List<MultiInfo> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            MultiInfo m = new MultiInfo();
            m.setAppName("App" + i);
            list.add(m);
        }
        return list;
    }

    /** An adapter whose listener toggles the clicked row and refuses row 3. */
    private CloneAppListAdapter adapter(boolean showAd) {
        // The listener reaches the adapter it is attached to through this array element, so clicks
        // toggle selection on that same adapter.
        CloneAppListAdapter[] a = {new CloneAppListAdapter(app, showAd)};
        a[0].setItemEventListener(new CloneAppListAdapter.ItemEventListener() {
            public void onItemClick(MultiInfo item, int position) {
                // Records the position, then toggles it; selection by clicking depends on this
                // call.
                clicked.add(position);
                a[0].toggleSelected(position);
            }

            // Row 3 can never be selected: neither a click nor toggleSelected(3) selects it.
            public boolean canSelect(int position) {
                return position != 3;
            }

            public void onSelectionChanged() {
            }
        });
        return a[0];
    }

    /**
     * Reads the resource ID the row's check icon drawable was created from, through its
     * Robolectric shadow; pos must hold an app row, since the cast fails on the ad row's holder.
     */
    private static int checkRes(RecyclerView rv, int pos) {
        ImageView check = ((CloneAppListAdapter.CloneAppItemViewHolder) rv.findViewHolderForAdapterPosition(pos)).getCheckIcon();
        return shadowOf(check.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void cloneListPlacesAdRowAndSelectsThroughItemListener() {
        // An attached, set-up activity lets the RecyclerView lay out, so there are children and
        // view holders to count and click.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new GridLayoutManager(activity, 4));
        activity.setContentView(rv);
        CloneAppListAdapter adapter = adapter(true);
        rv.setAdapter(adapter);
        List<MultiInfo> ten = apps(10);
        adapter.setItems(ten);
        // Idling the main looper runs the posted layout before children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // setItems leaves the caller's list at 10 while the adapter shows 11 rows: an ad row sits
        // at position 6, so App6 moves to 7 and App9 to 10.
        assertEquals(10, ten.size());
        assertEquals(11, rv.getChildCount());
        assertEquals("NATIVE_AD", adapter.getItem(6).getAppName());
        assertEquals("App6", adapter.getItem(7).getAppName());
        assertTrue(rv.findViewHolderForAdapterPosition(6) instanceof CloneAppListAdapter.AdViewHolder);
        assertTrue(rv.findViewHolderForAdapterPosition(10) instanceof CloneAppListAdapter.CloneAppItemViewHolder);

        // The click runs the listener: position 2 is recorded and toggled on, and its icon
        // switches to ic_check_sel while row 1 keeps ic_no_check.
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(2), clicked);
        assertTrue(adapter.isSelected(2));
        assertEquals(R.drawable.ic_check_sel, checkRes(rv, 2));
        assertEquals(R.drawable.ic_no_check, checkRes(rv, 1));
        rv.findViewHolderForAdapterPosition(3).itemView.performClick(); // refused by canSelect
        rv.findViewHolderForAdapterPosition(2).itemView.performClick(); // unselects
        shadowOf(Looper.getMainLooper()).idle();
        // The refused click on row 3 selects nothing and the second click on row 2 unselects it,
        // leaving zero selected.
        assertEquals(0, adapter.getSelectedCount());
        assertEquals(R.drawable.ic_no_check, checkRes(rv, 2));

        // With four apps the ad row goes last, at position 4, giving five children.
        adapter.setItems(apps(4));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, rv.getChildCount());
        assertEquals("NATIVE_AD", adapter.getItem(4).getAppName());
        adapter.setItems(apps(0));
        assertEquals(0, adapter.getItemCount());
        // Built with showAd false, the adapter inserts no ad: ten apps in, ten rows out.
        CloneAppListAdapter noAd = adapter(false);
        noAd.setItems(apps(10));
        for (MultiInfo m : noAd.getItems())
            assertNotEquals("NATIVE_AD", m.getAppName());
        assertEquals(10, noAd.getItemCount());
    }

    @Test
    public void selectRangeTrimsAndRespectsMaxAndUnselectableRows() {
        CloneAppListAdapter a = adapter(false);
        a.setItems(apps(10));
        // Counts selection-listener calls; an array element lets the lambda increment it.
        int[] heard = {0};
        a.setSelectionListener(count -> heard[0]++);
        a.setSelected(1, true);
        a.setSelected(8, true);
        a.setSelected(3, true); // row 3 is unselectable
        // One call for each accepted selection, 1 and 8; the refused row 3 sends none.
        assertEquals(2, heard[0]);
        // The last two arguments bound what the range may clear: selected rows between them but
        // outside start..end are cleared, rows outside them stay, and row 3 is skipped as before.
        a.selectRange(2, 5, 0, 8); // forwards: 2..5 but 3, trims 0..1 and 6..8
        assertArrayEquals(new Integer[]{2, 4, 5}, sorted(a));
        a.selectRange(8, 5, 1, 9); // backwards: 5..8, trims 1..4 and 9
        assertArrayEquals(new Integer[]{5, 6, 7, 8}, sorted(a));
        a.selectRange(6, 6, 4, 9); // back on the start: only 6 kept
        assertArrayEquals(new Integer[]{6}, sorted(a));
        // With -1 bounds nothing is cleared, so 6 stays and 7, 8 and 9 join it.
        a.selectRange(7, 9, -1, -1); // no trims
        assertArrayEquals(new Integer[]{6, 7, 8, 9}, sorted(a));

        a.clearSelection();
        a.setMaxSelectionCount(2);
        // With a cap of two, the range 0..6 stops after selecting 0 and 1.
        a.selectRange(0, 6, 0, 9);
        assertArrayEquals(new Integer[]{0, 1}, sorted(a));
        // toggleSelected returns whether the row ends selected: 5 is refused at the cap (false), 1
        // is unselected (false), 5 then fits (true), and 3 is refused by canSelect (false).
        assertFalse(a.toggleSelected(5));
        assertFalse(a.toggleSelected(1));
        assertTrue(a.toggleSelected(5));
        assertFalse(a.toggleSelected(3));
        assertArrayEquals(new Integer[]{0, 5}, sorted(a));
    }

    private static Integer[] sorted(CloneAppListAdapter a) {
        // The adapter's order is not relied on; the array is sorted in place before comparing.
        Integer[] s = a.getSelectedIndices();
        Arrays.sort(s);
        return s;
    }

    @Test
    public void facadeInstallsForNewUserUninstallsAllAndListsMissingPermissions() {
        // Besides the defaults, a package declaring seven permissions is added for the permission
        // checks.
        DeviceApps.installDefaults();
        DeviceApps.install("com.example.perm", "Perm", false, "android.permission.CAMERA",
                "android.permission.RECORD_AUDIO", "android.permission.READ_CONTACTS", "android.permission.INTERNET",
                "android.permission.SEND_SMS", "android.permission.RECEIVE_SMS", "android.permission.READ_CALL_LOG");
        assertTrue(vam.installForUser(CHAT, 0));
        // Installing for user 0 creates no user record; the first install for user 1 creates one,
        // here named Multi2.
        assertNull(MultiUserStore.get().getUserInfo(1));
        assertTrue(vam.installForUser(CHAT, 1));
        assertEquals("Multi2", MultiUserStore.get().getUserInfo(1).name);
        assertArrayEquals(new int[]{0, 1}, vam.getInstalledUsers(CHAT));
        assertTrue(vam.isInstalledForUser(CHAT, 1));
        // A package that is not on the device can't be cloned.
        assertFalse(vam.installForUser("com.example.absent", 0));

        assertTrue(vam.getNotGrantedPermissions("com.example.perm").isEmpty()); // not cloned
        assertTrue(vam.installForUser("com.example.perm", 0));
        // With only RECORD_AUDIO granted to the host, the missing set holds just CAMERA and
        // READ_CONTACTS: INTERNET and the SMS and call-log permissions are not reported either.
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        assertEquals(new HashSet<>(Arrays.asList("android.permission.CAMERA", "android.permission.READ_CONTACTS")),
                vam.getNotGrantedPermissions("com.example.perm"));
        assertTrue(vam.installForUser("com.example.perm", 1));
        // The set is unchanged while user 1 still holds the clone.
        vam.uninstallApp("com.example.perm", 0); // the first account removed
        assertEquals(new HashSet<>(Arrays.asList("android.permission.CAMERA", "android.permission.READ_CONTACTS")),
                vam.getNotGrantedPermissions("com.example.perm"));

        assertTrue(vam.installForUser(MAIL, 0));
        // Three packages (chat, perm and mail) are installed across four user installs, so
        // getInstalledCount counts packages, not installs.
        assertEquals(3, vam.getInstalledCount());
        vam.uninstallAllUsers();
        assertEquals(0, vam.getInstalledCount());
        assertFalse(vam.isInstalled(CHAT));
        assertFalse(vam.isInstalledForUser(CHAT, 1));
    }

    @Test
    public void reflectLoaderFillsAsInterfaceAndLeavesAbsentMembersNull() {
        Binder binder = new Binder();
        // asInterface mirrors the stub's static method; called on a plain Binder it returns a
        // proxy of the mirrored interface type that wraps that same binder.
        IInterface proxy = AccountManagerMirror.AccountManagerStubMirror.asInterface.call(binder);
        assertTrue(AccountManagerMirror.TYPE.isInstance(proxy));
        assertSame(binder, proxy.asBinder());
        // A class name that doesn't exist yields null and leaves the filled asInterface as it was.
        assertNull(ReflectLoader.load(AccountManagerMirror.AccountManagerStubMirror.class, "android.accounts.NoSuchStub"));
        assertNotNull(AccountManagerMirror.AccountManagerStubMirror.asInterface);
        try { // the interface itself has no asInterface
            // Loading against the interface itself returns that class and, with no asInterface
            // method to bind, sets the static member to null.
            assertSame(AccountManagerMirror.TYPE,
                    ReflectLoader.load(AccountManagerMirror.AccountManagerStubMirror.class, "android.accounts.IAccountManager"));
            assertNull(AccountManagerMirror.AccountManagerStubMirror.asInterface);
        } finally {
            // Reloads against the real Stub so the static asInterface is filled again for other
            // tests.
            ReflectLoader.load(AccountManagerMirror.AccountManagerStubMirror.class, "android.accounts.IAccountManager$Stub");
        }
    }

    @Test
    public void countUsersStopsAtFirstGap() {
        // User IDs are counted from 0 while present: {0, 1, 3} gives 2 because 2 is missing, {1,
        // 2} gives 0 because 0 is missing, and {0, 1, 2} gives 3.
        assertEquals(2, vam.countUsers(new InstalledAppInfo("p", new int[]{0, 1, 3}, null)));
        assertEquals(0, vam.countUsers(new InstalledAppInfo("p", new int[]{1, 2}, null)));
        assertEquals(3, vam.countUsers(new InstalledAppInfo("p", new int[]{0, 1, 2}, null)));
    }

    @Test
    public void accountTitleNumbersPastTheFifth() {
        // Index n titles the (n + 2)th account: 3 is the fifth_account string, 4 is "6th account"
        // and 9 is s_account filled with "11th".
        assertEquals(app.getString(R.string.fifth_account), vam.getAccountTitle(app, 3));
        assertEquals("6th account", vam.getAccountTitle(app, 4));
        assertEquals(String.format(app.getString(R.string.s_account), "11th"), vam.getAccountTitle(app, 9));
    }

    @Test
    public void is64BitReadsTheApkAbis() {
        // The answer comes from the ABI of the APK that DeviceApps.apk builds: arm64-v8a counts as
        // 64-bit, armeabi-v7a does not.
        assertTrue(vam.is64Bit("a.b", DeviceApps.apk("a.b", "arm64-v8a")));
        assertFalse(vam.is64Bit("c.d", DeviceApps.apk("c.d", "armeabi-v7a")));
    }
}
