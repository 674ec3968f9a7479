package com.drarato.compass.ui.home.tutorials

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brightcove.player.model.Video
import com.drarato.compass.binding.VideoListItemBinding

/**
 * Lists the playlist's videos with the video_list_item binding. A tapped video goes to the
 * context, the screen that implements [VideoSelectListener].
 */
class VideoAdapter(private var context: Context?) : RecyclerView.Adapter<VideoAdapter.VideoViewHolder>() {

    private var videos: List<Video> = emptyList()

    fun setVideos(videos: List<Video>) {
        this.videos = videos
        notifyDataSetChanged()
    }

    fun release() {
        videos = emptyList()
        context = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        return VideoViewHolder(VideoListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        val video = videos[position]
        holder.binding.setVideo(video)
        holder.binding.executePendingBindings()
        holder.binding.root.setOnClickListener { (context as? VideoSelectListener)?.onVideoSelected(video) }
    }

    override fun getItemCount(): Int = videos.size

    class VideoViewHolder(val binding: VideoListItemBinding) : RecyclerView.ViewHolder(binding.root)
}
