/*
 * Walks the publishing flow through MainActivity, PublishVideoActivity, the picker or the
 * recorder, UpLoadVideoActivity and UploadVideoService, and checks the videos the backend holds
 * afterwards. Robolectric only records the activities and services the app starts. startedBy and
 * uploadService take those intents from the shadow queues, and next or buildService then builds
 * the component from that very intent. videoOnDevice must run before any screen that reads the
 * device's videos, since it fills the shared DeviceMedia list and registers the provider under the
 * media store authority. The error tests check that a rejected or failed upload leaves
 * Videos.state unchanged.
 */
package com.zenlato.app.module.media.ui.fragment

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import backend.Videos
import com.prinoza.hhw.android.R
import com.zenlato.app.AppTest
import com.zenlato.app.base.entity.HomeVideoData
import com.zenlato.app.lastToast
import com.zenlato.app.module.media.UploadVideoService
import com.zenlato.app.module.media.ui.activity.PublishVideoActivity
import com.zenlato.app.module.media.ui.activity.TCVideoRecordActivity
import com.zenlato.app.module.media.ui.activity.editor.TCVideoPickerActivity
import com.zenlato.app.module.media.ui.adapter.VideoPlayAdapter
import com.zenlato.app.module.mine.MineFragment
import com.zenlato.app.module.mine.MyVideoFragment
import com.zenlato.app.module.mine.ui.adapter.VideoAdapter
import com.zenlato.app.ui.MainActivity
import com.zenlato.app.ui.MainLeftFragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever

/** Publishing a short video: pick one from the device or record one, describe it, upload it. */
class UpLoadVideoActivityTest : AppTest() {

