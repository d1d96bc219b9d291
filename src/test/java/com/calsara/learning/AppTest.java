package com.calsara.learning;

import com.calsara.learning.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test runs the app in a new process on a fresh device against a freshly seeded stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void startServer() throws Exception {
        Host.newProcess();
        Host.startServer();
    }

    @After
    public void stopServer() {
        Host.settle();
        Host.endProcess();
        Host.stopServer();
    }
}
