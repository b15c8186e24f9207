/*
 * Checks that constructing TTPFacebookImpl with a TestHost's service map logs exactly one app
 * event, ttpFacebookInstalled. The log size is read first so events logged earlier are ignored.
 */
package com.privotec.ttplugins.tt_plugins_facebook

import com.facebook.appevents.AppEventsLogger
import com.privotec.ttplugins.TestHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TTPFacebookImplTest {
    @Test
    fun logsItsInstallEventWhenCreated() {
        val host = TestHost()
        val before = AppEventsLogger.getLoggedEvents().size

        TTPFacebookImpl(host.serviceMap, null)

        assertEquals(listOf("ttpFacebookInstalled"), AppEventsLogger.getLoggedEvents().drop(before))
    }
}
