/*
 * Opens the branch and ATM locator after logging in, waits for its opening load, and checks which
 * markers land on the map for each way of searching: state and city dropdowns, a postcode, and a
 * simulated GPS fix. placesShown waits until no request is running and a list of places has been
 * drawn, then returns every marker title in map order. The locator's initialLoad,
 * requestInProgress and googleMap fields are read directly, so the waits follow its own state
 * rather than screen text.
 */
package com.ixrelor.mconnectuk.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.Marker;
import com.ixrelor.mconnectuk.TestBank;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BobBrachAtmLocatorTest {

    private BobBrachAtmLocator locator;

    /** Opens the locator; its opening run (states, cities, places) ends asking for a location. */
    @Before
    public void openLocator() {
        TestBank.login();
        locator = Robolectric.buildActivity(BobBrachAtmLocator.class).setup().get();
        // Setup is done only when the opening load is over, no request is running and the location
        // dialog is up.
        TestBank.waitFor(() -> !locator.initialLoad && !locator.requestInProgress && ShadowDialog.getLatestDialog() != null);
    }

    /** The titles on the map once a list of places (markers with an address) has been drawn. */
    private List<String> placesShown() {
        TestBank.waitFor(() -> !locator.requestInProgress
                && locator.googleMap.getMarkers().stream().anyMatch(marker -> marker.getSnippet() != null));
        List<String> titles = new ArrayList<>();
        for (Marker marker : locator.googleMap.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    @Test
    public void findsByStateAndCity() {
        locator.stateSpinner.setText("Scotland");
        // The item click is called by hand, as a tap on the state just set.
        locator.stateSpinner.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals(List.of("Edinburgh Waverley ATM"), placesShown());

        locator.citySpinner.setText("Glasgow");
        locator.citySpinner.getOnItemClickListener().onItemClick(null, null, 1, 1);
        // Waits for the Scotland results to go, since placesShown alone could return the old
        // markers.
        TestBank.waitFor(() -> !placesShown().contains("Edinburgh Waverley ATM"));
        assertEquals(List.of("Glasgow Sauchiehall Street Branch"), placesShown());
    }

    @Test
    public void findsByPostcode() {
        // A lowercase partial postcode is enough to find the Wembley places.
        locator.pincodeField.setText("ha9");
        locator.findButton.performClick();
        assertEquals(List.of("London Wembley Branch", "Wembley Park ATM"), placesShown());
        // A postcode search leaves the camera at zoom 11.
        assertEquals(11f, locator.googleMap.getCameraPosition().zoom, 0);
    }

    @Test
    public void findsNearbyFromTheLocationFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.556);
        fix.setLongitude(-0.28);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation passes the fix to the listeners registered with LocationManager; idling
        // the main looper runs their callbacks.
        shadowOf((LocationManager) locator.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        locator.nearbyButton.performClick();

        // nearest first, within 10 km, then the user's own marker (no title)
        assertEquals(Arrays.asList("Wembley Park ATM", "London Wembley Branch", "Southall ATM", null), placesShown());
    }
}
