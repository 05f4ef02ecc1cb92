/*
 * Covers ActivityMain as a signed-in user opens it: the header and drawer, the permission request,
 * and the back key. Helpers stand in for what a device would do. answerPermissions delivers
 * permission results the way the framework does. settle steps the clock in 16 ms frames so the
 * drawer's slide completes. bar collects the toolbar's visible, non-empty texts, and container
 * returns the fragment shown in the container view.
 */
package com.app.newbuildmax;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.app.newbuildmax.Util.LibFile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each test signs in first, so main opens with a stored user.
 */
public class MainJobsTest extends AppTestBase {

    @Test
    public void mainShowsTheUserAndItsDrawerItemsOpenTheirScreens() throws Exception {
        signIn();
        LibFile libFile = LibFile.getInstance(RuntimeEnvironment.getApplication());
        ActivityMain main = openMain();
        // A new user has no properties, so the first list load ends in the no-records toast.
        awaitToast("No records found");   // the empty list's answer
        assertEquals(Arrays.asList("Select Property"), bar(main));   // one heading, tvheading's
        assertTrue(container(main) instanceof FragmentSelectProperty);
        // The header joins the full name with a double dash, then puts the e-mail and the mobile
        // on their own lines.
        assertEquals("Pat Builder--\n" + libFile.getEmailId() + "\n5551234567",
                ((TextView) main.findViewById(R.id.tvnamee)).getText().toString());

        DrawerLayout drawer = main.findViewById(R.id.drawer);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's navigation icon is an ImageButton child, so it is found by type and
            // clicked.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();   // the drawer button
        }
        // Without settling, the drawer would still be mid-slide, and isDrawerOpen reports true
        // only once it is fully open.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.nvView)));

        main.findViewById(R.id.ll_setting).performClick();
        idleUntil(() -> container(main) instanceof FragmentEditProfile);
        assertEquals(Arrays.asList("User Profile"), bar(main));

        // The property is created only now, so going home must reload the list and show one row
        // instead of the empty list from the start.
        createProperty("Home lot", "0");
        main.findViewById(R.id.ll_homee).performClick();
        idleUntil(() -> container(main) instanceof FragmentSelectProperty   // a new list, loaded afresh
                && PropertyListJobsTest.count(main.findViewById(R.id.recycselct)) == 1);
        assertEquals("Select Property", ((TextView) main.findViewById(R.id.tvheading)).getText().toString());

        main.findViewById(R.id.ivaddpro).performClick();
        assertTrue(follow(main) instanceof ActivityCreateProperty);
        assertTrue(main.isFinishing());   // the drawer's item: AddPropertyJobsTest
    }

    @Test
    public void mainAsksForTheMissingPermissionsAndAgainWhileTheFirstIsDenied() throws Exception {
        signIn();
        // The order in all is the order main requests them, and each result array below is indexed
        // the same way.
        String[] all = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        ActivityMain main = openMain();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(ActivityMain.MULTIPLE_PERMISSIONS, asked.requestCode);
        assertArrayEquals(all, asked.requestedPermissions);

        // CAMERA is granted before answering, so the next request must leave it out. In the
        // results, -1 is PERMISSION_DENIED and 0 is PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(all[0], true);   // a plain denial
        answerPermissions(main, all, -1, 0, -1, -1);
        asked = shadowOf(main).getLastRequestedPermission();
        // The three still missing are asked again, because the first of them can still show a
        // rationale.
        assertArrayEquals(new String[]{all[0], all[2], all[3]}, asked.requestedPermissions);
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(all[0], false);   // "never ask again"
        // Now all three are denied and none shows a rationale, so main must stop asking.
        answerPermissions(main, asked.requestedPermissions, -1, -1, -1);
        assertSame(asked, shadowOf(main).getLastRequestedPermission());   // no new request

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(all);
        // With every permission granted, a freshly opened main makes no request at all.
        assertNull(shadowOf(openMain()).getLastRequestedPermission());
    }

    @Test
    public void backTwiceLeavesMainAndAnOpenDrawerTakesTheBackPressFirst() throws Exception {
        signIn();
        ActivityMain main = openMain();
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        drawer.openDrawer(main.findViewById(R.id.nvView));
        settle(drawer);
        // This first press only closes the open drawer and must not count toward the exit warning.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(main.findViewById(R.id.nvView)));
        assertNotEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());

        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Hands the user's answer to the permission request back as the system does. */
    private static void answerPermissions(Activity activity, String[] names, int... results) {
        // The @android:requestPermissions: prefix makes dispatchActivityResult route the data to
        // onRequestPermissionsResult, as on a device, instead of the test calling that method
        // directly.
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                ClassParameter.from(String.class, "@android:requestPermissions:"),
                ClassParameter.from(int.class, ActivityMain.MULTIPLE_PERMISSIONS),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, data),
                ClassParameter.from(String.class, "test"));
    }

    /** Lets the drawer's slide run to its end, frame by frame (nothing draws it here). */
    private static void settle(DrawerLayout drawer) {
        // Fifty 16 ms frames move the clock about 800 ms. Each computeScroll advances the drawer
        // one step, as a draw pass would.
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** The texts that the toolbar shows. */
    private static List<String> bar(ActivityMain main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View v = toolbar.getChildAt(i);
            // Hidden or empty views are skipped, so only headings the user sees, such as Select
            // Property, are collected.
            if (v instanceof TextView && v.isShown() && ((TextView) v).length() > 0) texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    private static Object container(ActivityMain main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
