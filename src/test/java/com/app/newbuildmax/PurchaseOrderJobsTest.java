/*
 * Robolectric tests of the purchase-order flow for one approved property: the service grid, child
 * services, adding a line, the cart, editing a line, the preview and generating the order. Each
 * test seeds server state directly through server and addLine. It then drives the screens with
 * clicks, typed text and synthetic touch events, following each started activity with follow.
 * Results are checked on screen and by reading the cart back from the server with cartLines.
 * answerNext makes only the next call to a path fail, so a failure can be shown and the same step
 * retried.
 */
package com.app.newbuildmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.newbuildmax.Util.LibFile;
import com.app.newbuildmax.model.PropertiesItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Services, child services, add to PO, cart, edit a cart line, preview and generate. */
public class PurchaseOrderJobsTest extends AppTestBase {

    /**
     * These are the SweetAlert dialog's two button ids. The label each one carries differs between
     * dialogs, so each call below notes which choice it makes.
     */
    private static final int CONFIRM = cn.pedant.SweetAlert.R.id.confirm_button;
    private static final int CANCEL = cn.pedant.SweetAlert.R.id.cancel_button;

    /** Signs in and creates an approved property, returned as the property list hands it on. */
    private static PropertiesItem approvedProperty() throws Exception {
        // Status "1" makes the property approved. It is then read back from page 1 of the list
        // (limit 10, empty search), so the PropertiesItem carries the server's own ids.
        signIn();
        createProperty("Maple Court", "1");
        return (PropertiesItem) ActivityBase.fromJson(server("properties", null, "page", "1", "limit", "10", "search", "")
                .getAsJsonArray("properties").get(0).toString(), PropertiesItem.class);
    }

    /**
     * Builds a flat name, value list: accessToken and userId from the stored session, propertyId
     * when p is given, then the extra pairs in order. For example, server("cart", p) posts only
     * those three pairs.
     */
    private static JsonObject server(String path, PropertiesItem p, String... more) throws Exception {
        LibFile lib = LibFile.getInstance(RuntimeEnvironment.getApplication());
        List<String> args = new ArrayList<>(Arrays.asList("accessToken", lib.getUserToken(), "userId", lib.getUserId()));
        if (p != null) args.addAll(Arrays.asList("propertyId", p.getPropertyId()));
        args.addAll(Arrays.asList(more));
        return post(path, args.toArray(new String[0]));
    }

    private static void addLine(PropertiesItem p, String serviceId, String qty) throws Exception {
        // Puts a line straight into the server cart with an empty comment, without going through
        // any screen.
        server("add-to-po", p, "serviceId", serviceId, "qty", qty, "comment", "");
    }

    private static JsonArray cartLines(PropertiesItem p) throws Exception {
        JsonArray all = new JsonArray();
        // The cart groups lines under their service. Flattening each group's inner_services gives
        // one entry per line, so size() counts lines across all sections.
        for (JsonElement s : server("cart", p).getAsJsonArray("services")) {
            all.addAll(s.getAsJsonObject().getAsJsonArray("inner_services"));
        }
        return all;
    }

    /** Lets layout, animations and picture loading run. */
    private static void settle() throws Exception {
        // Looper idling advances only virtual time. The real 25 ms sleeps give work on other
        // threads, such as server calls and picture loading, time to finish and post back; eight
        // rounds add 800 ms of looper time.
        for (int k = 0; k < 8; k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list rows on screen whose TextView `id` reads `label` (nested lists included). */
    private static List<View> rows(View root, int id, String label) {
        List<View> found = new ArrayList<>();
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                List<View> nested = rows(child, id, label);
                TextView own = child.findViewById(id);
                // A child counts only when its parent is a RecyclerView, nothing inside it matched
                // already and its own TextView reads label. With nested lists this returns the
                // innermost row, not also the section row around it.
                if (nested.isEmpty() && group instanceof RecyclerView && own != null && label.equals(own.getText().toString())) {
                    found.add(child);
                }
                found.addAll(nested);
            }
        }
        return found;
    }

