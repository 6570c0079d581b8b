package com.ralledor.ohmygif.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralledor.ohmygif.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
