/*
 * Shows the new-property form, checks it and posts it to the create-property endpoint. The create
 * button hides the keyboard and runs validated, and only on success calls createProperty, which
 * sends the fields with the stored token and user id while a spinner blocks the screen. A true
 * status restarts ActivityMain as a fresh task and closes the host, and any other answer leaves
 * the form as it is.
 */
package com.app.newbuildmax.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.app.newbuildmax.ActivityMain;
import com.app.newbuildmax.FragmentBase;
import com.app.newbuildmax.Iosprogress.IOSDialog;
import com.app.newbuildmax.R;
import com.app.newbuildmax.Util.ApiClient;
import com.app.newbuildmax.Util.Validator;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The add-property form, hosted by ActivityCreateProperty and by ActivityMain.LoadCreateProperty.
 */
public class FragmentCreateProperty extends FragmentBase {
    EditText tvpropname, tvpropaddress, tvbilladdress, tvunits, tvextrainfo, tvlatitude, tvlongitude;
    Button btncreate;

    public static FragmentCreateProperty newInstance() {
        return new FragmentCreateProperty();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view is assigned before initUi, which looks up every field through it.
        view = inflater.inflate(R.layout.fragment_createproperty, container, false);
        initData();
        initUi();
        return view;
    }

    private void initUi() {
        tvpropname = view.findViewById(R.id.tvpropname);
        tvpropaddress = view.findViewById(R.id.tvpropaddress);
        tvbilladdress = view.findViewById(R.id.tvbilladdress);
        tvunits = view.findViewById(R.id.tvunits);
        tvextrainfo = view.findViewById(R.id.tvextrainfo);
        tvlatitude = view.findViewById(R.id.tvlatitude);
        tvlongitude = view.findViewById(R.id.tvlongitude);
        btncreate = view.findViewById(R.id.btncreate);
        btncreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                if (validated()) {
                    createProperty();
                }
            }
        });
    }

    /**
     * Checks the fields in order and stops at the first failure, with a toast for it.
     */
    private boolean validated() {
        // Stays null while the checks pass. The first failing check sets it, so only one toast is
        // shown: with an empty name and an empty address, only "Enter Property Name" appears.
        String message = null;
        if (!Validator.validateNameNotNull(tvpropname.getText().toString())) {
            message = "Enter Property Name";
        } else if (!Validator.validateNameNotNull(tvpropaddress.getText().toString())) {
            message = "Enter Property Address";
        } else if (!Validator.validateNameNotNull(tvbilladdress.getText().toString())) {
            message = "Enter Billing Address";
        } else if (!Validator.validateNameNotNull(tvunits.getText().toString())) {
            // Units only need non-blank text here and are not parsed, and extra info is not
            // checked at all.
            message = "Enter No. of Units";
        } else if (!isNumber(tvlatitude) || !isNumber(tvlongitude)) {
            message = "Enter Valid Latitude and Longitude";
        }
        if (message != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private boolean isNumber(EditText field) {
        try {
            // Accepts anything Double.parseDouble does: "51.5", " -0.12 " with spaces, and "1e3"
            // pass, while an empty field or "abc" throws and fails.
            Double.parseDouble(field.getText().toString());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void createProperty() {
        final IOSDialog dialog = new IOSDialog.Builder(getContext()).build();
        dialog.show();
        // Not cancelable, so the spinner stays until the callback dismisses it.
        dialog.setCancelable(false);
        // Field texts go exactly as typed, so latitude "51.5" is sent as that text, not as a
        // number.
        ApiClient.getApiService().CreateProperty(ApiClient.API_KEY, libFile.getUserToken(), libFile.getUserId(),
                tvpropname.getText().toString(), tvpropaddress.getText().toString(), tvbilladdress.getText().toString(),
                tvunits.getText().toString(), tvextrainfo.getText().toString(),
                tvlatitude.getText().toString(), tvlongitude.getText().toString()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // An error status leaves body() null, so the call takes the failure path with the
                // generic toast.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(new String(response.body().bytes()));
                    // The server's message is shown whatever the status, before the status is
                    // read.
                    Toast.makeText(getContext(), "" + jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        Intent intent = new Intent(getActivity(), ActivityMain.class);
                        // CLEAR_TASK only takes effect together with NEW_TASK. The pair drops the
                        // existing back stack, so ActivityMain starts as the task's only screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // Ends the host, whether that is ActivityCreateProperty or ActivityMain,
                        // as part of the switch.
                        getActivity().finish();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dialog.dismiss();
                Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_LONG).show();
            }
        });
    }
}