    private static List<View> rows(Activity a, int id, String label) {
        return rows(a.getWindow().getDecorView(), id, label);
    }

    /** The row reading `label`, scrolled into view as a user would. */
    private static View row(Activity a, int id, String label) throws Exception {
        // Rows off screen are not attached. When nothing matches, the list is scrolled one
        // position at a time and searched again until the row shows or every position has been
        // tried.
        RecyclerView list = a.findViewById(R.id.recycselct);
        List<View> found = rows(a, id, label);
        for (int i = 0; found.isEmpty() && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            found = rows(a, id, label);
        }
        // Exactly one match is required. The label serves as the failure message, so a missing or
        // duplicated row names itself.
        assertEquals(label, 1, found.size());
        return found.get(0);
    }

    private static int count(Activity a) {
        // This fails if the list has no adapter yet, which is why loaded waits for one first.
        return ((RecyclerView) a.findViewById(R.id.recycselct)).getAdapter().getItemCount();
    }

    private static void loaded(Activity a) throws Exception {
        // The adapter is set only once the first answer is shown, so its presence marks the end of
        // the initial load.
        idleUntil(() -> ((RecyclerView) a.findViewById(R.id.recycselct)).getAdapter() != null);
        settle();
    }

    private static void type(Activity a, int id, String text) {
        EditText field = a.findViewById(id);
        field.setText("");
        // For example, typing "123456789" into the seven-digit quantity field below leaves
        // "1234567".
        for (char c : text.toCharArray()) field.getText().append(c);   // key by key, through the field's filters
    }

