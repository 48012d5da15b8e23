/*
 * Renders a TimelineItem as a ticket row with a title, a fixed pending-upload subtitle, a time
 * label and a screenshot thumbnail. Labels and the placeholder are resolved once per holder, and
 * component must be set before bind. bind loads the bitmap from the path held in
 * component.subtitle and hands it to Coil, whose listener switches the scale type between the
 * centered placeholder and the cropped image.
 */
package com.syvinor.shake.internal

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.syvinor.shake.R

internal class TicketViewHolder(itemView: View) : ComponentViewHolder(itemView) {

    lateinit var component: TimelineItem

    private val titleView = itemView.findViewById<TextView>(R.id.shake_sdk_ticket_title)
    private val subtitleView = itemView.findViewById<TextView>(R.id.shake_sdk_ticket_subtitle)
    private val timeView = itemView.findViewById<TextView>(R.id.shake_sdk_ticket_time)
    private val screenshotView = itemView.findViewById<ImageView>(R.id.shake_sdk_ticket_screenshot)

    private val nowLabel: String = itemView.context.getString(R.string.shake_sdk_interval_now)
    private val pendingUploadLabel: String = itemView.context.getString(R.string.shake_sdk_home_pending_upload)
    private val noDescriptionLabel: String = itemView.context.getString(R.string.shake_sdk_home_no_description)

    /**
     * Used for the placeholder, fallback and error slots of every request; getDrawable returns
     * null if the resource cannot be resolved.
     */
    private var placeholder = ContextCompat.getDrawable(itemView.context, R.drawable.shake_sdk_ic_placeholder_empty_screenshot)

    init {
        screenshotView.background = createScreenshotBackground()
        // Clips the image to the outline of the rounded background, so the screenshot gets the
        // themed corners.
        screenshotView.clipToOutline = true
        // Without a theme loader the color passed to ColorUtils.withAlpha is 0.
        placeholder?.setTint(ColorUtils.withAlpha(themeLoader?.secondaryTextColor ?: 0))
    }

    override fun bind() {
        // An empty title shows the no-description label instead.
        titleView.text = component.title.ifEmpty { noDescriptionLabel }
        subtitleView.text = pendingUploadLabel
        // Only the exact string "Now" becomes the localized label; any other time text is shown as
        // given.
        timeView.text = if (component.time == "Now") nowLabel else component.time

        // Load the screenshot bitmap
        val bitmap = FileUtils.loadBitmap(component.subtitle)

        // Create a request to load the bitmap
        val request = ImageRequest.Builder(screenshotView.context)
            .data(bitmap)
            .target(screenshotView)
            .placeholder(placeholder)
            .fallback(placeholder)
            .error(placeholder)
            .listener(object : ImageRequest.Listener {
                // While loading, the placeholder is centered rather than scaled.
                override fun onStart(request: ImageRequest) {
                    screenshotView.scaleType = ImageView.ScaleType.CENTER
                }

                override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                    // A loaded screenshot fills the view by cropping.
                    screenshotView.scaleType = ImageView.ScaleType.CENTER_CROP
                }

                override fun onError(
                    request: ImageRequest,
                    result: ErrorResult
                ) {
                    // On failure the error placeholder is centered again, like at the start.
                    screenshotView.scaleType = ImageView.ScaleType.CENTER
                }

                override fun onCancel(request: ImageRequest) {}
            })
            .build()

        // Enqueue the request
        val imageLoader = Coil.imageLoader(screenshotView.context)
        // The request runs asynchronously, so bind returns before the image is set.
        imageLoader.enqueue(request)
    }

    private fun createScreenshotBackground(): Drawable {
        return GradientDrawable().apply {
            // Without a theme loader the radius is 0, giving square corners.
            cornerRadius = themeLoader?.borderRadius ?: 0f
        }
    }
}