    /** The device's media store, as the picker queries it: the videos the test has put on the device. */
    class DeviceMedia : ContentProvider() {
        override fun onCreate() = true
        /**
         * Answers every query with one row per listed video, putting the file path in the DATA
         * column and its length in milliseconds in every other requested column; for example, the
         * columns DATA and DURATION with the entry for trip.mp4 and 15000 give the row path,
         * 15000.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(projection).apply { videos.forEach { (path, ms) -> addRow(projection!!.map { if (it == MediaStore.Video.Media.DATA) path else ms }) } }
        /**
         * The provider only answers queries; inserts return null and deletes and updates change
         * nothing and report 0 rows.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

        companion object {
            /**
             * Lives in the companion, so it is shared by all instances the system creates and kept
             * across tests until videoOnDevice clears it.
             */
            val videos = mutableListOf<Pair<String, Long>>()
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /** A 15 s video of 300 KB on the device, with a first frame. */
    private fun videoOnDevice(): String {
        // Writes 300 × 1024 bytes, each the low byte of its index, under the app's external files
        // directory.
        val file = File(app.getExternalFilesDir(null), "DCIM/trip.mp4").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(300 * 1024) { it.toByte() }) }
        // A frame at time 0 gives the retriever a first frame to make a cover from.
        ShadowMediaMetadataRetriever.addFrame(file.path, 0L, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888))
        DeviceMedia.videos.clear()
        DeviceMedia.videos += file.path to 15_000L
        // Registered after the list is filled, so the first query already sees the video.
        Robolectric.setupContentProvider(DeviceMedia::class.java, MediaStore.AUTHORITY)
        return file.path
    }

    /** The next screen [from] opens (permission requests aside), once it has been started. */
    private fun startedBy(from: android.app.Activity): Intent {
        var intent: Intent? = null
        waitFor {
            // Each nextStartedActivity call removes one intent, so this drains the queue, skips
            // intents without a component and keeps the first one that has a component; the wait
            // repeats until the screen has started one.
            intent = generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component != null }
            intent != null
        }
        return intent!!
    }

    private fun <T : android.app.Activity> next(from: android.app.Activity, type: Class<T>): T = next(startedBy(from), type)

    /**
     * Checks that the intent names the expected class, then builds the activity from that intent
     * so its extras arrive.
     */
    private fun <T : android.app.Activity> next(intent: Intent, type: Class<T>): T {
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Describes the video, taps 发布, and runs the upload service the screen starts, as the system would. */
    private fun publish(upload: UpLoadVideoActivity, description: String) {
        upload.findViewById<EditText>(R.id.etVideoDesc).setText(description)
        upload.findViewById<View>(R.id.btnPublishVideo).performClick()
        lateinit var service: Intent
        // The service intent is saved inside the wait, because reading the queue consumes it.
        waitFor { uploadService()?.also { service = it } != null }
        // The started service does not run by itself, so it is created and given one start command
        // with flags 0 and start id 1.
        Robolectric.buildService(UploadVideoService::class.java, service).create().startCommand(0, 1)
        // A successful upload closes the upload screen.
        waitFor { upload.isFinishing }
        assertEquals("上传成功", lastToast())
    }

    /** The upload service the app has started, if any. */
    private fun uploadService(): Intent? = generateSequence { shadowOf(app).nextStartedService }
        .firstOrNull { it.component!!.className == UploadVideoService::class.java.name }

    private fun MainActivity.feedIds() = (findViewById<ViewPager2>(R.id.homeVideoPager).adapter as VideoPlayAdapter).data
        .map { (it.requireArguments().getSerializable("video") as HomeVideoData).vodId }

    @Test
    fun aPickedVideoIsPublishedAndShowsInTheFeedAndInMyVideos() {
        loginAs(1002)
        val path = videoOnDevice()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        // The seeded feed has four videos before anything is published.
        waitFor { main.feedIds().size == 4 }

        // the centre button → 拍摄 → 上传视频
        main.findViewById<ViewGroup>(R.id.mainTabLayout).getChildAt(2).performClick()
        // The centre tab opens a popup window, and its capture entry leads to
        // PublishVideoActivity.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.mCaptureLayout).performClick()
        val publish = next(main, PublishVideoActivity::class.java)
        publish.findViewById<View>(R.id.btnUploadVideo).performClick()
        val picker = next(publish, TCVideoPickerActivity::class.java)
        val list = picker.findViewById<RecyclerView>(R.id.mVideoListView)
        // The picker lists the one video from DeviceMedia.
        waitFor { (list.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.size == 1 }
        // Measuring and laying out the list creates the row holders, which otherwise would not
        // exist to be clicked.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val uploadIntent = startedBy(picker)
        assertEquals(path, uploadIntent.getStringExtra("upload_video_path"))
        // The picker writes a cover from the frame at time 0 before opening the upload screen, so
        // that file is not empty.
        assertTrue(File(uploadIntent.getStringExtra("upload_video_cover_path")!!).length() > 0)
        val upload = next(uploadIntent, UpLoadVideoActivity::class.java)

        publish(upload, "周末去海边")
        // Exactly one backend video carries the description as its title, and it belongs to the
        // logged-in user with a file URL built from the picked path.
        val video = synchronized(Videos.state) { Videos.state.videos.values.single { it.title == "周末去海边" } }
        assertEquals(1002L, video.userId)
        assertEquals("file://$path", video.url)
        // the upload event refreshes the feed, and the video is among my videos
        waitFor { main.feedIds().firstOrNull() == video.vodId }
        Thread.sleep(310)
        // Opens the mine tab to show the user's own videos.
        main.findViewById<ViewGroup>(R.id.mainTabLayout).getChildAt(MainLeftFragment.SHOW_INDEX_MINE).performClick()
        waitFor {
            // MyVideoFragment sits two levels down, in the child fragments of MineFragment, itself
            // a child of one of the activity's fragments; a fragment whose view does not exist yet
            // is skipped.
            main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<MineFragment>()
                .flatMap { it.childFragmentManager.fragments }.filterIsInstance<MyVideoFragment>()
                .mapNotNull { it.view?.findViewById<RecyclerView>(R.id.recyclerview)?.adapter as? VideoAdapter }
                .any { adapter -> adapter.data.firstOrNull()?.vodId == video.vodId }
        }
    }

    @Test
    fun aRecordedVideoGoesToTheUploadScreen() {
        loginAs(1002)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        // A plain activity starts PublishVideoActivity, so the started intent can be taken from
        // its shadow.
        val from = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        from.startActivity(Intent(from, PublishVideoActivity::class.java))
        val publish = next(from, PublishVideoActivity::class.java)
        publish.findViewById<View>(R.id.btnShootVideo).performClick()
        val record = next(publish, TCVideoRecordActivity::class.java)
        val button = record.findViewById<android.widget.TextView>(R.id.btnRecord)
        button.performClick()
        // While recording, the button reads a different label.
        assertEquals("停止", button.text.toString())
        // The wait holds until the recording time shows one second, so a non-empty recording
        // exists before it is stopped.
        waitFor(2_000) { record.findViewById<android.widget.TextView>(R.id.tvRecordTime).text.toString() == "1s" }
        Thread.sleep(310)
        // Stopping the recording opens the upload screen directly.
        button.performClick()
        val upload = next(record, UpLoadVideoActivity::class.java)
        val video = File(upload.videoPath)
        assertTrue(video.isFile)
        // The recorder saves the cover in the same directory as the video.
        assertEquals(File(upload.coverPath).parent, video.parent)

        publish(upload, "录一段")
        // Exactly one video with that title by user 1002, so one publish makes one backend video.
        assertEquals(1, synchronized(Videos.state) { Videos.state.videos.values.count { it.title == "录一段" && it.userId == 1002L } })
    }

    @Test
    fun aFailedUploadSaysSoAndPublishesNothing() {
        loginAs(1002)
        val cover = File(app.cacheDir, "cover.jpg").apply { writeBytes(ByteArray(10)) }
        // The video path names a file in the cache directory that is never written, while the
        // cover file has 10 bytes.
        val upload = Robolectric.buildActivity(UpLoadVideoActivity::class.java, Intent(app, UpLoadVideoActivity::class.java)
            .putExtra("upload_video_path", File(app.cacheDir, "gone.mp4").path).putExtra("upload_video_cover_path", cover.path)).setup().get()
        upload.findViewById<EditText>(R.id.etVideoDesc).setText("海边")
        upload.findViewById<View>(R.id.btnPublishVideo).performClick()
        lateinit var service: Intent
        waitFor { uploadService()?.also { service = it } != null }
        Robolectric.buildService(UploadVideoService::class.java, service).create().startCommand(0, 1)
        // The failure shows its toast without closing the screen, and no video is published.
        waitFor { lastToast() == "视频上传失败" }
        assertFalse(upload.isFinishing)
        assertTrue(synchronized(Videos.state) { Videos.state.videos.values.none { it.title == "海边" } })
    }

    @Test
    fun anEmptyDescriptionUploadsNothing() {
        loginAs(1002)
        val cover = File(app.cacheDir, "cover.jpg").apply { writeBytes(ByteArray(10)) }
        val upload = Robolectric.buildActivity(UpLoadVideoActivity::class.java, Intent(app, UpLoadVideoActivity::class.java)
            .putExtra("upload_video_path", videoOnDevice()).putExtra("upload_video_cover_path", cover.path)).setup().get()
        // The description is spaces only.
        upload.findViewById<EditText>(R.id.etVideoDesc).setText("   ")
        upload.findViewById<View>(R.id.btnPublishVideo).performClick()
        waitFor { true }
        assertEquals("请填写视频描述", lastToast())
        // The description is rejected before anything is started: no upload service and no
        // signature requested from the backend.
        assertNull(uploadService())
        assertTrue(synchronized(Videos.state) { Videos.state.signatures.isEmpty() })
    }

    @Test
    fun withoutACoverOneIsChosenFromTheVideosFrames() {
        loginAs(1002)
        val path = videoOnDevice()
        // a 16×16 picture, 15 s long, with a frame in the middle
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "15000")
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "16")
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "16")
        ShadowMediaMetadataRetriever.addFrame(path, 7_500_000L, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888))
        // No cover extra is passed, so publishing first asks for a cover.
        val upload = Robolectric.buildActivity(UpLoadVideoActivity::class.java, Intent(app, UpLoadVideoActivity::class.java)
            .putExtra("upload_video_path", path)).setup().get()
        upload.findViewById<EditText>(R.id.etVideoDesc).setText("海边")
        upload.findViewById<View>(R.id.btnPublishVideo).performClick()
        waitFor { true }
        assertEquals("请设置视频封面", lastToast())

        upload.findViewById<View>(R.id.tvSelectVideoCover).performClick()
        val pick = startedBy(upload)
        val cover = next(pick, SelectVideoCoverActivity::class.java)
        // The cover screen writes video_cover.png in the app's files directory from the video's
        // frames.
        waitFor { File(app.filesDir, "video_cover.png").length() > 0 }
        cover.findViewById<View>(R.id.btnConfirm).performClick()
        assertTrue(cover.isFinishing)
        // The cover screen's result code is delivered back to the upload screen for the intent
        // that started it, with no data, after which the upload screen uses the saved file as its
        // cover.
        shadowOf(upload).receiveResult(pick, shadowOf(cover).resultCode, null)
        assertEquals(File(app.filesDir, "video_cover.png").path, upload.coverPath)
    }
}
