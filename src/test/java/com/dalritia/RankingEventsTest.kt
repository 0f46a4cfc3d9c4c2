/*
 * Robolectric tests for the ranking, event list, event detail and poster screens, run against the
 * seeded data that TestApp's backend serves. Each test signs in, builds a screen and checks what
 * it shows or which intent it starts. Data arrives off the main thread, so tests poll with
 * TestApp.waitUntil and idle the main looper so that posted callbacks run. The last test renders
 * the poster for real and checks its pixels.
 */
package com.dalritia

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RankingEventsTest {

    /**
     * Signing in first means the activity's first requests carry that phone's session. setup()
     * runs create, start and resume, so the first tab is already attached.
     */
    private fun ranking(phone: String = "13800000000"): RankingActivity {
        TestApp.signIn(phone)
        return Robolectric.buildActivity(RankingActivity::class.java).setup().get()
    }

    /**
     * Switches without animation, then idles the main looper so ViewPager2's FragmentStateAdapter
     * commits the page's fragment. That adapter tags each fragment "f" plus its item id, which is
     * the position here. The !! and requireView throw if the page never attached.
     */
    private fun page(activity: RankingActivity, tab: Int): android.view.View {
        activity.findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(tab, false)
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentByTag("f$tab")!!.requireView()
    }

    /**
     * findViewById returns null for an id the view lacks, so this throws instead of returning
     * empty text.
     */
    private fun text(view: android.view.View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun weekTabShowsPodiumListAndMyRankAndActivityTabShowsTheChosenEvent() {
        val activity = ranking()
        val week = page(activity, 1)
        // The name of the first podium place is filled only once the week ranking has loaded, so
        // it marks when the other views can be asserted.
        TestApp.waitUntil { text(week, R.id.tvName1).isNotEmpty() }
        assertEquals("漂移王", text(week, R.id.tvName1))
        assertTrue(text(week, R.id.tvMyRank).matches(Regex("我的排名：第\\d+名")))
        assertTrue(week.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount > 0)

        val event = page(activity, 4)
        // Polls until the newest dialog is a list dialog, because items stays null for a dialog
        // without a list. The event choice appears on opening that tab.
        TestApp.waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).items != null } == true }
        val choose = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("积分挑战赛", shadowOf(choose).items[0].toString())
        // Picking the first event loads its ranking into the same page, which the next wait
        // detects.
        shadowOf(choose).clickOnItem(0)
        TestApp.waitUntil { text(event, R.id.tvName1).isNotEmpty() }
        assertEquals("漂移王", text(event, R.id.tvName1))
    }

    @Test
    fun leavingBeforeTheRankingArrivesDoesNotCrash() {
        TestApp.signIn()
        val screen = Robolectric.buildActivity(RankingActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()   // the first tab asks for its ranking
        screen.pause().stop().destroy()
        // Gives about 2 s (100 × 20 ms) for the late reply to land and its main-thread callbacks
        // to run against the destroyed screen. The test passes if nothing throws.
        repeat(100) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
    }

    @Test
    fun myRankMissingShowsNotRanked() {
        // 小雨 drove three days ago only, so she has no place on the day ranking.
        val day = page(ranking("13900000003"), 0)
        // Waiting for the podium ensures the my-rank line reflects loaded data rather than the
        // layout's initial text.
        TestApp.waitUntil { text(day, R.id.tvName1).isNotEmpty() }
        assertEquals("我的排名：未上榜", text(day, R.id.tvMyRank))
    }

    @Test
    fun eventsListAndFinishedDetailLeadToTheWinnersPoster() {
        TestApp.signIn()
        val events = Robolectric.buildActivity(EventsActivity::class.java).setup().get()
        val list = events.findViewById<ViewGroup>(R.id.event_list)
        // The seeded data yields four events, and the first row is the event with id 1.
        TestApp.waitUntil { list.childCount == 4 }
        assertEquals("周末竞速赛", text(list.getChildAt(0), R.id.tv_event_name))
        list.getChildAt(0).performClick()
        val detailIntent = shadowOf(events).nextStartedActivity
        assertEquals(1, detailIntent.getIntExtra("event_id", 0))

        val detail = Robolectric.buildActivity(EventDetailActivity::class.java, detailIntent).setup().get()
        val finishers = detail.findViewById<ViewGroup>(R.id.participant_list)
        TestApp.waitUntil { finishers.childCount == 3 }
        assertEquals("🥇 漂移王", text(finishers.getChildAt(0), R.id.tv_nickname))
        // Tapping the second finisher opens a poster with rank 2, that finisher's nickname and the
        // event's name.
        finishers.getChildAt(1).performClick()
        val poster = shadowOf(detail).nextStartedActivity
        assertEquals(PosterActivity::class.java.name, poster.component?.className)
        assertEquals(2, poster.getIntExtra("rank", 0))
        assertEquals("飞驰的蜗牛", poster.getStringExtra("nickname"))
        assertEquals("周末竞速赛", poster.getStringExtra("event_name"))
    }

    @Test
    fun eventWithoutFinishersSaysSo() {
        TestApp.signIn()
        // setClassName gives an explicit component, so Robolectric builds EventDetailActivity with
        // event_id 3.
        val intent = Intent(Intent.ACTION_VIEW).setClassName("com.dalritia", EventDetailActivity::class.java.name)
            .putExtra("event_id", 3)
        val detail = Robolectric.buildActivity(EventDetailActivity::class.java, intent).setup().get()
        // An event without finishers has no rows to count, so the wait keys on the event name,
        // then checks the empty message.
        TestApp.waitUntil { text(detail.window.decorView, R.id.tv_event_name) == "障碍挑战赛" }
        assertEquals("暂无参赛者", text(detail.window.decorView, R.id.tv_loading))
    }

    @Test
    fun posterIsDrawnSavedToPicturesAndSharedThroughTheFileProvider() {
        // Event posters take these extras. The assertions only need a drawn bitmap.
        val intent = Intent(Intent.ACTION_VIEW).setClassName("com.dalritia", PosterActivity::class.java.name)
            .putExtra("is_event", true).putExtra("rank", 1).putExtra("nickname", "漂移王")
            .putExtra("event_name", "周末竞速赛").putExtra("event_score", 980).putExtra("event_duration", 95)
        val activity = Robolectric.buildActivity(PosterActivity::class.java, intent).setup().get()
        val drawn = activity.findViewById<ImageView>(R.id.iv_poster).drawable as BitmapDrawable
        assertTrue(drawn.bitmap.width > 0)

        activity.findViewById<TextView>(R.id.btn_save).performClick()
        assertEquals("海报已保存到相册", ShadowToast.getTextOfLatestToast())
        // The content-resolver shadow records every insert, and the last one is the saved poster.
        val insert = shadowOf(activity.contentResolver).insertStatements.last()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals("image/png", insert.contentValues.getAsString(MediaStore.MediaColumns.MIME_TYPE))

        activity.findViewById<TextView>(R.id.btn_share).performClick()
        // Share wraps a send intent in a chooser. Its stream must be a content URI from the app's
        // FileProvider authority, under the poster_share path.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // getParcelableExtra(String) is deprecated on newer APIs, but it still reads these extras.
        @Suppress("DEPRECATION")
        val stream = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", stream.scheme)
        assertEquals("com.dalritia.fileprovider", stream.authority)
        assertTrue(stream.path!!.startsWith("/poster_share/"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun posterTagTitlesStayInsideTheirPills() {
        // Covers both the plain and the event poster with a long event name, which stresses the
        // title's width.
        for (event in listOf(false, true)) {
            val intent = Intent(Intent.ACTION_VIEW).setClassName("com.dalritia", PosterActivity::class.java.name)
                .putExtra("is_event", event).putExtra("event_name", "周末竞速赛·春季公开组")
            val activity = Robolectric.buildActivity(PosterActivity::class.java, intent).setup().get()
            val poster = (activity.findViewById<ImageView>(R.id.iv_poster).drawable as BitmapDrawable).bitmap
            fun columns(y: Int, match: (Int) -> Boolean) = (0 until poster.width).filter { match(poster.getPixel(it, y)) }
            // Row 155 is sampled for strongly red pixels, which give the pill's horizontal extent.
            val pill = columns(155) { Color.red(it) > 200 && Color.green(it) < 120 && Color.blue(it) < 100 }
            val title = (160..198).flatMap { y -> columns(y) { it == Color.WHITE } }
            // Every white title pixel in rows 160–198 must lie strictly inside the pill. For
            // example, a pill spanning x 40..300 allows title pixels only at 41..299.
            assertTrue(title.isNotEmpty() && title.min() > pill.min() && title.max() < pill.max())
        }
    }
}
