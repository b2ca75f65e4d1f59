/*
 * Runs the app once outside the tests. It starts Servers with both flags set, launches the app and
 * prints the screen it stops on, then always stops Servers afterwards.
 */
package com.lorriza.apph;

import com.lorriza.standin.Servers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * README's start command (not one of the tests): the servers' stand-in, then SplashActivity as a
 * launcher starts it; prints the screen that the app reaches and its texts. The app's data under
 * /data/data/com.lorriza.apph/ is kept from one start to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Servers.start(true, true);
        try {
            App app = App.launch();
            System.out.println("Screen: " + app.screen());
        } finally {
            // Stopping in finally keeps Servers from staying up when the launch throws.
            Servers.stop();
        }
    }
}
