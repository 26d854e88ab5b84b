/*
 * Form for proposing a new road trip stop. onViewCreated binds the inputs, makes the
 * current-location box lock the address fields, and fills the category spinner from the types in
 * the arguments. On save, onClick builds a NewPinData from either the device's last known location
 * or the typed address, shows a progress dialog and submits through
 * ProRoadtripPinRequester.addPin. The addPin callbacks dismiss the dialog and then either finish
 * the activity or report the error; cancel asks the listener to close.
 */
package com.bridania.master.map.pro.roadtrip.detail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.Analytics;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.util.BundleUtils;

import java.util.ArrayList;
import java.util.List;

public class ProRoadtripPinAddStopFragment extends BaseFragment implements android.view.View.OnClickListener {

    /**
     * Implemented by the host activity; close is called when the user presses cancel.
     */
    public interface AddStopListener {
        public void close();
    }

    private ProRoadtripPinAddStopFragment.AddStopListener listener;

    private EditText nameInput;
    private EditText streetInput;
    private EditText cityInput;
    private EditText stateInput;
    private EditText zipInput;

    private Spinner categorySpinner;
    private CheckBox currentLocationBox;

    ProgressDialog progressDialog;

    private LocationManager locationManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cancel path in onClick calls this listener, so it must be set by attach time.
        this.listener = getCallback(ProRoadtripPinAddStopFragment.AddStopListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutIds.roadtrip_add_stop, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Lookups search the whole activity window rather than the view argument.
        this.nameInput = (EditText) getActivity().findViewById(AppResources.IdRes.activity_map_addstop_name);
        this.streetInput = (EditText) getActivity().findViewById(AppResources.IdRes.activity_map_addstop_streetaddress);
        this.cityInput = (EditText) getActivity().findViewById(AppResources.IdRes.activity_map_addstop_city);
        this.stateInput = (EditText) getActivity().findViewById(AppResources.IdRes.activity_map_addstop_state);
        this.zipInput = (EditText) getActivity().findViewById(AppResources.IdRes.activity_map_addstop_zip);
        this.categorySpinner = (Spinner) getActivity().findViewById(AppResources.IdRes.activity_map_addstop_category);
        this.currentLocationBox = (CheckBox) getActivity().findViewById(AppResources.IdRes.activity_map_addstop_currentlocation);

        this.currentLocationBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checking the box disables the address fields because the save path then ignores
                // them and uses the device location instead.
                if (isChecked) {
                    streetInput.setEnabled(false);
                    cityInput.setEnabled(false);
                    stateInput.setEnabled(false);
                    zipInput.setEnabled(false);
                }
                else {

                    streetInput.setEnabled(true);
                    cityInput.setEnabled(true);
                    stateInput.setEnabled(true);
                    zipInput.setEnabled(true);

                }
            }
        });

        // onClick handles these two ids itself; any other id it receives goes to the base class.
        setClickListeners(new int[] { AppResources.IdRes.activity_map_addstop_cancel });
        setClickListeners(new int[] { AppResources.IdRes.activity_map_addstop_save});

        final Bundle args = getArguments();
        // The types come from the arguments under typesKey, as packed by
        // ProRoadtripPinAddStopActivity.createIntent; the loop below reads the array's length, so
        // the array must be present.
        final Parcelable[] parcelables = BundleUtils.getValueOrDefault(ProRoadtripPinAddStopActivity.typesKey, null, new Bundle[]{args});

        final List<ProRoadtripPinRequester.RoadtripType> userEditableTypes = new ArrayList<ProRoadtripPinRequester.RoadtripType>(parcelables.length);

        for (int i = 0; i < parcelables.length; i++) {
            // Each element is cast back to RoadtripType, so the array may hold only that type.
            userEditableTypes.add((ProRoadtripPinRequester.RoadtripType)parcelables[i]);
        }

        getActivity();
        // Spinner rows show display names, while getSelectedItem later returns the RoadtripType
        // itself.
        this.categorySpinner.setAdapter(new CategoryAdapter(userEditableTypes));
    }

    @Override
    public void onClick(final View v) {

        final int id = v.getId();

        if (id == AppResources.IdRes.activity_map_addstop_cancel){

            listener.close();
        }
        else if (id == AppResources.IdRes.activity_map_addstop_save){

            final ProRoadtripPinRequester.NewPinData newPin = new ProRoadtripPinRequester.NewPinData();

            newPin.name = nameInput.getText().toString();
            // The adapter's getItem returns a RoadtripType, so this cast holds; with no types in
            // the spinner nothing is selected and the value is null.
            newPin.type = (ProRoadtripPinRequester.RoadtripType)categorySpinner.getSelectedItem();

            if (currentLocationBox.isChecked()) {

                // GPS is tried first and the network provider only when GPS has no reading; both
                // give the last known location, not a fresh fix.
                Location lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                if (lastLocation == null) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

                if (lastLocation == null) {
                    Toast.makeText(getActivity(), "Sorry your location is not available", Toast.LENGTH_SHORT).show();
                    // Unchecking the box re-enables the address fields through its listener, so
                    // the user can type an address and save again.
                    currentLocationBox.setChecked(false);
                    return;
                }

                newPin.latitude = lastLocation.getLatitude();
                newPin.longitude = lastLocation.getLongitude();

            }
            else {

                // The address is sent only when the box is clear; latitude and longitude are not
                // set on this path.
                newPin.address = streetInput.getText().toString();
                newPin.city = cityInput.getText().toString();
                newPin.state = stateInput.getText().toString();
                newPin.zip = zipInput.getText().toString();

            }

            // The dialog stays up until one of the two callbacks dismisses it, or the form is left.
            this.progressDialog = new ProgressDialog(getActivity());
            this.progressDialog.setMessage(getString(AppResources.StringRes.progress_submitting));
            this.progressDialog.show();

            // Both callbacks dismiss the dialog opened above; onPinAdded also ends the form by
            // finishing the activity.
            ProRoadtripPinRequester.addPin(new ProRoadtripPinRequester.AddPinListener() {
                @Override
                public void onPinAdded(final ProRoadtripPinRequester.NewPinData newPinData) {
                    // Nothing is shown once the user has left the form.
                    if (getActivity() == null) {
                        return;
                    }
                    ProRoadtripPinAddStopFragment.this.progressDialog.dismiss();
                    Toast.makeText(getActivity(), "Pin Submitted Successfully", Toast.LENGTH_SHORT).show();
                    // The event label is the display name of the submitted type, e.g. a stop filed
                    // under "Food" is tracked with the label "Food".
                    Analytics.trackEventWithLabel(getActivity(), getString(AppResources.StringRes.analytics_category_roadtrip), getString(AppResources.StringRes.analytics_action_submission), newPinData.type.displayName);
                    // Finishing the activity here has the same effect as listener.close when the
                    // host is ProRoadtripPinAddStopActivity.
                    getActivity().finish();
                }

                @Override
                public void onPinAddFailed() {
                    if (getActivity() == null) {
                        return;
                    }
                    ProRoadtripPinAddStopFragment.this.progressDialog.dismiss();
                    // On failure the form stays open with its inputs filled, so the user can save
                    // again.
                    Toast.makeText(getActivity(), "Error Submitting Pin", Toast.LENGTH_SHORT).show();
                }
            }, newPin);

        }
        else {
            super.onClick(v);
        }
    }

    /**
     * Adapter over the passed-in types for the category spinner; item ids are the type ids, and
     * both closed and drop-down rows show the display name.
     */
    private static final class CategoryAdapter extends BaseAdapter {

        List<ProRoadtripPinRequester.RoadtripType> types;

        public CategoryAdapter(List<ProRoadtripPinRequester.RoadtripType> types) {
            this.types = types;
        }
        @Override
        public final int getCount() {
            return types.size();
        }

        private ProRoadtripPinRequester.RoadtripType getType(int position){
            return types.get(position);
        }
        @Override
        public final Object getItem(final int position) {
            return getType(position);
        }

        @Override
        public final long getItemId(int position) {
            // Uses the type's own id, so the spinner's selected item id is the RoadtripType id.
            return types.get(position).id;
        }

        @Override
        public final View getView(final int position, final View convertView, final ViewGroup parent) {

            View view;

            // Reuses convertView when the spinner passes one, and inflates the closed-row layout
            // otherwise.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(AppResources.LayoutIds.roadtrip_add_stop_category_view, parent, false);
            }
            else {
                view = convertView;
            }

            TextView title = (TextView) view.findViewById(AppResources.IdRes.roadtrip_add_stop_category_item_text);

            final ProRoadtripPinRequester.RoadtripType type = getType(position);

            title.setText(type.displayName);

            return view;
        }
        @Override
        public final View getDropDownView(final int position,final View convertView, final ViewGroup parent) {

            View view;

            // Drop-down rows use their own layout but the same text view id, so both methods fill
            // the title the same way.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(AppResources.LayoutIds.roadtrip_add_stop_category_item, parent, false);
            }
            else {
                view = convertView;
            }

            TextView title = (TextView) view.findViewById(AppResources.IdRes.roadtrip_add_stop_category_item_text);

            final ProRoadtripPinRequester.RoadtripType type = getType(position);

            title.setText(type.displayName);

            return view;
        }
    }
}
