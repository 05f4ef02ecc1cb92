package com.app.newbuildmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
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
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 21: ActivityMain's fragment forms, opened with the data their callers give. */
public class MainFragmentFormsJobTest extends AppTestBase {

    private static View top(ActivityMain main, Class<? extends Fragment> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(type.isInstance(fragment));
        return fragment.getView();
    }

    private static View row(RecyclerView list, int position, int count) throws Exception {
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A new user's approved property, as the property list gets it from the server. */
    private static PropertiesItem approvedProperty() throws Exception {
        signIn();
        String name = "Forms " + System.nanoTime();
        createProperty(name, "1");
        return new Gson().fromJson(post("properties", "accessToken", libFile().getUserToken(),
                "userId", libFile().getUserId(), "page", "1", "limit", "10", "search", name)
                .getAsJsonArray("properties").get(0), PropertiesItem.class);
    }

    @Test
    public void servicesChildServicesAddToPoDescriptionCreateAndGenerateForms() throws Exception {
        PropertiesItem property = approvedProperty();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityMain main = start(ActivityMain.class, new Intent());

        main.LoadAllServices(property);
        View services = top(main, FragmentAllServices.class);
        View painting = row(services.findViewById(R.id.recycselct), 0, 6);
        assertEquals("Painting", ((TextView) painting.findViewById(R.id.tvservname)).getText().toString());
        painting.findViewById(R.id.linserv).performClick();

        View children = top(main, FragmentChildService.class);
        View first = row(children.findViewById(R.id.recycselct), 0, 10);
        assertEquals("Interior wall painting", ((TextView) first.findViewById(R.id.tvcompname)).getText().toString());
        assertEquals("2.50 /Sq.Ft", ((TextView) first.findViewById(R.id.tvstats)).getText().toString());
        first.findViewById(R.id.btnright).performClick();

        View addPo = top(main, FragmentAddPO.class);
        assertEquals("Add To PO", ((TextView) main.findViewById(R.id.tvheading)).getText().toString());
        assertEquals(View.VISIBLE, addPo.findViewById(R.id.linsqrt).getVisibility());
        assertEquals(View.GONE, addPo.findViewById(R.id.linpiec).getVisibility());

        main.LoadPropertyDescription(property);
        View details = top(main, FragmentPropDescri.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(property.getName(), ((TextView) details.findViewById(R.id.tvpropname)).getText().toString());
        assertEquals("1 Main St", ((TextView) details.findViewById(R.id.tvaddres)).getText().toString());
        assertEquals("Gate code 12", ((TextView) details.findViewById(R.id.tvcomment)).getText().toString());
        assertTrue(((TextView) details.findViewById(R.id.map)).getText().toString().contains("Marker: (43.65, -79.38)"));

        main.LoadCreateProperty();
        assertTrue(top(main, FragmentCreateProperty.class).findViewById(R.id.btncreate).isShown());

        main.LoadGeneratePO();
        top(main, fragmentGeneratePO.class).findViewById(R.id.btnservice).performClick();
        top(main, FragmentSelectProperty.class);
    }

    @Test
    public void selectedServicesGeneratesThePoOfThePropertyInItsExtras() throws Exception {
        PropertiesItem property = approvedProperty();
        post("add-to-po", "accessToken", libFile().getUserToken(), "userId", libFile().getUserId(),
                "serviceId", "101", "propertyId", property.getPropertyId(), "qty", "5", "comment", "");
        Intent intent = new Intent().putExtra("SELECTED_CHILD", property.getPropertyId()).putExtra("SELECTED_PROPERTY", property);
        ActivitySelectedServices screen = start(ActivitySelectedServices.class, intent);

        screen.findViewById(R.id.btngeneratpo).performClick();
        awaitToast("PO Generated Successfully");
        assertEquals(0, post("cart", "accessToken", libFile().getUserToken(), "userId", libFile().getUserId(),
                "propertyId", property.getPropertyId()).getAsJsonArray("services").size());

        screen.findViewById(R.id.btnaddmor).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityServicesDetail.class.getName(), next.getComponent().getClassName());
        assertEquals(property.getPropertyId(), ((PropertiesItem) next.getSerializableExtra("PROPERTY_LIST")).getPropertyId());
    }

    private static LibFile libFile() {
        return LibFile.getInstance(RuntimeEnvironment.getApplication());
    }
}
