/*
 * Static checks and toggles for the device's location providers and its default Bluetooth adapter;
 * each call reads the system state afresh and nothing is cached.
 */
package org.bratetor.common.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.location.LocationManager;

public class Features {
    /**
     * True when either the GPS or the network provider is on; no other provider is checked.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Delegates to isLocationEnabled, so both return the same result.
     */
    public static boolean isLocationSatisfied(Context context) {
        return isLocationEnabled(context);
    }

    public static BluetoothManager getBluetoothManager(Context context) {
        return (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    public static boolean isBluetoothEnabled() {
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    /**
     * Asks for a change only when the adapter is off; enable starts an asynchronous switch, so
     * isBluetoothEnabled may still report false right after.
     */
    public static void enableBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
    }

    /**
     * Mirror of enableBluetooth: disables only an adapter that is on, and the switch-off also
     * completes asynchronously.
     */
    public static void disableBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.disable();
        }
    }
}
