/*
 * Shows a four-page onboarding flow for the TV interface on top of the leanback onboarding
 * fragment. Titles, descriptions and images come from three parallel resource arrays indexed by
 * page number, and the page count is taken from the titles alone. The content area is a single
 * ImageView created once. On each page change it fades out, swaps to that page's image and fades
 * back in, and any transition still running is cut short first.
 */
package com.lorvirex.earthquake.usecases.onboarding

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.leanback.app.OnboardingSupportFragment
import com.lorvirex.earthquake.R.color as ColorIds
import com.lorvirex.earthquake.R.drawable as DrawableIds
import com.lorvirex.earthquake.R.string as StringIds
import java.util.ArrayList

class OnboardingTvFragment: OnboardingSupportFragment() {

    /**
     * Colors are read through requireContext, so this setup needs the fragment to be attached.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setLogoResourceId(DrawableIds.layer_shape)
        setTitleViewTextColor(ContextCompat.getColor(requireContext(), ColorIds.onboarding_title))
        setDescriptionViewTextColor(ContextCompat.getColor(requireContext(), ColorIds.onboarding_description))
        setDotBackgroundColor(ContextCompat.getColor(requireContext(), ColorIds.onboarding_accent))
        setArrowBackgroundColor(ContextCompat.getColor(requireContext(), ColorIds.onboarding_accent))
        setArrowColor(ContextCompat.getColor(requireContext(), ColorIds.onboarding_arrow))
    }

    /**
     * The subtitle and image arrays must be at least this long, or getPageDescription and
     * onPageChanged throw an index error.
     */
    override fun getPageCount(): Int {
        return titleResIds.size
    }

    override fun getPageDescription(index: Int): CharSequence {
        return requireContext().resources.getString(subtitleResIds[index])
    }

    override fun getPageTitle(index: Int): CharSequence {
        return requireContext().resources.getString(titleResIds[index])
    }

    /**
     * Returning null here and from onCreateForegroundView leaves no extra layers, so only the
     * content image is shown with the text.
     */
    override fun onCreateBackgroundView(inflater: LayoutInflater, container: ViewGroup): View? {
        return null
    }

    /**
     * Starts on the first image to match page 0, and the view is kept in imageView so later page
     * changes can animate it. The padding values are in pixels.
     */
    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup): View? {
        val view = ImageView(context)
        view.scaleType = ImageView.ScaleType.CENTER_INSIDE
        view.setImageResource(imageResIds.first())
        view.setPadding(0, 32, 0, 32)
        imageView = view
        return view
    }

    override fun onCreateForegroundView(inflater: LayoutInflater, container: ViewGroup): View? {
        return null
    }

    /**
     * Ending the previous set runs its fade-out listener at once if it was still fading out, so
     * alpha is back at 1 before the new fade-out starts. For example, moving from page 1 to 3
     * fades out for 500 ms, switches to imageResIds[3], then fades in for 500 ms, one second in
     * all.
     */
    override fun onPageChanged(newPage: Int, previousPage: Int) {
        currentAnimator?.end()
        // There is nothing to animate before the content view exists.
        if(imageView == null) return
        val animators = ArrayList<Animator>()
        animators.add(fadeOut(imageView!!).apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The image is swapped only once the view is fully transparent, so the change
                    // is hidden.
                    imageView!!.setImageResource(imageResIds[newPage])
                }
            })
        })
        animators.add(fadeIn(imageView!!))
        val animator = AnimatorSet()
        animator.playSequentially(animators)
        animator.start()
        currentAnimator = animator
    }

    private fun fadeIn(view: View): Animator {
        return ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f).setDuration(500)
    }

    private fun fadeOut(view: View): Animator {
        return ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f).setDuration(500)
    }

    /**
     * Kept so that a new page change can end the transition still in flight.
     */
    private var currentAnimator: Animator? = null

    /**
     * Index i in each array describes page i, so the three arrays must stay the same length.
     */
    companion object {
        private val titleResIds = arrayOf(
            StringIds.onboarding_title_1,
            StringIds.onboarding_title_2,
            StringIds.onboarding_title_3,
            StringIds.onboarding_title_4)
        private val subtitleResIds = arrayOf(
            StringIds.onboarding_subtitle_1,
            StringIds.onboarding_subtitle_2,
            StringIds.onboarding_subtitle_3,
            StringIds.onboarding_subtitle_4)
        private val imageResIds = arrayOf(
            DrawableIds.onboarding_image_1,
            DrawableIds.onboarding_image_2,
            DrawableIds.onboarding_image_3,
            DrawableIds.onboarding_image_4)
    }

    /**
     * Set in onCreateContentView and null until then.
     */
    private var imageView: ImageView? = null

}
