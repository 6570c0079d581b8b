/*
 * A single Robolectric run of the app's start through AppRun. It reports the server URL, the class
 * of the opened screen and each of its visible texts on standard output, then renders the decor
 * view into a PNG file.
 */
package com.ralledor.ohmygif;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on its host here (README): the local server, the splash, then the main menu,
 * whose texts are printed and whose picture is saved as target/main-menu.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        Activity menu = AppRun.start();
        System.out.println("Server: " + AppRun.server.getBaseUrl());
        System.out.println("Screen: " + menu.getClass().getSimpleName());
        for (String text : AppRun.texts(menu.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        View root = menu.getWindow().getDecorView();
        // The bitmap takes the size of the laid-out decor view, and native graphics mode makes
        // draw produce real pixels. A zero width or height would make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The relative path resolves against the working directory; if the target folder is
        // missing, the stream fails to open.
        File file = new File("target/main-menu.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }
}
