/*
 * Adds a property through the create form opened from Main and checks that the new row is listed
 * there as Pending, with the other fields stored on the server as typed. A second test walks the
 * form's checks in order and backs out to Main. The list is read with PropertyListJobsTest's
 * static helpers, and errors come from answerNext swapping the server's next answer.
 */
package com.app.newbuildmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.app.newbuildmax.Util.LibFile;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AddPropertyJobsTest extends AppTestBase {

    @Test
    public void aPropertyAddedFromMainIsListedThereAsPending() throws Exception {
        signIn();
        // Starts Main directly, as for a kept login, instead of going through the splash.
        ActivityMain main = openMain();
        main.findViewById(R.id.ivaddpro).performClick();
        ActivityCreateProperty form = follow(main);
        type(form, R.id.tvpropname, "Harbour view");
        type(form, R.id.tvpropaddress, "9 Quay Rd");
        type(form, R.id.tvbilladdress, "1 Office Pl");
        type(form, R.id.tvunits, "12");
        type(form, R.id.tvextrainfo, "Side gate");
        type(form, R.id.tvlatitude, "44.5");
        type(form, R.id.tvlongitude, "-63.6");
        // The code follows the body: the empty body is sent with 500, the HTML one with 200.
        for (String body : new String[] {"", "<html>busy</html>"}) {   // an HTTP error, then a body that is not JSON
            answerNext("create-property", body.isEmpty() ? 500 : 200, body);
            // Clearing toasts makes awaitToast wait for this attempt's toast, not the identical
            // one left by the last attempt.
            ShadowToast.reset();
            form.findViewById(R.id.btncreate).performClick();
            awaitToast("Something went wrong");
        }
        // No swapped answer is set now, so this click reaches the server.
        form.findViewById(R.id.btncreate).performClick();

        ActivityMain back = follow(form);
        // The success toast is already shown by the time the form has finished and Main has
        // reopened.
        assertEquals("Property created, waiting for approval", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        RecyclerView list = back.findViewById(R.id.recycselct);
        // The list loads over the network; a new user has only this property, so exactly one row
        // is expected.
        idleUntil(() -> PropertyListJobsTest.count(list) == 1);
        PropertyListJobsTest.frames();
        TextView status = PropertyListJobsTest.row(list, "Harbour view").findViewById(R.id.tvstats);
        assertEquals("Pending", status.getText().toString());
        // Both the text and its color mark the row as pending.
        assertEquals(ContextCompat.getColor(back, R.color.color_pending), status.getCurrentTextColor());

        LibFile libFile = LibFile.getInstance(RuntimeEnvironment.getApplication());
        // Reads the first page straight from the server with an empty search; the only property
        // sits at index 0.
        JsonObject stored = post("properties", "accessToken", libFile.getUserToken(), "userId", libFile.getUserId(),
                "page", "1", "limit", "10", "search", "").getAsJsonArray("properties").get(0).getAsJsonObject();
        // Fields not shown in the row are stored as typed, numbers included as strings such as
        // "12" and "-63.6".
        assertEquals("1 Office Pl", stored.get("billingAddress").getAsString());
        assertEquals("12", stored.get("noOfUnits").getAsString());
        assertEquals("Side gate", stored.get("extraInfo").getAsString());
        assertEquals("44.5", stored.get("latitude").getAsString());
        assertEquals("-63.6", stored.get("longitude").getAsString());
    }

    @Test
    public void theFormStopsAtTheFirstMissingFieldAndBackReturnsToMain() throws Exception {
        signIn();
        ActivityMain main = openMain();
        main.findViewById(R.id.ll_addprop).performClick();
        ActivityCreateProperty form = follow(main);
        assertRefused(form, "Enter Property Name");
        type(form, R.id.tvpropname, "Elm court");
        assertRefused(form, "Enter Property Address");
        type(form, R.id.tvpropaddress, "3 Elm St");
        assertRefused(form, "Enter Billing Address");
        type(form, R.id.tvbilladdress, "3 Elm St");
        assertRefused(form, "Enter No. of Units");
        type(form, R.id.tvunits, "2");
        // Extra info is never filled, yet the next refusal concerns the coordinates, so extra info
        // is not required; a latitude without a longitude is refused.
        type(form, R.id.tvlatitude, "44.5");
        assertRefused(form, "Enter Valid Latitude and Longitude");

        // Back leaves the form and opens Main.
        form.onBackPressed();
        assertTrue(follow(form) instanceof ActivityMain);
    }

    /**
     * The refusals are shown at once without a request, so the latest toast is read without
     * waiting.
     */
    private static void assertRefused(ActivityCreateProperty form, String message) {
        form.findViewById(R.id.btncreate).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }
}
