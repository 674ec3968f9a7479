/*
 * Hosts the video tutorial list: onCreate binds the layout to a VideoTutorialsViewModel, attaches
 * a VideoAdapter and observes the view model's videos and errors, and each onResume asks the view
 * model to refresh. Video lists arriving through LiveData go straight to the adapter, while an
 * error shows a banner and sets the empty state. Picking a video adds a VideoTutorialFragment on
 * top of the list and on the back stack. onDestroy clears the view model through the binding and
 * releases the adapter.
 */
package com.drarato.compass.ui.home.tutorials

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.brightcove.player.model.Video
import com.drarato.compass.R
import com.drarato.compass.application.performance.PageLoadTracker
import com.drarato.compass.binding.HomeTutorialsBinding
import com.drarato.compass.ui.BaseToolbarActivity
import com.drarato.compass.ui.custom.peekbar.NotificationBanner
import com.drarato.compass.util.AnalyticsTracker
import com.drarato.compass.util.SchedulerTransformers
import com.drarato.compass.util.WeakNetworkChecker
import java.lang.ref.WeakReference

/**
 * Lists the video tutorials; a selected video is played in [VideoTutorialFragment], which is added over the list.
 *
 * ### Brightcove videos
 * The videos are hosted by Brightcove. [VideoTutorialsViewModel] loads the playlist with the account id and policy
 * key from the application settings; the [com.brightcove.player.edge.PlaylistListener] callback then hands the
 * videos to the adapter.
 */
class VideoTutorialsActivity : BaseToolbarActivity(), VideoSelectListener {

    /**
     * Nullable so releaseResources can drop it; the videos observer uses a safe call, so lists
     * delivered after release are ignored.
     */
    private var videoAdapter: VideoAdapter? = null

    /**
     * Assigned first in onCreate; setupRecyclerView, observeViewModel and releaseResources all
     * read it.
     */
    private lateinit var binding: HomeTutorialsBinding

    /**
     * Created on first access through the factory, which gets this activity as context, a
     * PageLoadTracker, fresh scheduler transformers and a weak-reference network checker.
     */
    private val viewModel: VideoTutorialsViewModel by lazy {
        ViewModelProvider(this,
                VideoTutorialsViewModelFactory(this, PageLoadTracker("manage medications erx"), SchedulerTransformers(),
                        WeakNetworkChecker(WeakReference(this)))).get(
                VideoTutorialsViewModel::class.java)
    }
    override fun isUnauthorizedHandlingEnabled(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_tutorials)
        // Must be set before observeViewModel, which returns without observing when the binding
        // has no lifecycle owner.
        binding.lifecycleOwner = this

        // observeViewModel reaches the view model through binding.tutorials, so this assignment
        // has to come before it.
        binding.tutorials = viewModel
        // The adapter is created before observers are registered, so delivered video lists have
        // somewhere to go.
        setupRecyclerView()
        observeViewModel()

        initToolbar()
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy, releasing the view model's catalog and the adapter.
        releaseResources()
    }

    /**
     * The adapter and observers are set up once in onCreate. refresh reloads the settings and the
     * playlist, so returning from a played video fetches the list again.
     */
    override fun onResume() {
        super.onResume()
        viewModel.refresh()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Only logs the close event; super.onOptionsItemSelected still handles the
                // navigation.
                AnalyticsTracker.instance.logEvent("header", "video_tutorials", "button", "close")
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Play videos in fragment added over list of videos
     */
    override fun onVideoSelected(video: Video) {
        // The fragment is added rather than replacing anything, so the list stays underneath, and
        // the back stack entry lets Back remove it.
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = VideoTutorialFragment.newInstance(video)
        transaction.addToBackStack(VideoTutorialFragment.CANONICAL_NAME)
                .add(R.id.video_box_layout, fragment, VideoTutorialFragment.CANONICAL_NAME)
                .commit()
        AnalyticsTracker.instance.logEvent("video_tutorials", "video_tutorials", "select", "video")
    }

    private fun observeViewModel() {
        // Without a lifecycle owner no observers are registered.
        val owner = binding.lifecycleOwner ?: return
        binding.tutorials?.videos?.observe(owner, Observer { videoAdapter?.setVideos(it) })
        binding.tutorials?.errorLiveData?.observe(owner, Observer {
            showErrorBanner(it)
            // An error also sets the empty state, besides showing the banner.
            binding.tutorials?.emptyState?.value = true
        })
    }

    private fun showErrorBanner(message: String) {
        // Availability is checked when the error arrives: with a network the server error strings
        // are used, without one the no-internet strings.
        val networkChecker = WeakNetworkChecker(WeakReference(this@VideoTutorialsActivity))
        val isAvailable = networkChecker.isNetworkAvailable()
        // The activity itself is passed as the banner's listener.
        val notification = NotificationBanner.Builder()
                .setTitle(if (isAvailable) getString(R.string.server_error_title) else getString(R.string.no_internet_connection_title))
                .setMessage(if (isAvailable) getString(R.string.server_error_message) else getString(R.string.no_internet_connection_message))
                .setDuration(-2)
                .setType(if (isAvailable) 2 else 0)
                .setDismissable(true)
                .setBackgroundColorRes(R.color.coral_pink)
                .setListener(this@VideoTutorialsActivity)
        showPeekBar(notification)
    }

    private fun setupRecyclerView() {
        val mLayoutManager = LinearLayoutManager(this)
        binding.tutorialsList.layoutManager = mLayoutManager
        videoAdapter = VideoAdapter(this)
        binding.tutorialsList.adapter = videoAdapter
    }


    private fun initToolbar() {
        ViewCompat.setElevation(toolbar, resources.getDimension(R.dimen.default_elevation))
        setHomeAsUpEnabled(true)
        setToolbarTitle(getString(R.string.dashboard_video_tutorials))
        toolbar.navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_close)
    }

    private fun releaseResources() {
        // Calls the view model's onCleared directly, which drops its catalog and disables its
        // event emitter.
        binding.tutorials?.onCleared()
        videoAdapter?.release()
        // Nulled so later video updates reach no adapter.
        videoAdapter = null
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            // Starts the screen with a plain intent carrying no extras.
            val starter = Intent(activity, VideoTutorialsActivity::class.java)
            activity.startActivity(starter)
        }
    }
}
