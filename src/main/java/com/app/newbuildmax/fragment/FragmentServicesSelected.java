/*
 * Declares, with no methods or lifecycle overrides, fields for a fragment holding ChildServiceItem
 * entries, two buttons, status and message strings, a RecyclerView and one ServiceItem.
 */
package com.app.newbuildmax.fragment;

import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.app.newbuildmax.FragmentBase;
import com.app.newbuildmax.model.ChildServiceItem;
import com.app.newbuildmax.model.ServiceItem;

import java.util.ArrayList;

public class FragmentServicesSelected extends FragmentBase {
    ArrayList<ChildServiceItem> dataitem;
    Button btnaddmor,btngeneratpo;
    String status, message;
    private RecyclerView recycselct;
    ServiceItem selectedService;
}
