package org.teltevik.IntroGlobal;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs each test under Robolectric on a new Host, with the stand-in server over stubs/data. */
@RunWith(RobolectricTestRunner.class)
public abstract class OnHost {
    protected Host mHost;

    @Before
    public void startHost() throws Exception {
        mHost = new Host(Host.DATA);
    }

    @After
    public void stopHost() throws Exception {
        mHost.stop();
    }
}
