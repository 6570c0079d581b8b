/*
 * Checks start-up: the splash leads to the main menu, the menu shows its gallery and top buttons,
 * and the splash starts the menu exactly once and then finishes itself.
 */
package com.ralledor.ohmygif.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ralledor.ohmygif.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensTheMainMenuWithItsButtons() throws Exception {
        Activity menu = AppRun.start();

        assertTrue(menu instanceof MainMenuVC);
        List<String> texts = AppRun.texts(menu.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(menu.getString(com.zalvarex.ohmygiffree.R.string.gallery)));
        assertTrue(texts.toString(), texts.contains(menu.getString(com.zalvarex.ohmygiffree.R.string.top)));
    }

    @Test
    public void splashOpensTheMenuOnceAndCloses() throws Exception {
        // The server and the reset are called directly because this test builds the splash itself
        // rather than going through AppRun.start().
        AppRun.startServer();
        AppRun.reset();
        Activity splash = Robolectric.buildActivity(LoadingScreenUI.class).setup().get();
        assertEquals(MainMenuVC.class.getName(), AppRun.waitForStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // After the looper is drained, no second start may be queued, which proves the menu is
        // launched only once.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
