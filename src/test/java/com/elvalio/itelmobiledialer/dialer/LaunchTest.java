package com.elvalio.itelmobiledialer.dialer;

import static com.elvalio.itelmobiledialer.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import com.elvalio.itelmobiledialer.AppHost;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost();
    }

    @After
    public void stop() {
        host.close();
    }

    @Test
    public void launchRegistersAndOpensTheMainScreen() {
        RootActivity root = host.launch();
        assertTrue(SIPProvider.registered);
        assertTrue(SIPProvider.getConfig().VOIP && SIPProvider.getConfiguration().IM && SIPProvider.freeCallEnabled);
        for (String tab : new String[] { "dialer", "calllog", "phonebook", "messages", "more" }) {
            assertNotNull(shadowOf(root.getTabHost()).getSpecByTag(tab));
        }
        ITelMobileDialerGUI dialer = host.showTab(root, ITelMobileDialerGUI.class);
        assertEquals("Registered", ITelMobileDialerGUI.infoMessage);
    }
}
