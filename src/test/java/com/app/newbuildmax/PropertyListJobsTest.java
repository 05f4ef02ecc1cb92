/*
 * Robolectric tests of the property list on the main screen. Each test signs in, creates
 * properties on the test server and opens the main activity. It then waits for the list's adapter
 * to report the expected count before checking the rows that are on screen. The tests cover status
 * labels and colours, paging driven by binding the last row, search, pull to refresh and a refused
 * session token.
 */
package com.app.newbuildmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.newbuildmax.Util.LibFile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class PropertyListJobsTest extends AppTestBase {

    /**
     * Status codes "0", "1" and "2" must read Pending, Approved and Rejected, each in its own
     * colour. A tap on the approved row must open the details screen for that same property.
     */
    @Test
    public void listShowsEachStatusInItsColourAndATapOpensTheDetails() throws Exception {
        signIn();
        createProperty("Pending lot", "0");
        createProperty("Approved lot", "1");
        createProperty("Rejected lot", "2");
        ActivityMain main = openMain();
        RecyclerView list = main.findViewById(R.id.recycselct);
        // idleUntil only waits for the adapter count; frames then lets layout attach the rows so
        // row() can find them among the visible children.
        idleUntil(() -> count(list) == 3);
        frames();
        assertStatus(list, "Pending lot", "Pending", R.color.color_pending);
        assertStatus(list, "Approved lot", "Approved", R.color.color_approved);
        assertStatus(list, "Rejected lot", "Rejected", R.color.color_rejected);

        row(list, "Approved lot").performClick();
        ActivityPropertyDescrip details = follow(main);
        assertEquals("Approved lot", ((TextView) details.findViewById(R.id.tvpropname)).getText().toString());
    }

    /**
     * Eleven properties with a page size of ten give one full page and a second page of one row,
     * so the request for page 3 comes back empty.
     */
    @Test
    public void theLastRowLoadsTheNextPageUntilAPageComesBackEmpty() throws Exception {
        signIn();
        for (int i = 1; i <= 11; i++) {
            createProperty("Lot " + i, "0");   // listed newest first: Lot 11 … Lot 2 on page 1, Lot 1 on page 2
        }
        ActivityMain main = openMain();
        RecyclerView list = main.findViewById(R.id.recycselct);
        idleUntil(() -> count(list) == 10);
        frames();
        assertEquals(10, count(list));

        // Binding position 9 through the adapter triggers the next-page request directly, without
        // any scrolling.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder last = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(last, 9);   // the last row of page 1 asks for page 2
        adapter.onBindViewHolder(last, 9);   // bound again before page 2 arrives: no second request
        // PAGE_START is 2 after two binds of the same row, so only one request was made for page
        // 2.
        assertEquals(2, pageCounter());
        idleUntil(() -> count(list) == 11);
        scrollToEnd(list);   // the row of page 2 asks for page 3, which is empty
        // Each round pairs a 30 ms real sleep with 100 ms of looper time, so the empty page 3
        // answer can arrive from off the main thread before the list is scrolled again.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            frames();
        }
        scrollToEnd(list);   // after an empty page the last row asks for nothing more
        // The counter is still 3 after the second scroll, so the empty page stopped further
        // requests and no page 4 was asked for.
        assertEquals(3, pageCounter());
        assertSame(adapter, list.getAdapter());   // pages are added to the rows shown, which keep their place
        // A first visible position above 0 shows that the list was not reset to the top when page
        // 2 arrived.
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        assertTrue(row(list, "Lot 1") != null);
        assertEquals(11, count(list));
    }

    @Test
    public void searchReplacesOrEmptiesTheListAndPullToRefreshReloadsIt() throws Exception {
        signIn();
        createProperty("Maple house", "0");
        createProperty("Cedar house", "1");
        ActivityMain main = openMain();
        RecyclerView list = main.findViewById(R.id.recycselct);
        idleUntil(() -> count(list) == 2);
        frames();
        View maple = row(list, "Maple house");
        // answerNext makes only the next "properties" call fail, so the later searches reach the
        // server normally.
        answerNext("properties", 500, "");
        main.findViewById(R.id.ivserch).performClick();   // a search that fails with HTTP 500
        // maple still refers to the row view captured before the failed search emptied the list.
        maple.performClick();   // a tap on a row of the emptied list opens nothing
        frames();
        assertEquals(0, list.getChildCount());

        ((EditText) main.findViewById(R.id.edtserch)).setText("cedar");
        main.findViewById(R.id.ivserch).performClick();
        idleUntil(() -> count(list) == 1);
        frames();
        assertEquals(1, count(list));
        assertTrue(row(list, "Cedar house") != null);

        ((EditText) main.findViewById(R.id.edtserch)).setText("zzz");
        main.findViewById(R.id.ivserch).performClick();
        awaitToast("No records found");
        frames();
        assertEquals(0, list.getChildCount());   // no stale row left to tap

        ((EditText) main.findViewById(R.id.edtserch)).setText("");
        createProperty("Birch house", "0");
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_layout);
        // The listener is read from the private mListener field and then called directly, the way
        // a pull gesture would call it.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(swipe, "mListener");
        answerNext("properties", 200, "<html>busy</html>");
        // Turning refreshing on first means the wait below can only pass once the failed load
        // turns the spinner off.
        swipe.setRefreshing(true);
        refresh.onRefresh();
        idleUntil(() -> !swipe.isRefreshing());   // a body that is not JSON only stops the spinner
        refresh.onRefresh();
        idleUntil(() -> count(list) == 3);
        frames();
        assertEquals(3, count(list));
        assertTrue(row(list, "Birch house") != null);

        ((EditText) main.findViewById(R.id.edtserch)).setText("zzz");
        // The late answer to this search must not empty the list that LoadAllProperties puts in
        // its place; the wait for the new RecyclerView to reach 3 rows is the check.
        main.findViewById(R.id.ivserch).performClick();
        main.LoadAllProperties();   // the list is left before the answer arrives
        main.getSupportFragmentManager().executePendingTransactions();
        RecyclerView newList = main.findViewById(R.id.recycselct);
        idleUntil(() -> count(newList) == 3);
        frames();
    }

    @Test
    public void aRefusedListShowsTheServersMessage() throws Exception {
        signIn();
        // The "expired" token replaces the one signIn stored, so the first list request is refused
        // and the server's message appears as a toast.
        LibFile.getInstance(RuntimeEnvironment.getApplication()).setUserToken("expired");
        openMain();
        awaitToast("Your session has expired, please log in again");
    }

    /**
     * Reads the fragment's static page counter, which equals the number of the last page
     * requested, e.g. 3 once the empty page 3 has been asked for.
     */
    private static int pageCounter() {
        return ReflectionHelpers.getStaticField(FragmentSelectProperty.class, "PAGE_START");
    }

    /**
     * Returns 0 instead of failing while the list has no adapter yet, which lets idleUntil poll
     * before the first load.
     */
    static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The row on screen showing the property of this name, or null. */
    static View row(RecyclerView list, String name) {
        // Only attached children are searched, so a property scrolled off screen yields null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tvcompname)).getText().toString())) return row;
        }
        return null;
    }

    private static void assertStatus(RecyclerView list, String name, String status, int colour) {
        // Fails with a NullPointerException when no row on screen shows this name.
        TextView text = row(list, name).findViewById(R.id.tvstats);
        assertEquals(status, text.getText().toString());
        // The expected colour is resolved from the resource in the list's context and compared as
        // an int with the text's current colour.
        assertEquals(ContextCompat.getColor(list.getContext(), colour), text.getCurrentTextColor());
    }

    private static void scrollToEnd(RecyclerView list) {
        // After the scroll, frames lets the row at the new last position bind, and that bind is
        // what asks for the next page.
        list.scrollToPosition(count(list) - 1);
        frames();
    }

    static void frames() {
        // Advances the paused main looper by 100 ms of virtual time, running the layout passes and
        // callbacks due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
