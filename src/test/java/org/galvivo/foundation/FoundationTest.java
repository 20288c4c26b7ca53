package org.galvivo.foundation;

import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = UnityHost.start();
    }

    @Test
    public void startBindsTheUnityPlayerActivityFromUnitysThread() throws Exception {
        assertTrue(Foundation.isStarted());
        assertTrue(Foundation.isUnityPlayer());
        assertSame(activity, Foundation.getRootActivity());
        assertEquals("org.galvivo.foundation", Foundation.getPackageName());
    }
}
