/*
 * Shows the Bluetooth onboarding page: it inflates its layout, keeps a reference to the status
 * toggle, registers the status, next and skip buttons through setClickListeners, and on each
 * resume checks whether the device's default Bluetooth adapter exists and is switched on. The
 * listener is looked up from the host when the fragment attaches.
 */
package com.bridania.master.onboarding;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.view.FestToggle;

public class BluetoothSetupFragment extends BaseFragment {

    private Listener listener;
    private FestToggle bluetoothToggle;

    public interface Listener {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        listener = getCallback(Listener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.onboarding_bluetooth_setup_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bluetoothToggle = (FestToggle) view.findViewById(AppResources.IdRes.bluetooth_status_btn);

        setClickListeners(new int[]{
                AppResources.IdRes.bluetooth_status_btn,
                AppResources.IdRes.bluetooth_next_btn,
                AppResources.IdRes.bluetooth_skip_btn
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The default adapter is null on devices without Bluetooth
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Short-circuiting means isEnabled is called only when an adapter exists, so a device
        // without Bluetooth reads as disabled.
        boolean bleEnabled = mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();

    }

    @Override
    public void onClick(View v){

    }

}