    private static String toastAfterClick(View button) throws Exception {
        // Clearing earlier toasts means the wait ends only on a toast raised by this click.
        ShadowToast.reset();
        button.performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void sweetButton(int id) throws Exception {
        // Clicks a button in the most recent dialog; settle then lets the dismissal and any server
        // call that follows complete.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        settle();
    }

    /** A finger goes down at (x, y), moves by (dx, dy) in ten steps and lifts. */
    private static void drag(View v, float x, float y, float dx, float dy) throws Exception {
        // All events share the down time t. Moves come 10 ms apart, and the lift comes at t + 120,
        // 20 ms after the last move, at the full offset.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Each step covers a tenth of the offset; for example, dx = -250 moves x by -25 per
            // step.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Drags a cart row open to the left. */
    private static void swipeOpen(View row) throws Exception {
        // Starts 20 px in from the right edge and 5 px down, then moves 250 px left with no
        // vertical movement.
        drag(row, row.getWidth() - 20, 5, -250, 0);
        settle();
    }

    /** Draws the screen for a while as the device does (view animations only run while drawn). */
    private static void drawFrames(Activity a) {
        View decor = a.getWindow().getDecorView();
        // The bitmap only gives the drawing passes a target the size of the window; nothing reads
        // it afterwards.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
        for (int frame = 0; frame < 30; frame++) {
            // Each pass stamps mDrawingTime with the current uptime so running view animations
            // advance. Thirty passes with 20 ms idles cover 600 ms.
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Puts one picture into the device's pictures folder and picks it from the gallery through the app. */
    private static void pickPicture(Activity a) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // A 4 x 4 PNG in the public pictures folder gives the gallery picker one image to return.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "wall.png"));
        a.findViewById(R.id.linaddpic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Item 1 of the dialog's list is taken as the gallery choice, and the picker intent it
        // starts is captured here.
        Intent request = shadowOf(a).getNextStartedActivity();
        // The picker is built from the app's own request and fully set up. The result it holds
        // afterwards is delivered back to a, as the system would on return.
        Activity picker = Robolectric.buildActivity(ImagePickerActivity.class, request).setup().get();
        shadowOf(a).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
    }

    private static ActivityChildServices painting(PropertiesItem p) throws Exception {
        // The property reaches the services screen as the PROPERTY_LIST extra.
        ActivityServicesDetail s = start(ActivityServicesDetail.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityServicesDetail.class).putExtra("PROPERTY_LIST", p));
        loaded(s);
        // Painting's child list opens with a ten-row first page, which the tests below rely on.
        row(s, R.id.tvservname, "Painting").performClick();
        ActivityChildServices c = follow(s);
        loaded(c);
        return c;
    }

    private static DemoTestSelection cart(PropertiesItem p) throws Exception {
        // btndone on the child services screen opens the cart.
        ActivityChildServices c = painting(p);
        c.findViewById(R.id.btndone).performClick();
        return openedCart(c);
    }

    private static DemoTestSelection openedCart(Activity from) throws Exception {
        DemoTestSelection cart = follow(from);
        // The total text stays empty until a cart answer is shown, so a non-empty total marks the
        // load as done.
        idleUntil(() -> !text(cart, R.id.tvlasttotal).isEmpty());
        settle();
        return cart;
    }

    /**
     * Two failing answers come first, each still opening the services screen with a "something
     * went wrong" toast. The third attempt loads six services, and Flooring opens its four child
     * services under its own title.
     */
    @Test
    public void servicesShowTheCatalogueInATwoColumnGridOfSixColoursAndOpenChildServices() throws Exception {
        PropertiesItem p = approvedProperty();
        ActivityPropertyDescrip details = start(ActivityPropertyDescrip.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityPropertyDescrip.class).putExtra("PROPERTY_LIST", p));
        for (String body : new String[] {"", "<html>busy</html>"}) {   // an HTTP error, then a body that is not JSON
            answerNext("services", body.isEmpty() ? 500 : 200, body);
            ShadowToast.reset();
            details.findViewById(R.id.btnservice).performClick();
            follow(details);
            awaitToast("something went wrong");
        }
        details.findViewById(R.id.btnservice).performClick();
        ActivityServicesDetail s = follow(details);
        loaded(s);
        String[] names = {"Painting", "Flooring", "Plumbing", "Electrical", "Cleaning", "Roofing"};
        int[] colours = {R.color.color_one, R.color.color_two, R.color.color_three, R.color.color_four,
                R.color.color_five, R.color.color_six};
        assertEquals(6, count(s));
        // Colours follow list position: the i-th service's background must be the i-th of the six
        // colours.
        for (int i = 0; i < 6; i++) {
            View cell = row(s, R.id.tvservname, names[i]);
            assertEquals(s.getResources().getColor(colours[i]), ((ColorDrawable) cell.getBackground()).getColor());
            assertNotNull(((ImageView) cell.findViewById(R.id.imgserv)).getDrawable());   // the server's picture
        }
        View painting = row(s, R.id.tvservname, "Painting"), flooring = row(s, R.id.tvservname, "Flooring");
        // The same top edge with Painting further left means the first two services sit side by
        // side, as in a two-column grid.
        assertEquals(painting.getTop(), flooring.getTop());
        assertTrue(painting.getLeft() < flooring.getLeft());
        flooring.performClick();
        ActivityChildServices children = follow(s);
        assertEquals("Flooring", text(children, R.id.tvtitle));
        loaded(children);
        assertEquals(4, count(children));
    }

    /**
     * Covers paging, failed and empty searches, a server-side add shown after pull to refresh,
     * removal with No, a failed OK and a successful OK, then Add to PO and the cart.
     */
    @Test
    public void childServicesPageSearchRefreshRemoveAfterConfirmationAndOpenTheCart() throws Exception {
        PropertiesItem p = approvedProperty();
        ActivityChildServices c = painting(p);
        // The first page holds ten of Painting's child services; binding the last row fetches a
        // second page of three, giving 13.
        assertEquals(10, count(c));
        assertEquals("$2.50/Sq.Ft", text(row(c, R.id.tvcompname, "Interior wall painting"), R.id.tvstats));
        RecyclerView list = c.findViewById(R.id.recycselct);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder last = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(last, 9);   // the last row asks for page 2
        adapter.onBindViewHolder(last, 9);   // bound again before page 2 arrives: no second request
        assertEquals(2, (int) ReflectionHelpers.getStaticField(ActivityChildServices.class, "PAGE_START"));
        idleUntil(() -> count(c) == 13);
        assertSame(adapter, list.getAdapter());   // page 2 is added to the rows shown
        assertEquals("To be Quoted/Hour", text(row(c, R.id.tvcompname, "Colour consultation"), R.id.tvstats));

        // This is the button of a row shown before the search. Tapping it after the failed search
        // must not act on the emptied list.
        View stale = row(c, R.id.tvcompname, "Colour consultation").findViewById(R.id.btnright);
        answerNext("child-services", 500, "");   // searches that fail: the emptied list keeps no row to tap
        assertEquals("something went wrong", toastAfterClick(c.findViewById(R.id.ivserch)));
        stale.performClick();
        answerNext("child-services", 200, "<html>busy</html>");
        assertEquals("something went wrong", toastAfterClick(c.findViewById(R.id.ivserch)));

        type(c, R.id.edtserch, "zzz");
        assertEquals("No records found", toastAfterClick(c.findViewById(R.id.ivserch)));
        settle();
        assertEquals(0, ((RecyclerView) c.findViewById(R.id.recycselct)).getChildCount());   // no stale row left to tap
        type(c, R.id.edtserch, "wall");
        c.findViewById(R.id.ivserch).performClick();
        idleUntil(() -> count(c) == 4);

        // The line is added on the server behind the screen, so only a reload can turn that row's
        // button to Remove.
        addLine(p, "101", "3");   // now in the cart: a pull to refresh shows it
        // A 400 px downward drag from near the top of the swipe layout starts pull to refresh.
        drag(c.findViewById(R.id.swipe_refresh_layout), 100, 20, 0, 400);
        drawFrames(c);   // at once, while the spinner still settles
        idleUntil(() -> rows(c, R.id.btnright, "Remove").size() == 1);
        View line = row(c, R.id.tvcompname, "Interior wall painting");
        assertEquals("Remove", text(line, R.id.btnright));
        line.findViewById(R.id.btnright).performClick();
        // In this dialog CANCEL is "No", so the cart line stays; the server read confirms 1 line.
        sweetButton(CANCEL);   // "No"
        assertEquals(1, cartLines(p).size());
        line.findViewById(R.id.btnright).performClick();
        // The next removal call fails, so choosing OK shows the error toast and the line stays on
        // the server.
        answerNext("remove-child", 500, "");   // "OK", but the server fails: the line stays
        assertEquals("something went wrong", toastAfterClick(ShadowDialog.getLatestDialog().findViewById(CONFIRM)));
        assertEquals(1, cartLines(p).size());
        line.findViewById(R.id.btnright).performClick();
        sweetButton(CONFIRM);   // "OK"
        // A successful removal reloads the same four rows with no Remove button left.
        idleUntil(() -> count(c) == 4 && rows(c, R.id.btnright, "Remove").isEmpty());
        assertEquals(0, cartLines(p).size());

        View add = row(c, R.id.tvcompname, "Exterior wall painting").findViewById(R.id.btnright);
        assertEquals("Add to PO", ((TextView) add).getText().toString());
        add.performClick();
        ActivityAddToPO addToPO = follow(c);
        // The add screen's title joins the service name and its rate as "name($ rate/unit)".
        assertEquals("Exterior wall painting($ 3.25/Sq.Ft)", text(addToPO, R.id.tvsqrt));
        c.findViewById(R.id.btndone).performClick();
        // The only cart line was removed above, so the opened cart totals $0.00.
        assertEquals("$0.00", text(openedCart(c), R.id.tvlasttotal));
    }

    /**
     * Covers a per-unit service: its default quantity, attaching, removing and re-attaching a
     * picture, a failed save, then a saved line read back from the server.
     */
    @Test
    public void addToPoTakesQuantityCommentAndPicturesIntoTheCart() throws Exception {
        PropertiesItem p = approvedProperty();
        ActivityChildServices c = painting(p);
        row(c, R.id.tvcompname, "Door painting").findViewById(R.id.btnright).performClick();
        ActivityAddToPO a = follow(c);
        // A service priced per unit starts with a quantity of 1.
        assertEquals("1", text(a, R.id.sqrate));
        RecyclerView pictures = a.findViewById(R.id.recyclerpic);
        pickPicture(a);
        assertEquals(1, pictures.getAdapter().getItemCount());
        // The add-picture tile is hidden while a picture is attached and shown again once that
        // picture is removed.
        assertEquals(View.GONE, a.findViewById(R.id.linaddpic).getVisibility());
        pictures.getChildAt(0).performClick();
        sweetButton(CANCEL);   // "Remove"
        assertEquals(0, pictures.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.linaddpic).getVisibility());
        pickPicture(a);
        type(a, R.id.sqrate, "2");
        type(a, R.id.tvcomment, "Front and back doors");
        // The failed save leaves the screen as it was, so the second tap sends the same quantity,
        // comment and picture.
        answerNext("add-to-po", 500, "");
        assertEquals("Something went wrong", toastAfterClick(a.findViewById(R.id.btndone)));
        assertEquals("PO Added Successfully", toastAfterClick(a.findViewById(R.id.btndone)));
        DemoTestSelection cart = openedCart(a);
        JsonObject line = cartLines(p).get(0).getAsJsonObject();
        assertEquals("2", line.get("qty").getAsString());
        assertEquals("Front and back doors", line.get("extraInformation").getAsString());
        assertEquals(1, line.getAsJsonArray("images").size());
        // 2 units total $90.00, so Door painting costs $45.00 per unit.
        assertEquals("$90.00", text(row(cart, R.id.tvsqrt, "Door painting"), R.id.tvrate));
    }

    @Test
    public void quantityIsWholeAndAtLeastOneForUnitsElseAboveZeroWithSevenDigitsTwoDecimals() throws Exception {
        PropertiesItem p = approvedProperty();
        ActivityChildServices c = painting(p);
        row(c, R.id.tvcompname, "Door painting").findViewById(R.id.btnright).performClick();
        ActivityAddToPO units = follow(c);
        // Per-unit services get a number-only input type, with no decimal point.
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) units.findViewById(R.id.sqrate)).getInputType());
        type(units, R.id.sqrate, "0");
        assertEquals("Enter Valid Value", toastAfterClick(units.findViewById(R.id.btndone)));
        // An empty field gives a different message from a zero, and both are refused before
        // anything is sent.
        type(units, R.id.sqrate, "");
        assertEquals("Enter Some Units", toastAfterClick(units.findViewById(R.id.btndone)));
        units.onBackPressed();

        // A service measured by area starts with an empty quantity and accepts decimals.
        row(c, R.id.tvcompname, "Ceiling painting").findViewById(R.id.btnright).performClick();
        ActivityAddToPO a = follow(c);
        assertEquals("", text(a, R.id.sqrate));
        type(a, R.id.sqrate, "123456789");
        // The filters cap the whole part at seven digits and the fraction at two: "12.345" typed
        // key by key stops at "12.34".
        assertEquals("1234567", text(a, R.id.sqrate));
        type(a, R.id.sqrate, "12.345");
        assertEquals("12.34", text(a, R.id.sqrate));
        type(a, R.id.sqrate, "0.00");
        // "0.00" passes the filters but is refused as no units. "0.5", above zero though below
        // one, is accepted and reaches the server as 0.5.
        assertEquals("Enter Some Units", toastAfterClick(a.findViewById(R.id.btndone)));
        type(a, R.id.sqrate, "0.5");
        assertEquals("PO Added Successfully", toastAfterClick(a.findViewById(R.id.btndone)));
        assertEquals("0.5", cartLines(p).get(0).getAsJsonObject().get("qty").getAsString());
    }

    @Test
    public void cartShowsSectionsTotalsTaxAndSwipedRowsEditOrRemove() throws Exception {
        PropertiesItem p = approvedProperty();
        addLine(p, "101", "10");
        addLine(p, "112", "2");
        addLine(p, "301", "2");
        DemoTestSelection cart = cart(p);
        row(cart, R.id.tvtitle, "Painting");
        row(cart, R.id.tvtitle, "Plumbing");
        View painting = row(cart, R.id.tvsqrt, "Interior wall painting");
        assertEquals("10 Sq.Ft", text(painting, R.id.tv_qty));
        assertEquals("$25.00", text(painting, R.id.tvrate));
        assertEquals("To be Quoted", text(row(cart, R.id.tvsqrt, "Colour consultation"), R.id.tvrate));
        assertEquals("$240.00", text(row(cart, R.id.tvsqrt, "Faucet replacement"), R.id.tvrate));
        // Subtotal: 10 Sq.Ft × $2.50 = $25.00, plus 2 × $120.00 = $240.00, gives $265.00; the To
        // be Quoted line adds nothing. HST is 13% of $265.00 = $34.45, for a total of $299.45.
        assertEquals("$265.00", text(cart, R.id.tvsubtotal));
        assertEquals("HST (13%)", text(cart, R.id.tvhsttitle));
        assertEquals("$34.45", text(cart, R.id.tvhstvalue));
        assertEquals("$299.45", text(cart, R.id.tvlasttotal));

        View faucet = row(cart, R.id.tvsqrt, "Faucet replacement");
        // A drag with no movement near the right edge acts as a tap where the remove layer sits;
        // with the row closed it must open no dialog.
        drag(faucet, faucet.getWidth() - 5, 5, 0, 0);   // a tap on the closed row reaches nothing under it
        settle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        swipeOpen(faucet);
        // Child 1 is the row's visible layer. Once open, it has moved left by exactly the width of
        // child 0, the edit and remove layer.
        float shift = ((ViewGroup) faucet).getChildAt(1).getTranslationX();   // the row slid aside by the edit/remove layer
        assertTrue(shift < 0);
        assertEquals(-((ViewGroup) faucet).getChildAt(0).getWidth(), shift, 0.5f);
        faucet.findViewById(R.id.lindelete).performClick();
        // In the cart's remove dialog CONFIRM is "No" and CANCEL is "Remove".
        sweetButton(CONFIRM);   // "No"
        answerNext("remove-child", 500, "");
        faucet.findViewById(R.id.lindelete).performClick();
        sweetButton(CANCEL);   // "Remove", refused
        awaitToast("something went wrong");
        assertEquals(3, cartLines(p).size());
        faucet.findViewById(R.id.lindelete).performClick();
        sweetButton(CANCEL);   // "Remove"
        // A successful remove starts a fresh cart screen from this one.
        DemoTestSelection reloaded = openedCart(cart);
        assertEquals(2, cartLines(p).size());
        assertEquals(0, rows(reloaded, R.id.tvtitle, "Plumbing").size());
        // With the faucet gone, only the $25.00 line is priced: 13% tax of $3.25 gives $28.25. The
        // now-empty Plumbing section is dropped.
        assertEquals("$28.25", text(reloaded, R.id.tvlasttotal));

        View colour = row(reloaded, R.id.tvsqrt, "Colour consultation");
        swipeOpen(colour);
        colour.findViewById(R.id.linedit).performClick();
        // Editing a quoted line titles the screen "name(To be Quoted/ unit)".
        assertEquals("Colour consultation(To be Quoted/ Hour)", text(follow(reloaded), R.id.tvsqrt));
        // btnaddmor leads back to the services grid.
        reloaded.findViewById(R.id.btnaddmor).performClick();
        assertTrue(follow(reloaded) instanceof ActivityServicesDetail);
    }

    /**
     * Covers the cart failing to load, then the checks on an empty cart before a purchase order
     * can be generated.
     */
    @Test
    public void generateNeedsAUnitNumberAndAFilledCart() throws Exception {
        ActivityChildServices c = painting(approvedProperty());
        for (String body : new String[] {"", "<html>busy</html>"}) {   // an HTTP 500, then a body that is not JSON
            ShadowToast.reset();
            answerNext("cart", body.isEmpty() ? 500 : 200, body);
            c.findViewById(R.id.btndone).performClick();
            DemoTestSelection failed = follow(c);
            awaitToast("something went wrong");
            // A failed cart load leaves the total empty.
            assertEquals("", text(failed, R.id.tvlasttotal));
        }
        c.findViewById(R.id.btndone).performClick();
        DemoTestSelection empty = openedCart(c);
        // The unit number is checked first: an empty cart without one still asks for the unit
        // number before reporting that the cart is empty.
        assertEquals("Enter Unit No.", toastAfterClick(empty.findViewById(R.id.btngeneratpo)));
        type(empty, R.id.edtunitno, "U-12");
        assertEquals("No items available in cart", toastAfterClick(empty.findViewById(R.id.btngeneratpo)));
    }

    /**
     * Covers editing a saved line: its fields filled in, a zero quantity refused, its picture
     * replaced, a failed save, then the saved change read back from the server.
     */
    @Test
    public void editLineSendsTheRemovedPictureIdKeepsTheCommentAndUploadsOnlyTheShownPicture() throws Exception {
        PropertiesItem p = approvedProperty();
        ActivityChildServices c = painting(p);
        row(c, R.id.tvcompname, "Door painting").findViewById(R.id.btnright).performClick();
        ActivityAddToPO a = follow(c);
        pickPicture(a);
        type(a, R.id.sqrate, "3");
        type(a, R.id.tvcomment, "Kitchen and ensuite");
        a.findViewById(R.id.btndone).performClick();
        DemoTestSelection cart = openedCart(a);
        // This is the id of the picture stored with the line. It is compared later to show that
        // the edit replaced the picture rather than keeping it.
        String oldId = cartLines(p).get(0).getAsJsonObject().getAsJsonArray("images").get(0).getAsJsonObject().get("id").getAsString();

        View door = row(cart, R.id.tvsqrt, "Door painting");
        swipeOpen(door);
        door.findViewById(R.id.linedit).performClick();
        ActivityEditPO edit = follow(cart);
        settle();
        // The edit screen is filled from the cart line. The add-picture tile is hidden because the
        // line already has a picture.
        assertEquals("3", text(edit, R.id.sqrate));
        assertEquals("Kitchen and ensuite", text(edit, R.id.tvcomment));
        assertEquals(View.GONE, edit.findViewById(R.id.linaddpic).getVisibility());
        type(edit, R.id.sqrate, "0");
        assertEquals("Enter Valid Value", toastAfterClick(edit.findViewById(R.id.btndone)));

        ((RecyclerView) edit.findViewById(R.id.recyclerpic)).getChildAt(0).performClick();
        // CANCEL is "Remove" here, taking the stored picture off the line.
        sweetButton(CANCEL);   // "Remove"
        assertEquals(View.VISIBLE, edit.findViewById(R.id.linaddpic).getVisibility());
        pickPicture(edit);
        ((RecyclerView) edit.findViewById(R.id.recyclerpic)).getChildAt(0).performClick();
        // A picture picked and then removed before saving is never sent; only the last pick is
        // uploaded.
        sweetButton(CANCEL);   // the new pick removed again: it is not sent
        pickPicture(edit);
        type(edit, R.id.sqrate, "4");
        answerNext("add-to-po", 500, "");
        assertEquals("Something went wrong", toastAfterClick(edit.findViewById(R.id.btndone)));
        assertEquals("PO Added Successfully", toastAfterClick(edit.findViewById(R.id.btndone)));
        DemoTestSelection updated = openedCart(edit);
        JsonObject line = cartLines(p).get(0).getAsJsonObject();
        assertEquals("4", line.get("qty").getAsString());
        assertEquals("Kitchen and ensuite", line.get("extraInformation").getAsString());
        JsonArray images = line.getAsJsonArray("images");
        // The line holds one image with a new id: the old picture was dropped and only the one
        // shown was uploaded.
        assertEquals(1, images.size());
        assertNotEquals(oldId, images.get(0).getAsJsonObject().get("id").getAsString());
        // 4 units × $45.00 = $180.00.
        assertEquals("$180.00", text(row(updated, R.id.tvsqrt, "Door painting"), R.id.tvrate));
    }

    /**
     * Covers the preview of an order, two failed generate attempts, a successful one, a repeat tap
     * after the cart is emptied, and the result screen's two ways out.
     */
    @Test
    public void previewShowsTheOrderAndGenerateMakesThePurchaseOrder() throws Exception {
        PropertiesItem p = approvedProperty();
        addLine(p, "104", "2");
        addLine(p, "112", "1");
        DemoTestSelection cart = cart(p);
        type(cart, R.id.edtunitno, "U-12");
        type(cart, R.id.edtrefno, "R-7");
        cart.findViewById(R.id.btngeneratpo).performClick();
        ActivityPreviewPO preview = follow(cart);
        settle();
        assertEquals("$90.00", text(row(preview, R.id.tvsqrt, "Door painting"), R.id.tvrate));
        assertEquals("2 Unit", text(row(preview, R.id.tvsqrt, "Door painting"), R.id.tv_qty));
        assertEquals("To be Quoted", text(row(preview, R.id.tvsqrt, "Colour consultation"), R.id.tvrate));
        // Only the door line is priced: $90.00, with 13% HST of $11.70, gives $101.70.
        assertEquals("$90.00", text(preview, R.id.tvsubtotal));
        assertEquals("HST (13%)", text(preview, R.id.tvhsttitle));
        assertEquals("$11.70", text(preview, R.id.tvhstvalue));
        assertEquals("$101.70", text(preview, R.id.tvlasttotal));
        assertEquals("1 Main St", text(preview, R.id.tvshipadd));
        assertEquals("2 Bill St", text(preview, R.id.tvbillto));
        // The reference and unit numbers typed in the cart carry through to the preview.
        assertEquals("R-7", text(preview, R.id.tvrefno));
        assertEquals("U-12", text(preview, R.id.tvunitno));

        answerNext("generate-po", 500, "");
        assertEquals("Something went wrong", toastAfterClick(preview.findViewById(R.id.btngeneratpo)));
        answerNext("generate-po", 200, "<html>busy</html>");
        assertEquals("Something went wrong", toastAfterClick(preview.findViewById(R.id.btngeneratpo)));
        // After the two failures, the third tap generates the order and opens the result screen.
        preview.findViewById(R.id.btngeneratpo).performClick();
        ActivityGneneratePO done = follow(preview);
        assertTrue(text(done, R.id.tvponum).matches("P\\.O\\. #\\d+"));
        // btnMorph1's layout width, in pixels, must equal the mb_width_100 dimension cut to an
        // int.
        assertEquals((int) done.getResources().getDimension(R.dimen.mb_width_100), done.findViewById(R.id.btnMorph1).getLayoutParams().width);
        // Generating empties the server cart, so a second tap on the preview, still open, is
        // refused with the empty-PO message.
        assertEquals(0, cartLines(p).size());
        assertEquals("Your PO is empty, add services first", toastAfterClick(preview.findViewById(R.id.btngeneratpo)));   // a second tap
        // From the result screen, back leads to the services grid and btnservice leads to the
        // property details.
        done.findViewById(R.id.ivBack).performClick();
        assertTrue(follow(done) instanceof ActivityServicesDetail);
        done.findViewById(R.id.btnservice).performClick();
        assertTrue(follow(done) instanceof ActivityPropertyDescrip);
    }
}
