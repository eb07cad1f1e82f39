/*
 * Checks the interstitial shown when a round ends, and the exit screen, under Robolectric. Each ad
 * test ends a round by launching Main, clicking btn_start and running gameOverTask directly, then
 * reads the latest dialog or Main's ad fields. The interstitial loads on a later turn of the main
 * looper, so idle(0) is what delivers its callbacks. TestGame.offline clears the active network so
 * that the no-network branches can be reached.
 */
package com.lornetra.cardriving;

import static com.lornetra.cardriving.TestGame.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Runs gameOverTask by hand instead of waiting out the countdown, so the ad path starts at
     * once with no time advanced.
     */
    private Main endARound() {
        Main main = TestGame.launch();
        main.findViewById(R.id.btn_start).performClick();
        main.gameOverTask.run();
        return main;
    }

    @Test
    public void afterARoundTheInterstitialLoadsAndShowsBehindADialogUntilItIsDismissed() {
        endARound();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);
        assertTrue(dialog.isShowing());
        // idle(0) runs the posted load, and then the displayed and dismissed callbacks that
        // showing it posts; the closed dialog depends on both.
        idle(0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aFailedLoadDismissesTheDialog() {
        Main main = endARound();
        // onError is called by hand with a fresh AdError, since this ad never fails by itself.
        new AdListener(main).onError(main.interstitialAd, new com.facebook.ads.AdError());
        assertFalse(main.progressDialog.isShowing());
    }

    @Test
    public void aLoadReportedWhenNoInterstitialIsHeldShowsNothing() {
        Main main = endARound();
        // Clearing the held ad before idle(0) makes the queued load arrive with nothing to show,
        // and the dialog is expected to stay up.
        main.interstitialAd = null;
        idle(0);
        assertTrue(main.progressDialog.isShowing());
    }

    @Test
    public void withNoNetworkNoDialogShows() {
        // The network is dropped before the round ends, so the ad path sees no network from the
        // start.
        TestGame.offline();
        endARound();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theExitScreensCloseButtonFinishesItAndItsAppsButtonReopensTheGame() {
        Exitapps exit = Robolectric.buildActivity(Exitapps.class).setup().get();
        exit.findViewById(R.id.imgvclose).performClick();
        assertTrue(exit.isFinishing());
        // A second activity is built because the first one is already finishing after the close
        // click.
        exit = Robolectric.buildActivity(Exitapps.class).setup().get();
        exit.findViewById(R.id.shaoeapps).performClick();
        assertEquals(Main.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(exit.isFinishing());
    }

    @Test
    public void theBannerLoadsFromTheBaseAddressOnlineAndIsHiddenOffline() {
        Exitapps exit = Robolectric.buildActivity(Exitapps.class).setup().get();
        WebView banner = exit.findViewById(R.id.adawebs);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Expects baseUrl followed by a single slash and the page name.
        assertEquals(ConnectivityHelper.baseUrl + "/banneradsgameron.html", shadowOf(banner).getLastLoadedUrl());
        TestGame.offline();
        // A new activity is built after going offline, and a null last-loaded URL means that no
        // load was attempted.
        banner = Robolectric.buildActivity(Exitapps.class).setup().get().findViewById(R.id.adawebs);
        assertEquals(View.GONE, banner.getVisibility());
        assertNull(shadowOf(banner).getLastLoadedUrl());
    }

    @Test
    public void theBannersAddressHasOneSlashBeforeThePage() {
        // buildUrl adds a slash only when base lacks one, so both forms give the same address and
        // the slash is never doubled.
        assertEquals("http://localhost:8080/", ConnectivityHelper.buildUrl("http://localhost:8080"));
        assertEquals("http://localhost:8080/", ConnectivityHelper.buildUrl("http://localhost:8080/"));
    }
}
