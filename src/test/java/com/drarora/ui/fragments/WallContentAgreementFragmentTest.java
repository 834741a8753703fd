/*
 * Checks the wall content agreement popup: I Agree needs all four boxes ticked before it stores
 * AGREED_TO_WALL_CONTENT_TERMS and opens the reply composer, and closing the popup clears the wall
 * manager's three submit flags. The tap, awaitOpen, close and setAgreed helpers come from
 * WallFragmentTest and each takes the app. The first test saves the stored agreement and puts it
 * back, and resets the four ticks and box textures by hand. The second test opens the popup with
 * all three flags set and closes it with its close button.
 */
package com.drarora.ui.fragments;

import static com.briradex.engine.EngineController.FragmentStateType.*;
import static com.drarora.ui.fragments.WallFragmentTest.awaitOpen;
import static com.drarora.ui.fragments.WallFragmentTest.close;
import static com.drarora.ui.fragments.WallFragmentTest.setAgreed;
import static com.drarora.ui.fragments.WallFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briradex.engine.EngineController;
import com.briradex.engine.WallManager;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.ui.element.Button;
import com.drarora.ChatTestSupport;
import org.junit.Test;

/** The wall content agreement before a first reply. */
public class WallContentAgreementFragmentTest {
    /** I Agree with a box missing alerts and stays; with all four it stores the setting and opens the composer. */
    @Test
    public void iAgreeNeedsAllFourBoxesThenStoresTheSettingAndOpensTheComposer() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        EngineController engine = app.engine;
        WallContentAgreementFragment agreement = (WallContentAgreementFragment) engine.game.getFragment(WALL_CONTENT_AGREEMENT);
        // The stored agreement is read before the test changes it and restored in finally.
        boolean agreed = app.call(() -> engine.userPrefs.getTogglableSetting(PrefType.AGREED_TO_WALL_CONTENT_TERMS));
        try {
            // Starts from not agreed, so the popup has to take the agreement itself.
            setAgreed(app, false);
            app.run(() -> {
                // A pending reply submission is what makes a full agreement open the NEW_RESPONSE
                // composer.
                engine.wallManager.replySubmitRequested = true;
                engine.game.openFragment(WALL_CONTENT_AGREEMENT, true);
            });
            awaitOpen(app, WALL_CONTENT_AGREEMENT);
            tap(app, agreement.checkExplicit);
            tap(app, agreement.checkRude);
            tap(app, agreement.checkUnderage);
            // With three of four boxes ticked, I Agree must alert, keep the popup open, leave the
            // reply request pending and store nothing.
            tap(app, agreement.yep);
            assertEquals("You must agree to conditions to submit content!", app.call(() -> engine.alertManager.getLastAlert()));
            assertTrue(app.call(() -> agreement.fullyOpen && engine.wallManager.replySubmitRequested));
            assertFalse(app.call(() -> engine.userPrefs.getTogglableSetting(PrefType.AGREED_TO_WALL_CONTENT_TERMS)));

            // Ticking the fourth box and pressing I Agree again must store the setting, close the
            // popup and open the composer.
            tap(app, agreement.checkSpam);
            tap(app, agreement.yep);
            awaitOpen(app, NEW_RESPONSE);
            assertTrue(app.call(() -> engine.userPrefs.getTogglableSetting(PrefType.AGREED_TO_WALL_CONTENT_TERMS)));
            app.await("agreement closed", () -> !engine.fragmentManager.getOpenFragments().contains(agreement));
        } finally {
            // the ticks outlive the popup
            app.run(() -> {
                // The chained assignment sets all four ticks to false.
                agreement.explicitChecked = agreement.rudeChecked = agreement.underageChecked = agreement.spamChecked = false;
                for (Button box : new Button[] { agreement.checkExplicit, agreement.checkRude, agreement.checkUnderage, agreement.checkSpam }) {
                    // Each box gets the checkNo texture back, so it also looks unticked.
                    box.setTexture(engine.game.assetProvider.checkNo);
                }
            });
            setAgreed(app, agreed);
            // The composer opened from the agreement is closed before the agreement itself.
            close(app, NEW_RESPONSE);
            close(app, WALL_CONTENT_AGREEMENT);
        }
    }

    /** Dismissing the agreement drops every pending submission. */
    @Test
    public void closeClearsTheThreeSubmitFlags() throws Exception {
        ChatTestSupport app = ChatTestSupport.get();
        WallContentAgreementFragment agreement = (WallContentAgreementFragment) app.engine.game.getFragment(WALL_CONTENT_AGREEMENT);
        WallManager wm = app.engine.wallManager;
        try {
            app.run(() -> {
                // All three flags are set, so the test shows that closing clears each kind of
                // pending submission.
                wm.replySubmitRequested = wm.postSubmitRequested = wm.threadSubmitRequested = true;
                app.engine.game.openFragment(WALL_CONTENT_AGREEMENT, true);
            });
            awaitOpen(app, WALL_CONTENT_AGREEMENT);
            tap(app, agreement.close);
            app.await("agreement closed", () -> !app.engine.fragmentManager.getOpenFragments().contains(agreement));
            // Fails if any one of the three flags is still set.
            assertFalse(app.call(() -> wm.replySubmitRequested || wm.postSubmitRequested || wm.threadSubmitRequested));
        } finally {
            close(app, WALL_CONTENT_AGREEMENT);
        }
    }
}
