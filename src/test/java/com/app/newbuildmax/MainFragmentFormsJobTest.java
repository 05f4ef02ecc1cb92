/*
 * Exercises ActivityMain's fragment-loading methods, and ActivitySelectedServices, with an
 * approved property created for a freshly signed-in user and read back from the server. Each load
 * puts a new fragment in the container view. The top helper idles the main looper, checks the
 * fragment's type and returns its view. The row helper waits for a list's adapter to reach an
 * expected count, lays the list out and returns one row. The long test walks services, child
 * services, Add To PO with gallery picks, description, create and generate in that order on one
 * activity. The second test generates a PO, then retries on the emptied cart.
 */
package com.app.newbuildmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.newbuildmax.Util.LibFile;
import com.app.newbuildmax.fragment.FragmentAddPO;
import com.app.newbuildmax.fragment.FragmentAllServices;
import com.app.newbuildmax.fragment.FragmentChildService;
import com.app.newbuildmax.fragment.FragmentCreateProperty;
import com.app.newbuildmax.fragment.FragmentPropDescri;
import com.app.newbuildmax.fragment.fragmentGeneratePO;
import com.app.newbuildmax.model.PropertiesItem;
import com.app.newbuildmax.model.ServiceItem;
import com.google.gson.Gson;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/** ActivityMain's fragment forms, opened with the data their callers give. */
public class MainFragmentFormsJobTest extends AppTestBase {

    /**
     * Fragment transactions run on the main looper, so without idling first, findFragmentById
     * could still return the previous fragment.
     */
    private static View top(ActivityMain main, Class<? extends Fragment> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(type.isInstance(fragment));
        return fragment.getView();
    }

    /**
     * The list is measured and laid out at 480 by 2000 pixels so its rows get bound.
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, and this helper
     * would then throw.
     */
    private static View row(RecyclerView list, int position, int count) throws Exception {
        // The expected count (6 services, 10 child services, 2 rates below) makes sure the adapter
        // holds the whole answer before a row is read.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A new user's approved property, as the property list gets it from the server. */
    private static PropertiesItem approvedProperty() throws Exception {
        signIn();
        // The nanoTime suffix makes the name unique, so the search by name below matches only the
        // property just created.
        String name = "Forms " + System.nanoTime();
        createProperty(name, "1");
        // The first search hit is parsed with Gson into the same model the list screen passes to
        // ActivityMain's loaders.
        return new Gson().fromJson(post("properties", "accessToken", libFile().getUserToken(),
                "userId", libFile().getUserId(), "page", "1", "limit", "10", "search", name)
                .getAsJsonArray("properties").get(0), PropertiesItem.class);
    }

    @Test
    public void servicesChildServicesAddToPoDescriptionCreateAndGenerateForms() throws Exception {
        PropertiesItem property = approvedProperty();
        // Fine location is granted here and denied later, before the description form.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityMain main = start(ActivityMain.class, new Intent());

        // Each failing answer must raise the lower-case error toast. The toast log is reset so
        // that awaitToast cannot match a toast from the previous round.
        for (String body : new String[] {"", "<html>busy</html>"}) {   // an HTTP error, then a body that is not JSON
            answerNext("services", body.isEmpty() ? 500 : 200, body);
            ShadowToast.reset();
            main.LoadAllServices(property);
            awaitToast("something went wrong");
        }
        // After the two failures, this load is expected to reach the normal services answer, whose
        // first of six rows is Painting.
        main.LoadAllServices(property);
        View services = top(main, FragmentAllServices.class);
        View painting = row(services.findViewById(R.id.recycselct), 0, 6);
        assertEquals("Painting", ((TextView) painting.findViewById(R.id.tvservname)).getText().toString());
        painting.findViewById(R.id.linserv).performClick();

        View children = top(main, FragmentChildService.class);
        View first = row(children.findViewById(R.id.recycselct), 0, 10);
        assertEquals("Interior wall painting", ((TextView) first.findViewById(R.id.tvcompname)).getText().toString());
        assertEquals("2.50 /Sq.Ft", ((TextView) first.findViewById(R.id.tvstats)).getText().toString());
        // The row's right button opens Add To PO for a square-foot rated service, so the
        // square-foot input shows and the piece input is gone.
        first.findViewById(R.id.btnright).performClick();

        View addPo = top(main, FragmentAddPO.class);
        assertEquals("Add To PO", ((TextView) main.findViewById(R.id.tvheading)).getText().toString());
        assertEquals(View.VISIBLE, addPo.findViewById(R.id.linsqrt).getVisibility());
        assertEquals(View.GONE, addPo.findViewById(R.id.linpiec).getVisibility());
        // An empty wall.png in public Pictures gives the image picker a file to list.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        new File(pictures, "wall.png").createNewFile();
        for (int pick = 0; pick < 2; pick++) {   // a second gallery pick returns the same picture again
            addPo.findViewById(R.id.linaddpic).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
            Intent request = shadowOf(main).getNextStartedActivity();
            // The picker runs as its own Robolectric activity on the intent main sent. Whatever
            // result it holds after setup is handed back to main.
            ShadowActivity picker = shadowOf(Robolectric.buildActivity(ImagePickerActivity.class, request).setup().get());
            shadowOf(main).receiveResult(request, picker.getResultCode(), picker.getResultIntent());
        }
        Fragment form = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // imagesUriList is private, so ReflectionHelpers reads it. One entry after two picks shows
        // the repeated picture was not added twice.
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(form, "imagesUriList")).size());   // what the upload sends

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.LoadPropertyDescription(property);   // the marker needs no location permission
        View details = top(main, FragmentPropDescri.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(property.getName(), ((TextView) details.findViewById(R.id.tvpropname)).getText().toString());
        assertEquals("1 Main St", ((TextView) details.findViewById(R.id.tvaddres)).getText().toString());
        assertEquals("Gate code 12", ((TextView) details.findViewById(R.id.tvcomment)).getText().toString());
        // The map view is a TextView here that reports its markers as text, so the marker position
        // is checked by substring.
        assertTrue(((TextView) details.findViewById(R.id.map)).getText().toString().contains("Marker: (43.65, -79.38)"));
        // A property parsed with only coordinates checks that the form copes with no name, address
        // or extra info.
        main.LoadPropertyDescription(new Gson().fromJson("{\"latitude\":\"1\",\"longitude\":\"2\"}", PropertiesItem.class));
        assertEquals(View.GONE, top(main, FragmentPropDescri.class).findViewById(R.id.tvcomment).getVisibility());   // no extra info field

        for (String body : new String[] {"", "<html>busy</html>"}) {   // child services: an HTTP error, then a body that is not JSON
            answerNext("child-services", body.isEmpty() ? 500 : 200, body);
            ShadowToast.reset();
            main.LoadChildService(new ServiceItem());
            awaitToast("something went wrong");
        }
        // The first rate has both square-foot and piece rates and is already on the PO. The second
        // has only a square-foot rate and is not on the PO. When both rates exist, the square-foot
        // one is shown.
        answerNext("child-services", 200, "{\"status\":\"true\",\"message\":\"\",\"services\":[{\"name\":\"Both rates\",\"sqft_rate\":\"2.50\","
                + "\"piece_rate\":\"9.00\",\"isAddedToPO\":1},{\"name\":\"Not added\",\"sqft_rate\":\"1.00\",\"isAddedToPO\":0}]}");
        main.LoadChildService(new ServiceItem());
        RecyclerView rates = top(main, FragmentChildService.class).findViewById(R.id.recycselct);
        View both = row(rates, 0, 2);
        assertEquals("2.50 /Sq.Ft", ((TextView) both.findViewById(R.id.tvstats)).getText().toString());
        ((RecyclerView.Adapter) rates.getAdapter()).onBindViewHolder(rates.getChildViewHolder(both), 1);   // recycled for a row not on the PO
        assertEquals("Add to PO", ((TextView) both.findViewById(R.id.btnright)).getText().toString());

        main.LoadCreateProperty();
        assertTrue(top(main, FragmentCreateProperty.class).findViewById(R.id.btncreate).isShown());

        main.LoadGeneratePO();
        // The generate form's services button leads to the property selection fragment.
        top(main, fragmentGeneratePO.class).findViewById(R.id.btnservice).performClick();
        top(main, FragmentSelectProperty.class);
    }

