package com.drarato.compass.ui.orders.adapters

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import base.recycler.list.ListAdapterBase
import base.recycler.swipe.SwipeableViewHolder

abstract class SwipeAnimationAdapter<T, K : SwipeableViewHolder<T>> : ListAdapterBase<T, K>() {


    private var pendingFirstAnimation: Boolean = false
    private var shouldAnimateFirstItemTwice = false
    private var sequenceRunning = false
    /**
     * Used as the translationX distance, not as a time: rows move to -300 and then to +300.
     */
    private val swipeAnimationDuration = 300f
    /**
     * Defaults to 0, the first row.
     */
    private var animatedPosition = 0

    open fun getSwipeAnimationDuration(): Float {
        return swipeAnimationDuration
    }

    open fun createResetAnimator(holder: K): Animator {
        return ObjectAnimator.ofFloat(holder.getForegroundView(), "translationX", 0f).apply {
            duration = 600
            addListener(ResetAnimationListener(holder, this@SwipeAnimationAdapter))
        }
    }

    open fun playSwipeSequence(
        swipeOutAnimator: ObjectAnimator?,
        holder: K,
        swipeInAnimator: ObjectAnimator?
    ) {
        val animatorSet = AnimatorSet().apply {
            // The order is out, back to 0, in, back to 0, at 600 ms each, and the swipes wait 100
            // ms first. That makes about 2600 ms in total.
            playSequentially(swipeOutAnimator, createResetAnimator(holder), swipeInAnimator, createResetAnimator(holder))
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    sequenceRunning = false
                    if (shouldAnimateFirstItemTwice) {
                        animateFirstItem()
                        shouldAnimateFirstItemTwice = false
                    }
                }
            })
        }
        sequenceRunning = true
        animatorSet.start()
    }

    fun animateFirstItemTwice() {
        // notifyDataSetChanged rebinds the rows so onBindViewHolder can start the sequence.
        pendingFirstAnimation = true
        shouldAnimateFirstItemTwice = true
        notifyDataSetChanged()
    }

    fun animateFirstItem() {
        pendingFirstAnimation = true
        notifyDataSetChanged()
    }

    fun setAnimatedPosition(position: Int) {
        animatedPosition = position
    }

    override fun onBindViewHolder(holder: K, position: Int) {
        super.onBindViewHolder(holder, position)

        // Runs for one row only, and once per request, because the pending flag is cleared right
        // after.
        if (position == animatedPosition && pendingFirstAnimation) {
            val swipeInAnimator = ObjectAnimator.ofFloat(holder.getForegroundView(), "translationX", getSwipeAnimationDuration()).apply {
                duration = 600
                startDelay = 100
                addListener(SwipeInStartListener(holder))
            }

            val swipeOutAnimator = ObjectAnimator.ofFloat(holder.getForegroundView(), "translationX", -getSwipeAnimationDuration()).apply {
                duration = 600
                startDelay = 100
                addListener(SwipeOutStartListener(holder))
            }

            playSwipeSequence(swipeOutAnimator, holder, swipeInAnimator)
            pendingFirstAnimation = false
        }
    }

    // Hides both background views once the item is back in place and repeats the animation once if requested
    private class ResetAnimationListener(
        private val holder: SwipeableViewHolder<*>,
        private val adapter: SwipeAnimationAdapter<*, *>
    ) : AnimatorListenerAdapter() {

        override fun onAnimationEnd(animation: Animator?) {
            super.onAnimationEnd(animation)
            holder.getBackgroundView(8)?.visibility = View.INVISIBLE
            holder.getBackgroundView(4)?.visibility = View.INVISIBLE

            // Inside a full sequence the repeat is requested when the whole sequence ends. Outside
            // one, this requests one more sequence, and clearing the flag stops any further repeats.
            if (adapter.shouldAnimateFirstItemTwice && !adapter.sequenceRunning) {
                adapter.animateFirstItem()
                adapter.shouldAnimateFirstItemTwice = false
            }
        }
    }

    private class SwipeOutStartListener(
        private val holder: SwipeableViewHolder<*>
    ) : AnimatorListenerAdapter() {

        override fun onAnimationStart(animation: Animator?) {
            super.onAnimationStart(animation)
            holder.getBackgroundView(8)?.visibility = View.INVISIBLE
            holder.getBackgroundView(4)?.visibility = View.VISIBLE
        }
    }

    private class SwipeInStartListener(
        private val holder: SwipeableViewHolder<*>
    ) : AnimatorListenerAdapter() {

        override fun onAnimationStart(animation: Animator?) {
            super.onAnimationStart(animation)
            holder.getBackgroundView(4)?.visibility = View.INVISIBLE
            holder.getBackgroundView(8)?.visibility = View.VISIBLE
        }

    }

    companion object

}
