/*
 * Sends one simple event, then queries three content providers: the event table by event id, and
 * the balance counter and the common-info table by the stat app code.
 */
package app.stat

import app.cyviria.BalanceEventProvider
import app.cyviria.TrackCommonProvider
import app.cyviria.TrackEventProvider
import com.nearme.common.util.AppUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * An event sent through CdoStatManager (router EventListener -> TrackStatHelper -> the
 * TrackApi stand-in) lands in the app's track provider, and is counted in the balance provider.
 */
@RunWith(RobolectricTestRunner::class)
class CdoStatManagerTest {

    @Test
    fun eventLandsInTrackProvider() {
        // The group, the id and the extra pair sent here are the values that the queries and
        // assertions below match.
        CdoStatManager.performSimpleEvent("10007", "9001", hashMapOf("probe_key" to "probe_value"))

        val resolver = AppUtil.getAppContext().contentResolver
        resolver.query(TrackEventProvider.contentUri, arrayOf("app_id", "event_group", "data"),
            "event_id = ?", arrayOf("9001"), null)!!.use {
            // Exactly one row means the event was stored once and not duplicated.
            assertEquals(1, it.count)
            it.moveToFirst()
            println("track provider row: app ${it.getLong(0)} group ${it.getString(1)} data ${it.getString(2)}")
            assertEquals(CdoStatManager.STAT_APP_CODE.toLong(), it.getLong(0))
            assertEquals("10007", it.getString(1))
            val data = JSONObject(it.getString(2))
            assertEquals("probe_value", data.getString("probe_key"))
            // the common fields CdoStatManager adds to every event
            assertTrue(data.has("app_ver_code") && data.has("event_timestamp") && data.has("enter_id"))
        }
        resolver.query(BalanceEventProvider.contentUri, arrayOf("create_num"), "app_id = ?",
            arrayOf(CdoStatManager.STAT_APP_CODE.toString()), null)!!.use {
            assertTrue(it.moveToFirst())
            // The test asks for at least one rather than exactly one, since the counter only has
            // to include this event.
            assertTrue(it.getLong(0) >= 1)
        }
        resolver.query(TrackCommonProvider.contentUri, arrayOf("app_key"), "app_id = ?",
            arrayOf(CdoStatManager.STAT_APP_CODE.toString()), null)!!.use {
            // The common-info table must hold exactly one row for the app code.
            assertEquals(1, it.count)
        }
    }
}
