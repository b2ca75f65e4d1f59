/*
 * Gives every test class a fresh install: App.reset and Servers.start(true, true) before each
 * test, and Servers.stop after it.
 */
package com.lorriza.apph;

import com.lorriza.standin.Servers;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test starts from a fresh install, with the servers' stand-in up. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void freshInstall() throws Exception {
        App.reset();
        Servers.start(true, true);
    }

    @After
    public void stopServers() {
        Servers.stop();
    }
}
