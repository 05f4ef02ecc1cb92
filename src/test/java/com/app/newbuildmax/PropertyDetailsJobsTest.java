/*
 * Opens ActivityPropertyDescrip from a row of main's property list and checks what it shows for
 * each approval status. As the assertions show, status 1 reads Approved, 2 Rejected, and a
 * property created without a status reads Pending. Only the approved one shows the services
 * button. Empty unit and extra-info fields fall back to 0 units and a dash. The map fragment's
 * view is read as text to check the camera and marker.
 */
package com.app.newbuildmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.newbuildmax.Util.LibFile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PropertyDetailsJobsTest extends AppTestBase {

    @Test
    public void anApprovedPropertyShowsItsDetailsMarkerAndServicesButton() throws Exception {
        signIn();
        createProperty("Oak lodge", "1");
        // Fine location is granted only for this test. The pending property's map is checked
        // without it, so the marker does not depend on it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityPropertyDescrip details = open(openMain(), "Oak lodge");
        assertEquals("Oak lodge", text(details, R.id.tvtitle));
        assertEquals("Oak lodge", text(details, R.id.tvpropname));
        assertEquals("1 Main St", text(details, R.id.tvaddres));
        assertEquals("4 units", text(details, R.id.tvprounit));
        assertEquals("Gate code 12", text(details, R.id.tvcomment));
        assertStatus(details, "Approved", R.color.color_approved);
        assertEquals(View.VISIBLE, details.findViewById(R.id.btnservice).getVisibility());
        // The map text is read only after frames have run, so the map's queued setup has had its
        // turn.
        PropertyListJobsTest.frames();
        assertTrue(mapText(details).contains("Camera: 43.65, -79.38 zoom 10.0"));
        assertTrue(mapText(details).contains("Marker: 1 Main St (43.65, -79.38)"));

        details.findViewById(R.id.btnservice).performClick();
        assertEquals(ActivityServicesDetail.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        details.findViewById(R.id.ivBack).performClick();
        assertTrue(follow(details) instanceof ActivityMain);
    }

    @Test
    public void pendingAndRejectedPropertiesHideTheServicesButtonAndEmptyFieldsShowPlaceholders() throws Exception {
        signIn();
        LibFile libFile = LibFile.getInstance(RuntimeEnvironment.getApplication());
        // Created directly with empty units and extra info and no status, so the screen's
        // fallbacks and the Pending status are what show.
        post("create-property", "accessToken", libFile.getUserToken(), "userId", libFile.getUserId(), "name", "Bare plot",
                "address", "7 Field Rd", "billingAddress", "7 Field Rd", "noOfUnits", "", "extraInfo", "",
                "latitude", "45.1", "longitude", "-75.2");
        createProperty("Turned down", "2");
        ActivityPropertyDescrip pending = open(openMain(), "Bare plot");
        assertEquals("0 units", text(pending, R.id.tvprounit));
        assertEquals(" - ", text(pending, R.id.tvcomment));
        assertStatus(pending, "Pending", R.color.color_pending);
        assertEquals(View.GONE, pending.findViewById(R.id.btnservice).getVisibility());
        PropertyListJobsTest.frames();
        assertTrue(mapText(pending).contains("Marker: 7 Field Rd (45.1, -75.2)"));   // no location permission needed
        assertTrue(mapText(pending).contains("Camera: 45.1, -75.2 zoom 10.0"));

        // Back leaves the details for a main screen that follow picks up and open uses for the
        // next property.
        pending.onBackPressed();
        ActivityPropertyDescrip rejected = open(follow(pending), "Turned down");
        assertStatus(rejected, "Rejected", R.color.color_rejected);
        assertEquals(View.GONE, rejected.findViewById(R.id.btnservice).getVisibility());

        // The next list answer holds one property with no extraInfo, address or units, so the dash
        // is checked for a missing field, not just an empty one.
        answerNext("properties", 200, "{\"status\":\"true\",\"message\":\"\",\"properties\":[{\"propertyId\":\"9\","
                + "\"name\":\"No notes\",\"latitude\":\"45.1\",\"longitude\":\"-75.2\",\"approvalStatusType\":\"0\"}]}");
        rejected.onBackPressed();
        assertEquals(" - ", text(open(follow(rejected), "No notes"), R.id.tvcomment));   // no extra info field at all
    }

    /** Taps the property's row in Main's list and follows to its details. */
    private static ActivityPropertyDescrip open(ActivityMain main, String name) throws Exception {
        RecyclerView list = main.findViewById(R.id.recycselct);
        // Waits for rows, runs frames so the list is laid out, then clicks the row found by name.
        idleUntil(() -> PropertyListJobsTest.count(list) > 0);
        PropertyListJobsTest.frames();
        PropertyListJobsTest.row(list, name).performClick();
        return follow(main);
    }

    private static void assertStatus(ActivityPropertyDescrip details, String status, int colour) {
        assertEquals(status, text(details, R.id.tvstatus));
        // The colour is compared as a resolved colour int, since getCurrentTextColor returns that
        // and not the resource id.
        assertEquals(ContextCompat.getColor(details, colour), ((TextView) details.findViewById(R.id.tvstatus)).getCurrentTextColor());
    }

    private static String mapText(ActivityPropertyDescrip details) {
        return ((TextView) details.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getText().toString();
    }

    private static String text(ActivityPropertyDescrip details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }
}
