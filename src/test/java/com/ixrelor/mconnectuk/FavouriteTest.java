/*
 * Opens the transfer favourites after a login. It checks that a favourite's details start a
 * within-bank transfer prefilled from that favourite. It also checks that deleting one leaves one
 * fewer once the list is built again.
 */
package com.ixrelor.mconnectuk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixrelor.mconnectuk.fundtransfer.BobWithinBank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FavouriteTest {

    /** The transfer favourites, from the Favourites screen's first tile. */
    private static BobFavouriteList transfers() {
        // Built fresh on each call; this helper does not log in, so the test must log in first.
        BobFavourite tiles = Robolectric.buildActivity(BobFavourite.class).setup().get();
        tiles.findViewById(R.id.favouriteLayout1).performClick();
        BobFavouriteList favourites = Robolectric.buildActivity(BobFavouriteList.class,
                shadowOf(tiles).getNextStartedActivity()).setup().get();
        // The adapter is set only once the favourites reply has been handled, so waiting for it
        // means the rows are loaded.
        TestBank.waitFor(() -> rows(favourites).getAdapter() != null);
        return favourites;
    }

    private static ListView rows(BobFavouriteList favourites) {
        return favourites.findViewById(android.R.id.list);
    }

    private static String dialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Returns null when the latest dialog has no message view, so the wait keeps polling
        // instead of throwing.
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void listOpenAndDeleteAFavourite() {
        TestBank.login();
        BobFavouriteList favourites = transfers();
        ListView list = rows(favourites);
        // Two favourites at the start; row 0 is the one nicknamed Rent.
        assertEquals(2, list.getAdapter().getCount());
        View rent = list.getAdapter().getView(0, null, list);
        assertEquals("Rent", ((TextView) rent.findViewById(R.id.nickName)).getText().toString());

        rent.findViewById(R.id.detailsLayout).performClick();
        Intent transfer = shadowOf(favourites).getNextStartedActivity();
        assertEquals(BobWithinBank.class.getName(), transfer.getComponent().getClassName());
        // The whole favourite travels in one extra, as five values joined by @@@.
        assertEquals("30995012345678@@@30995022223333@@@Rajesh Patel@@@450.00@@@Rent", transfer.getStringExtra("DB"));

        rent.findViewById(R.id.deleteLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming sends the delete to the server; the success alert marks that its reply has
        // been handled.
        TestBank.waitFor(() -> "Deleted Successfully!".equals(dialogMessage()));
        // A second transfers() call builds new screens, so the count reflects the server after the
        // delete: 2 − 1 = 1.
        assertEquals(1, rows(transfers()).getAdapter().getCount());
    }
}
