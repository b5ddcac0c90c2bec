/*
 * Finds bank branches and ATMs on a Google Map, using either a state, city and pincode search or
 * the device location. It calls getBankStates, then getBankCities, then getCordinates, all through
 * callService and handleResult, and the first state and first city returned are picked
 * automatically. On the first coordinates response the activity requests getNearbyLocation
 * instead. Each coordinates or nearby response fills the shared static marker arrays, which
 * plotMarkers then draws. The map must be ready before the location client is built, and that
 * client feeds userLat and userLong through onConnected and onLocationChanged.
 */
package com.ixrelor.mconnectuk.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ixrelor.mconnectuk.AppState;
import com.ixrelor.mconnectuk.R;
import com.ixrelor.mconnectuk.common.MConnectBaseActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixrelor.mconnectuk.common.MaterialBetterSpinner;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Activity will handle Map markers plotting, Nearby ATM & Branches etc
 */
public class BobBrachAtmLocator extends MConnectBaseActivity implements LocationListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set in onCreate and used to post UI work and inflate info-window views, so it refers to the
     * latest instance of this screen.
     */
    @SuppressLint("StaticFieldLeak")
    public static Activity mapActivity;
    /**
     * Parallel arrays indexed by response row, filled by onCoordinatesReceived or onNearbyReceived
     * and read by plotMarkers. Index i in each array describes the same place.
     */
    public static CharSequence markerTitles[];
    public static CharSequence markerAddresses[];
    public static CharSequence markerLongitudes[];
    public static CharSequence markerLatitudes[];
    public static CharSequence markerTypes[];
    /**
     * Search inputs: the two spinners pick the state and city, and any text in pincodeField takes
     * priority over them in the getCordinates payload.
     */
    MaterialBetterSpinner citySpinner, stateSpinner;
    EditText pincodeField;
    GoogleMap googleMap;
    SupportMapFragment mapFragment;
    LocationRequest locationRequest;
    GoogleApiClient apiClient;
    /**
     * Location of the first fused-API fix, taken in onConnected. currentLatLng below tracks the
     * latest update from onLocationChanged.
     */
    LatLng lastKnownLatLng;
    Button findButton, nearbyButton;
    JSONObject stateResponse, cityResponse, listResponse;
    LatLng currentLatLng;
    Marker currentMarker;
    /**
     * userLat and userLong stay empty until the first location fix, and every nearby request is
     * refused while either is empty. zoomLevel is parsed with Float.parseFloat, starts at "4" and
     * becomes "11" once a result list has been parsed.
     */
    String selectedState = "", selectedCity = "", userLong = "", userLat = "", zoomLevel = "4";
    int markerCount = 0;
    /**
     * hasCoordinates turns true only when at least one row has both latitude and longitude.
     * initialLoad is cleared the first time getNearbyLocation is requested.
     */
    boolean hasCoordinates = false, initialLoad = true;

    /**
     * Preparing the Payload for each service call
     */
    @Override
    public JSONObject buildParams(String method, JSONObject data) {

        // Every payload carries METHOD_NAME. The list-style calls also send MAX_SERIAL "0", and
        // the nearby call sends the user position as text instead.
        if (method.equalsIgnoreCase("getBankStates")) {
            data.put("METHOD_NAME", method);
            data.put("MAX_SERIAL", "0");
        } else if (method.equalsIgnoreCase("getBankCities")) {
            data.put("METHOD_NAME", method);
            data.put("MAX_SERIAL", "0");
            data.put("STATE_CODE", selectedState);

        } else if (method.equalsIgnoreCase("getCordinates")) {
            data.put("METHOD_NAME", method);
            data.put("MAX_SERIAL", "0");

            // A non-empty pincode replaces the state and city filters. For example, typing "12345"
            // sends only PINCODE, while a blank field sends the selected STATE_CODE and CITY_CODE.
            if (!String.valueOf(pincodeField.getText()).equalsIgnoreCase(""))
                data.put("PINCODE", String.valueOf(pincodeField.getText()));
            else {
                data.put("STATE_CODE", selectedState);
                data.put("CITY_CODE", selectedCity);
            }

        } else if (method.equalsIgnoreCase("getNearbyLocation")) {
            // userLong and userLat are the strings saved by onLocationChanged or onConnected.
            // fetchData refuses the call while either is empty, so they are never sent blank.
            data.put("METHOD_NAME", method);
            data.put("USER_LONG", userLong);
            data.put("USER_LAT", userLat);
        }

        return data;
    }

    /**
     * Dispatches the service response for each service call
     */
    @Override
    public void handleResult(String method, JSONObject data) {
        // Exceptions thrown by any handler are swallowed here, so a bad response leaves the map
        // and spinners as they were.
        try {


            if (method.equals("getBankStates")) {

                if (!hasError())
                    onStateListReceived(data);
                else showErrorDialog(getMessage());

            } else if (method.equals("getBankCities")) {

                if (!hasError())
                    onCityListReceived(data);
                else showErrorDialog(getMessage());

            } else if (method.equals("getCordinates")) {

                // During the first automatic chain (state, then city, then coordinates) the
                // coordinates result is not drawn. The nearby search runs instead, so the first
                // screen shows places around the user.
                if (!hasError()) {
                    if (!initialLoad)
                        onCoordinatesReceived(data);
                    else
                        fetchData("getNearbyLocation");
                } else {
                    // On the initial load an error for the coordinates call falls through to the
                    // nearby search with no dialog. Later errors are shown to the user.
                    if (initialLoad)
                        fetchData("getNearbyLocation");
                    else showErrorDialog(getMessage());
                }


            } else if (method.equals("getNearbyLocation")) {

                if (!hasError())
                    onNearbyReceived(data);
                else showErrorDialog(getMessage());

            }

        } catch (Exception e) {
        }
    }

    /**
     * This Method will plot the Markers on the Google Map as per the coordinates received
     */
    private void plotMarkers() {

        try {

            // Nothing is drawn without Play Services; the else branch at the end shows the Play
            // Services error dialog instead.
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mapActivity.getBaseContext());

            if (resultCode == ConnectionResult.SUCCESS) {

                // At least one of the fine or coarse location permissions must be granted,
                // otherwise the method draws nothing and changes nothing.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    googleMap.setMyLocationEnabled(true);

                    // Clearing the map removes the previous results and the old current-position
                    // marker together, so currentMarker is re-added below when a position is
                    // known.
                    googleMap.clear();

                    LatLng latLng = null;

                    // markerCount holds the size of the last non-empty list parsed, so this branch
                    // draws markers from the parallel arrays.
                    if (markerCount != 0) {

                        if (markerLatitudes != null) {

                            for (int i = 0; i < markerLatitudes.length; i++) {

                                String latitude = markerLatitudes[i].toString();
                                String longitude = markerLongitudes[i].toString();

                                // A missing or blank latitude or longitude puts the row at 0,0, so
                                // latLng always ends up holding the last row's position for the
                                // camera move below.
                                if (latitude != null && !latitude.trim().equalsIgnoreCase("")) {
                                    if (longitude != null && !longitude.trim().equalsIgnoreCase("")) {
                                        latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                                    } else {

                                        latLng = new LatLng(Double.parseDouble("0.00"), Double.parseDouble("0.00"));
                                    }
                                } else {

                                    latLng = new LatLng(Double.parseDouble("0.00"), Double.parseDouble("0.00"));
                                }

                                // When no row had both coordinates, no place markers are drawn,
                                // although the camera still moves to the last row's fallback
                                // position.
                                if (hasCoordinates) {

                                    // MAP_TYPE chooses the icon: "B" gets the branch icon, "A" the
                                    // ATM icon and "C" the combined ATM and branch icon, compared
                                    // without regard to case.
                                    if (String.valueOf(markerTypes[i]).equalsIgnoreCase("B")) {

                                        String content = markerAddresses[i].toString();

                                        // Each comma in the address becomes a line break for the
                                        // info window. For example, "12 High St, Leeds" is shown
                                        // on two lines.
                                        content = content.replaceAll(",", "\n");

                                        googleMap.addMarker(new MarkerOptions()
                                                .position(latLng)
                                                .title(markerTitles[i].toString()).snippet("" + i)
                                                .snippet(content)
                                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_branch)));

                                    } else if (String.valueOf(markerTypes[i]).equalsIgnoreCase("A")) {

                                        String content = markerAddresses[i].toString();

                                        content = content.replaceAll(",", "\n");

                                        googleMap.addMarker(new MarkerOptions()
                                                .position(latLng)
                                                .title(markerTitles[i].toString()).snippet("" + i)
                                                .snippet(content)
                                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_atmloc)));

                                    } else if (String.valueOf(markerTypes[i]).equalsIgnoreCase("C")) {

                                        String content = markerAddresses[i].toString();
                                        content = content.replaceAll(",", "\n");

                                        googleMap.addMarker(new MarkerOptions()
                                                .position(latLng)
                                                .title(markerTitles[i].toString()).snippet("" + i)
                                                .snippet(content)
                                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_ic_atm_brn_loc)))
                                                .remove();
                                    }

                                }
                            }

                        }

                        // The current-position marker has no title, so the info-window adapter
                        // below hides its content.
                        if (currentLatLng != null)
                            currentMarker = googleMap.addMarker(new MarkerOptions()
                                    .position(currentLatLng)
                                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_currloc)));

                        // The camera centres on the last row parsed, not on the first one, and
                        // then zooms to zoomLevel, which is 11 after a list has been parsed.
                        if (latLng != null)
                            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

                        googleMap.animateCamera(CameraUpdateFactory.zoomTo(Float.parseFloat(zoomLevel)));


                    } else {

                        // With no list to show, the last known position from the best enabled
                        // provider is used. getBestProvider returns null when none is enabled, and
                        // then no position is looked up.
                        LocationManager locationManager = (LocationManager) mapActivity.getSystemService(Context.LOCATION_SERVICE);
                        String provider = locationManager.getBestProvider(new Criteria(), true);

                        Location location = null;

                        if (provider != null) {

                            location = locationManager.getLastKnownLocation(provider);

                        }

                        // A position found here goes through onLocationChanged, which sets
                        // currentLatLng and userLat/userLong just as a live update does.
                        if (location != null)
                            onLocationChanged(location);
                        else {

                            // With no known position at all, the camera goes to a fixed coordinate
                            // pair at zoom 4.
                            latLng = new LatLng(28.634046, 77.28299200000004);

                            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                            googleMap.animateCamera(CameraUpdateFactory.zoomTo(4f));

                        }
                    }

                    // The adapter is set again on every plot. Markers made here keep their address
                    // snippet in the info window.
                    googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                        @Override
                        public View getInfoWindow(Marker arg0) {

                            // Returning null keeps the default info-window frame, and
                            // getInfoContents supplies only the inner content.
                            return null;
                        }

                        @Override
                        public View getInfoContents(Marker marker) {

                            View v = mapActivity.getLayoutInflater()
                                    .inflate(R.layout.custommarker, null);

                            // Markers without a title get a hidden view, so tapping them shows no
                            // content.
                            if (marker.getTitle() == null)
                                v.setVisibility(View.GONE);
                            else {

                                TextView title = v.findViewById(R.id.title);
                                TextView snippet = v.findViewById(R.id.snippet);

                                title.setText(marker.getTitle());
                                snippet.setText(marker.getSnippet());

                            }

                            return v;
                        }
                    });

                }

            } else {

                GooglePlayServicesUtil.getErrorDialog(resultCode, mapActivity, 10).show();
            }

        } catch (Exception e) {
        }

    }

    /**
     * Sends the service request for the given method
     */
    public void fetchData(String requestType) {

        // States, cities and coordinates need no device location, so they are sent straight away.
        // The nearby search is gated on a known position.
        if (requestType.equals("getBankStates") ||
                requestType.equals("getBankCities") ||
                requestType.equals("getCordinates")) {

            // States, cities and coordinates all go through the same "getCustData" call;
            // buildParams chooses the fields by requestType.
            callService("getCustData", requestType);

        } else if (requestType.equals("getNearbyLocation")) {
            // Cleared before the position check, so the initial-load redirect in handleResult
            // happens at most once, even when no position is known yet.
            initialLoad = false;

            if (!userLat.equalsIgnoreCase("") && !userLong.equalsIgnoreCase("")) {
                callService("getCustData", requestType);
            } else
                showErrorDialog("To find nearby ATM & Branches, please enable location service on your device.");

        }
    }

    protected synchronized void buildApiClient() {
        // Location Services is the only API added. onConnected and onConnectionFailed on this
        // activity receive the callbacks.
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Handler for the organising the UI of the activity
     * fetching the states, cities, their mapping with each other
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            // Must be set before fetchData is posted below, because the response handlers post
            // their UI work through mapActivity.
            mapActivity = this;
            appContext = BobBrachAtmLocator.this;
            Bundle b = getIntent().getExtras();
            citySpinner = findViewById(R.id.city);
            stateSpinner = findViewById(R.id.state);
            pincodeField = findViewById(R.id.pincode);
            findButton = findViewById(R.id.find);
            nearbyButton = findViewById(R.id.nearby);

            // getMapAsync later calls onMapReady, which builds and connects the location client.
            // Until then googleMap is null.
            mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
            mapFragment.getMapAsync(this);

            citySpinner.setTypeface(AppState.boldFont);
            stateSpinner.setTypeface(AppState.boldFont);
            pincodeField.setTypeface(AppState.boldFont);
            findButton.setTypeface(AppState.mediumFont);
            nearbyButton.setTypeface(AppState.mediumFont);

            // Each spinner starts with an adapter holding one empty entry, which the state and
            // city responses replace.
            String tempName = "";
            String[] tempNames = {tempName};
            ArrayAdapter<String> sdapter = new ArrayAdapter<>(BobBrachAtmLocator.this, android.R.layout.simple_dropdown_item_1line, tempNames);
            stateSpinner.setAdapter(sdapter);

            String tempCity = "";
            String[] tempscities = {tempCity};
            ArrayAdapter<String> sda = new ArrayAdapter<>(BobBrachAtmLocator.this, android.R.layout.simple_dropdown_item_1line, tempscities);
            citySpinner.setAdapter(sda);

            //sending request to get states list
            mapActivity.runOnUiThread(new Runnable() {
                // onCreate already runs on the UI thread, so this starts the states request at
                // once.
                public void run() {

                    fetchData("getBankStates");

                }
            });

            //fetching cities list for a particular states
            stateSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    // The spinner's text after the click is used as the state code for the cities
                    // request. onCityListReceived then auto-selects that state's first city.
                    selectedState = String.valueOf(stateSpinner.getText());
                    fetchData("getBankCities");
                }
            });

            //plotting markers for the address alloted
            citySpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    // Picking a city triggers a coordinates search right away. Text in
                    // pincodeField still overrides the state and city when the payload is built.
                    selectedCity = String.valueOf(citySpinner.getText());
                    fetchData("getCordinates");
                }
            });


            //fetching the data on the basis of searching
            findButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Uses whatever is selected or typed at the moment of the tap, following the
                    // pincode-first rule in buildParams.
                    fetchData("getCordinates");
                }
            });

            //Marks the ATM & branches in the nearby location of the user
            nearbyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // This repeats the check done in fetchData, so the same message appears
                    // whichever path runs.
                    if (!userLat.equalsIgnoreCase("") && !userLong.equalsIgnoreCase("")) {

                        fetchData("getNearbyLocation");
                    } else {
                        showErrorDialog("To find nearby ATM & Branches, please enable location service on your device.");
                    }


                }
            });

        } catch (Exception e) {
        }

    }

    @Override
    public void onLocationChanged(Location location) {

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        LatLng latLng = new LatLng(latitude, longitude);

        // Only the first fix moves and zooms the camera, so later updates do not pull the view
        // away from results the user is browsing.
        boolean firstFix = currentLatLng == null;

        currentLatLng = latLng;

        if (firstFix)
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

        // Each location update replaces the previous current-position marker.
        if (currentMarker != null)
            currentMarker.remove();
        currentMarker = googleMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_currloc))
                .title("Current Position"));

        if (firstFix)
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(Float.parseFloat(zoomLevel)));
        // Stored as decimal strings for the USER_LAT and USER_LONG fields of the nearby request.
        userLat = String.valueOf(latitude);
        userLong = String.valueOf(longitude);
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {

    }

    @Override
    public void onConnected(@Nullable Bundle arg0) {

        // The permission check is repeated because location calls need a granted location
        // permission. Without it no updates are requested.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // getLastLocation can return null, for example before any fix exists. In that case the
            // marker and coordinates are left alone until the first update.
            Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);

            if (location != null) {

                lastKnownLatLng = new LatLng(location
                        .getLatitude(), location.getLongitude());
                MarkerOptions marker = new MarkerOptions();
                marker.position(lastKnownLatLng);
                marker.title("Current Position");

                marker.icon(BitmapDescriptorFactory
                        .fromResource(R.mipmap.ic_currloc));
                // Replaces any earlier current-position marker so at most one is shown.
                if (currentMarker != null)
                    currentMarker.remove();
                currentMarker = googleMap.addMarker(marker);

                userLat = String.valueOf(location.getLatitude());
                userLong = String.valueOf(location.getLongitude());

            }

            // Asks for updates about every 5000 ms, and never more often than every 3000 ms, at
            // balanced power. Each update goes to onLocationChanged.
            locationRequest = new LocationRequest();
            locationRequest.setInterval(5000);
            locationRequest.setFastestInterval(3000);
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient,
                    locationRequest, this);

        }

    }

    @Override
    public void onConnectionSuspended(int arg0) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // apiClient is null until onMapReady builds it, so the first connect happens there. This
        // only reconnects when the activity returns after onStop.
        if (apiClient != null && !apiClient.isConnected())
            apiClient.connect();
    }

    @Override
    protected void onStop() {
        if (apiClient != null && apiClient.isConnected()) {
            // Updates are removed while the client is still connected, and then the client is
            // disconnected.
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            apiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Process the callback function onMapready, when map is initialised
     */
    @Override
    public void onMapReady(GoogleMap map) {

        googleMap = map;

        // With no location permission the location client is never built, so no position ever
        // arrives and nearby searches show the location message.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            googleMap.setMyLocationEnabled(true);
            googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {

                    if (!userLat.equalsIgnoreCase("") && !userLong.equalsIgnoreCase("")) {

                        fetchData("getNearbyLocation");
                    } else {
                        showErrorDialog("To find nearby ATM & Branches, please enable location service on your device.");
                    }

                    // Returning false keeps the default behaviour, so the camera still centres on
                    // the user while the nearby search is sent.
                    return false;
                }
            });
            // The client is built only once the map exists, because its callbacks write markers to
            // googleMap.
            BobBrachAtmLocator.this.buildApiClient();
            apiClient.connect();

        }


    }

    /**
     * If service response is ok then process the city list
     * and request the coordinates of the first city
     */
    public void onCityListReceived(final JSONObject response) {
        // Stored in a field and read from inside the posted Runnable.
        this.cityResponse = response;

        if (response.containsKey("CITYLIST"))

            mapActivity.runOnUiThread(new Runnable() {
                public void run() {

                    ArrayList<HashMap<String, String>> csublist = (JSONArray) cityResponse.get("CITYLIST");

                    if (csublist != null && csublist.size() > 0) {

                        // The array is sized for every row, and Arrays.copyOf below trims it to
                        // the i rows that had MAP_CITY. For example, 3 rows with one missing the
                        // key leave 2 cities.
                        String cities[] = new String[csublist.size()];

                        int i = 0;

                        String city = "";

                        for (HashMap<String, String> map : csublist) {

                            // Rows without MAP_CITY are skipped without moving i; only the first i
                            // slots go to the adapter.
                            if (map.containsKey("MAP_CITY")) {

                                cities[i] = map.get("MAP_CITY").toString();

                                if (i == 0)
                                    city = map.get("MAP_CITY").toString();

                                i++;
                            }
                        }

                        ArrayAdapter<String> cadapter = new ArrayAdapter<String>(BobBrachAtmLocator.mapActivity,
                                android.R.layout.simple_dropdown_item_1line, Arrays.copyOf(cities, i));
                        citySpinner.setAdapter(cadapter);
                        // The first named city becomes the selection and its coordinates are
                        // requested at once. If no row had MAP_CITY, an empty city is sent.
                        selectedCity = city;
                        fetchData("getCordinates");

                    }
                }
            });

    }

    /**
     * If service response is ok then process the location list
     */
    public void onCoordinatesReceived(final JSONObject response) {
        this.listResponse = response;

        if (response.containsKey("CORDINATELIST"))

            mapActivity.runOnUiThread(new Runnable() {
                public void run() {

                    // The previous results are dropped before parsing, so a missing or empty list
                    // leaves the arrays null.
                    markerTitles = null;
                    markerAddresses = null;
                    markerLongitudes = null;
                    markerLatitudes = null;
                    markerTypes = null;
                    hasCoordinates = false;

                    ArrayList<HashMap<String, String>> clist = (JSONArray) listResponse.get("CORDINATELIST");

                    if (clist != null && clist.size() > 0) {

                        markerCount = clist.size();

                        // One slot per row, even for rows lacking fields, so the indexes stay
                        // aligned with the response order.
                        markerTitles = new CharSequence[clist.size()];
                        markerAddresses = new CharSequence[clist.size()];
                        markerLongitudes = new CharSequence[clist.size()];
                        markerLatitudes = new CharSequence[clist.size()];
                        markerTypes = new CharSequence[clist.size()];

                        int i = 0;

                        for (HashMap<String, String> map : clist) {

                            if (map.containsKey("MAP_NAME"))
                                markerTitles[i] = map.get("MAP_NAME").toString();
                            else
                                markerTitles[i] = "N.A";


                            if (map.containsKey("MAP_ADDRESS"))
                                markerAddresses[i] = map.get("MAP_ADDRESS").toString();
                            else
                                markerAddresses[i] = "N.A";

                            // A row needs both a non-blank longitude and a non-blank latitude. If
                            // either is missing, both are replaced by the same fixed coordinate
                            // pair.
                            if (map.containsKey("MAP_LONGITUDE") && !map.get("MAP_LONGITUDE").toString().trim().equalsIgnoreCase("")) {

                                markerLongitudes[i] = map.get("MAP_LONGITUDE").toString();

                                if (map.containsKey("MAP_LATITUDE") && !map.get("MAP_LATITUDE").toString().trim().equalsIgnoreCase("")) {
                                    markerLatitudes[i] = map.get("MAP_LATITUDE").toString();
                                    hasCoordinates = true;

                                } else {
                                    markerLongitudes[i] = "77.282992000000040000";
                                    markerLatitudes[i] = "28.634046000000000000";
                                }

                            } else {
                                markerLongitudes[i] = "77.282992000000040000";
                                markerLatitudes[i] = "28.634046000000000000";
                            }


                            // Rows without MAP_TYPE are treated as "A" and get the ATM icon in
                            // plotMarkers.
                            if (map.containsKey("MAP_TYPE")) {
                                markerTypes[i] = map.get("MAP_TYPE").toString();
                            } else {
                                markerTypes[i] = "A";
                            }

                            i++;
                        }

                        // Results are shown closer in than the zoom-4 overview used when there is
                        // no position.
                        zoomLevel = "11";
                        plotMarkers();
                    }

                }
            });
    }

    /**
     * If service response is ok then process the nearby location coordinate
     */

    public void onNearbyReceived(final JSONObject response) {
        this.listResponse = response;

        if (response.containsKey("NEARBYLIST"))

            mapActivity.runOnUiThread(new Runnable() {
                public void run() {

                    // Same parsing as onCoordinatesReceived, but it reads NEARBYLIST and resets
                    // the shared arrays first.
                    markerTitles = null;
                    markerAddresses = null;
                    markerLongitudes = null;
                    markerLatitudes = null;
                    markerTypes = null;
                    hasCoordinates = false;

                    ArrayList<HashMap<String, String>> clist = (JSONArray) listResponse.get("NEARBYLIST");

                    if (clist != null && clist.size() > 0) {

                        markerCount = clist.size();

                        markerTitles = new CharSequence[clist.size()];
                        markerAddresses = new CharSequence[clist.size()];
                        markerLongitudes = new CharSequence[clist.size()];
                        markerLatitudes = new CharSequence[clist.size()];
                        markerTypes = new CharSequence[clist.size()];

                        int i = 0;

                        for (HashMap<String, String> map : clist) {

                            if (map.containsKey("MAP_NAME"))
                                markerTitles[i] = map.get("MAP_NAME").toString();
                            else
                                markerTitles[i] = "N.A";


                            if (map.containsKey("MAP_ADDRESS"))
                                markerAddresses[i] = map.get("MAP_ADDRESS").toString();
                            else
                                markerAddresses[i] = "N.A";

                            // Rows with a missing or blank coordinate fall back to the same fixed
                            // pair used for coordinate results.
                            if (map.containsKey("MAP_LONGITUDE") && !map.get("MAP_LONGITUDE").toString().trim().equalsIgnoreCase("")) {

                                markerLongitudes[i] = map.get("MAP_LONGITUDE").toString();

                                if (map.containsKey("MAP_LATITUDE") && !map.get("MAP_LATITUDE").toString().trim().equalsIgnoreCase("")) {
                                    markerLatitudes[i] = map.get("MAP_LATITUDE").toString();
                                    hasCoordinates = true;

                                } else {
                                    markerLongitudes[i] = "77.282992000000040000";
                                    markerLatitudes[i] = "28.634046000000000000";
                                }

                            } else {
                                markerLongitudes[i] = "77.282992000000040000";
                                markerLatitudes[i] = "28.634046000000000000";
                            }


                            if (map.containsKey("MAP_TYPE")) {
                                markerTypes[i] = map.get("MAP_TYPE").toString();
                            } else {
                                markerTypes[i] = "A";
                            }

                            i++;
                        }

                        // After the nearby list is parsed the map zooms to 11 and the results
                        // replace whatever was drawn before.
                        zoomLevel = "11";
                        plotMarkers();
                    }

                }
            });
    }

    /**
     * If service response is ok then process the state list
     * and request the cities of the first state
     */
    public void onStateListReceived(final JSONObject response) {
        this.stateResponse = response;

        if (response.containsKey("STATELIST"))

            mapActivity.runOnUiThread(new Runnable() {
                public void run() {

                    ArrayList<HashMap<String, String>> slist = (JSONArray) stateResponse.get("STATELIST");

                    if (slist != null && slist.size() > 0) {

                        // Sized for every row, then trimmed with Arrays.copyOf to the i rows that
                        // had MAP_STATE.
                        String states[] = new String[slist.size()];

                        int i = 0;

                        String state = "";

                        for (HashMap<String, String> map : slist) {

                            // Rows without MAP_STATE are skipped; only the filled slots go to the
                            // states adapter.
                            if (map.containsKey("MAP_STATE")) {

                                states[i] = map.get("MAP_STATE").toString();

                                if (i == 0)
                                    state = map.get("MAP_STATE").toString();

                                i++;
                            }
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(BobBrachAtmLocator.mapActivity,
                                android.R.layout.simple_dropdown_item_1line, Arrays.copyOf(states, i));
                        stateSpinner.setAdapter(adapter);
                        // The first listed state is selected and its cities are requested at once.
                        // This continues the automatic chain that ends in the initial nearby
                        // search.
                        selectedState = state;
                        fetchData("getBankCities");

                    }

                }
            });
    }

}
