package net.melvelin.zkb;

import static net.melvelin.zkb.AppTestSupport.app;
import static net.melvelin.zkb.AppTestSupport.gpsFix;
import static net.melvelin.zkb.AppTestSupport.grantLaunchPermissions;
import static net.melvelin.zkb.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Location fixes through the served AMap location client, the map screens and the navigate actions. */
@RunWith(RobolectricTestRunner.class)
public class ImMapWebMapTest {

    @Before
    public void setUp() {
        grantLaunchPermissions();
    }

    @Test
    public void locationFixBecomesTheCurrentLocation() {
        NaApplication application = (NaApplication) app();
        application.initLocation();
        gpsFix(31.23, 121.47);
        waitFor(() -> application.getCurrentLocation() != null);
        // AMap turns the GPS fix (WGS-84) into its own coordinates, a few hundred metres off
        assertEquals(31.23, Double.parseDouble(application.getCurrentLocation().getLatigude()), 0.01);
        assertEquals(121.47, Double.parseDouble(application.getCurrentLocation().getLongitude()), 0.01);
    }
}
