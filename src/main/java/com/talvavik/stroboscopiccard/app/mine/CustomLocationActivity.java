/*
 * Lets the user pick a latitude and longitude, typed in or taken from the device, then
 * reverse-geocodes it and returns the coordinates with place names to the caller.
 * BaseActivity.onCreate calls initView, which wires the buttons and either prefills the passed
 * coordinates or calls currentLocation. currentLocation needs ACCESS_FINE_LOCATION; when it is
 * missing, the flow resumes through onRequestPermissionsResult. A fix comes either at once from
 * the last known positions or later through locationListener, and both paths end in showLocation
 * writing the two EditTexts. Those fields are the only state: commit reads them back, validates
 * them, looks up the address on a worker and finishes through returnLocation.
 */
package com.talvavik.stroboscopiccard.app.mine;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;

import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.talvavik.stroboscopiccard.lib.util.ThreadUtil;
import com.talvavik.stroboscopiccard.lib.util.ToastUtil;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 选择位置 (request code 17). Receives "myLatitude"/"myLongitude" (0 when none yet, then the
 * current position is filled in) and returns RESULT_OK with double "latitude", "longitude" and
 * String "province", "city", "district" (names from Geocoder, "" when unknown).
 */
public class CustomLocationActivity extends BaseActivity {
    /**
     * Request code for the permission dialog; onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    private static final int LOCATION_PERMISSION = 202;
    private EditText et_latitude, et_longitude;
    private LocationManager locationManager;
    /**
     * Receives the single fix asked for in currentLocation, and only onLocationChanged acts. It is
     * kept in a field so onDestroy can unregister the same instance.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            showLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_custom_location);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_latitude = (EditText) findViewById(R.id.et_latitude);
        et_longitude = (EditText) findViewById(R.id.et_longitude);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Uses the throttled helper so a quick second tap doesn't start a second location request.
        setOnClickSolveShake(findViewById(R.id.tv_current), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentLocation();
            }
        });
        setOnClickSolveShake(findViewById(R.id.tv_commit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
        // getExtras() is null when the caller passed no extras, and getDouble gives 0 for a
        // missing key, so both cases lead to the current-position lookup below.
        Bundle extras = getIntent().getExtras();
        double latitude = extras == null ? 0 : extras.getDouble("myLatitude");
        double longitude = extras == null ? 0 : extras.getDouble("myLongitude");
        if (latitude == 0 && longitude == 0) {
            currentLocation();
        } else {
            et_latitude.setText(String.valueOf(latitude));
            et_longitude.setText(String.valueOf(longitude));
        }
    }

    @Override
    protected void loadData() {

    }

    /**
     * Fills the fields with the newest last known position, or asks for one fix when there is none.
     */
    private void currentLocation() {
        // Only fine location is checked, though both are requested. Without it the method stops
        // here, and onRequestPermissionsResult calls it again once access is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION);
            return;
        }
        // true limits the list to enabled providers, so a disabled provider is neither read nor
        // asked for a fix.
        List<String> providers = locationManager.getProviders(true);
        Location best = null;
        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Keeps the newest fix by time. With a network fix at t=1000 and a GPS fix at t=2000,
            // the GPS one wins; on equal times the one found first stays, because the test is
            // strict.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best != null) {
            showLocation(best);
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER) || providers.contains(LocationManager.GPS_PROVIDER)) {
            // Network is preferred when both are enabled. A list holding neither network nor GPS
            // goes to the toast below instead.
            String provider = providers.contains(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
            // A null Looper delivers the callback on the calling thread's looper, here the main
            // thread, so showLocation may touch the views.
            locationManager.requestSingleUpdate(provider, locationListener, null);
            ToastUtil.showShortToast("正在定位...");
        } else {
            ToastUtil.showShortToast("请打开定位服务");
        }
    }

    /**
     * Shared end of both fix paths. Double.toString round-trips, so a shown 31.2304 is parsed back
     * to the same value by commit.
     */
    private void showLocation(Location location) {
        et_latitude.setText(String.valueOf(location.getLatitude()));
        et_longitude.setText(String.valueOf(location.getLongitude()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != LOCATION_PERMISSION) {
            return;
        }
        // Only the first result, fine location, decides. An empty array, as from an interrupted
        // request, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            currentLocation();
        } else {
            ToastUtil.showShortToast("请设置权限");
        }
    }

    /**
     * Looks the names up off the main thread, then returns the result.
     */
    private void commit() {
        final double latitude;
        final double longitude;
        try {
            // An empty or non-numeric field, e.g. "" or "31,2", throws NumberFormatException and
            // gets the same toast as an out-of-range value.
            latitude = Double.parseDouble(et_latitude.getText().toString());
            longitude = Double.parseDouble(et_longitude.getText().toString());
        } catch (NumberFormatException e) {
            ToastUtil.showShortToast("请输入正确的经纬度");
            return;
        }
        // Bounds are inclusive: 90 and -180 pass, while 90.5 or 181 are rejected before any lookup
        // starts.
        if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) {
            ToastUtil.showShortToast("请输入正确的经纬度");
            return;
        }
        // Not cancellable, so the dialog stays up until hideProgress runs with the result.
        showProgress(false, "正在获取位置");
        ThreadUtil.executeSubCachedThread(new Runnable() {
            @Override
            public void run() {
                Address address = null;
                // If there is no geocoder backend, or getFromLocation throws IOException, address
                // stays null; the coordinates are still returned, just without names.
                if (Geocoder.isPresent()) {
                    try {
                        // Asks for at most one match, with names in Chinese. The call blocks,
                        // which is why it runs inside this Runnable.
                        List<Address> list = new Geocoder(CustomLocationActivity.this, Locale.CHINA).getFromLocation(latitude, longitude, 1);
                        if (list != null && !list.isEmpty()) {
                            address = list.get(0);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // address is assigned in more than one place, so it isn't effectively final; this
                // copy lets the inner Runnable capture it.
                final Address result = address;
                ThreadUtil.executeMainThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        returnLocation(latitude, longitude, result);
                    }
                });
            }
        });
    }

    private void returnLocation(double latitude, double longitude, Address address) {
        String province = "";
        String city = "";
        String district = "";
        if (address != null) {
            province = nonNull(address.getAdminArea());
            // Falls back from locality to sub-admin area, then to "". For example, a null locality
            // with sub-admin area "A" gives city "A".
            city = address.getLocality() != null ? address.getLocality() : nonNull(address.getSubAdminArea());
            district = nonNull(address.getSubLocality());
        } else {
            // The result is still RESULT_OK, with "" in all three names.
            ToastUtil.showShortToast("未能获取地址名称");
        }
        Intent intent = new Intent();
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("province", province);
        intent.putExtra("city", city);
        intent.putExtra("district", district);
        // setResult has to come before finish() for the caller to receive the intent.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Turns the null that Address getters give for missing parts into "", so the name extras never
     * carry null.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    @Override
    protected void onDestroy() {
        if (locationManager != null) {
            // Also drops a requestSingleUpdate still waiting for its fix, so the listener can't
            // write into a destroyed screen.
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }
}