    @Test
    public void selectedServicesGeneratesThePoOfThePropertyInItsExtras() throws Exception {
        PropertiesItem property = approvedProperty();
        // The cart is seeded through the server call with service 101 and quantity 5, so
        // generating has something to send.
        post("add-to-po", "accessToken", libFile().getUserToken(), "userId", libFile().getUserId(),
                "serviceId", "101", "propertyId", property.getPropertyId(), "qty", "5", "comment", "");
        Intent intent = new Intent().putExtra("SELECTED_CHILD", property.getPropertyId()).putExtra("SELECTED_PROPERTY", property);
        ActivitySelectedServices screen = start(ActivitySelectedServices.class, intent);

        // The first generate fails with HTTP 500. The retry succeeds, and the cart query then
        // returns no services.
        answerNext("generate-po", 500, "");
        screen.findViewById(R.id.btngeneratpo).performClick();
        awaitToast("Something went wrong");
        screen.findViewById(R.id.btngeneratpo).performClick();
        awaitToast("PO Generated Successfully");
        assertEquals(0, post("cart", "accessToken", libFile().getUserToken(), "userId", libFile().getUserId(),
                "propertyId", property.getPropertyId()).getAsJsonArray("services").size());
        screen.findViewById(R.id.btngeneratpo).performClick();   // again, on the emptied cart
        awaitToast("Your PO is empty, add services first");

        screen.findViewById(R.id.btnaddmor).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityServicesDetail.class.getName(), next.getComponent().getClassName());
        assertEquals(property.getPropertyId(), ((PropertiesItem) next.getSerializableExtra("PROPERTY_LIST")).getPropertyId());
    }

    private static LibFile libFile() {
        return LibFile.getInstance(RuntimeEnvironment.getApplication());
    }
}
