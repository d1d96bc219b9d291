package com.calsara.learning.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The program's start (README): the stand-in server, then the app from the launcher on Robolectric.
 * Prints what shows and saves target/screen.png. Not a test: run it with -Dtest=StartProgram.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    @Test
    public void start() throws Exception {
        Host.startServer();
        try {
            Activity activity = Host.launch();
            System.out.println(Host.describe(activity));
            Host.screenshot(activity, new File("target/screen.png"));
            System.out.println("Screen saved to target/screen.png");
        } finally {
            Host.stopServer();
        }
    }
}
