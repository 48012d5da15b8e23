/*
 * Lets the user mark up one ticket attachment by drawing ink strokes or blurring regions over its
 * image, with ink colors picked from a palette. onViewCreated wires the controls and builds the
 * fade animators. It then finds the attachment by the "attachmentId" argument in a shared form
 * view model and hands it to a fragment-scoped editor view model, whose live data feed
 * loadAttachment and loadPaletteColor. The buttons bar and the palette swap places: fading the bar
 * out shows the palette, and hiding the palette fades the bar back in. On submit, the strokes,
 * blurs and a cropped capture go to the editor view model, and the form is rebuilt.
 */
package com.syvinor.shake.internal

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.Attachment
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.internal.view.BlurImageView
import com.syvinor.shake.internal.view.InkView
import com.syvinor.shake.internal.view.PaletteView
import com.syvinor.shake.internal.view.ShakeLogoView
import kotlinx.coroutines.launch

internal class TicketMarkFragment :
    BaseThemedFragment(R.layout.shake_sdk_ticket_mark_fragment) {
    companion object {
    }

    private var viewModel: ImageEditorViewModel? = null

    private var attachmentViewModel: NewTicketViewModel? = null

    private var inkView: InkView? = null

    private var blurView: BlurImageView? = null

    private var clearButton: ImageView? = null

    private var drawButton: ImageView? = null

    private var blurButton: ImageView? = null

    private var paletteButton: ImageView? = null

    private var buttonsBar: View? = null

    private var paletteView: PaletteView? = null

    private var fadeInAnimator: Animator? = null

    private var fadeOutAnimator: Animator? = null

    private val formViewModelStore = ServiceLocator.getViewModelStore()

    /**
     * The screenshot container must already be laid out with a nonzero size, because
     * Bitmap.createBitmap rejects a zero width or height.
     */
    private fun captureScreenshot(): Bitmap {
        val container = view?.findViewById<ViewGroup>(R.id.shake_sdk_screenshot_container)

        val bitmap = Bitmap.createBitmap(container?.width ?: 0, container?.height ?: 0, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)
        container?.draw(canvas)

        // Crop screenshot so it has same size as initial
        val cropRect = ViewUtils.getRectInParent(blurView, container)
        // The crop keeps only what the container drew inside the blur view's rectangle. For
        // example, a 50,120,1030,1800 rect gives a 980 by 1680 bitmap taken at offset 50,120.
        val croppedBitmap = Bitmap.createBitmap(
            bitmap,
            cropRect.left,
            cropRect.top,
            cropRect.right - cropRect.left,
            cropRect.bottom - cropRect.top
        )

        // Dispose of the original bitmap
        bitmap.recycle()

        return croppedBitmap
    }

    /**
     * No listener is attached here, because the palette's onVisibilityChanged makes the bar
     * visible just before it plays this animator.
     */
    private fun createFadeInAnimator(): Animator {
        val animator =
            AnimatorInflater.loadAnimator(
                activity,
                com.syvinor.shake.R.animator.shake_sdk_fade_in
            )
        animator.duration = 100
        animator.setTarget(buttonsBar)
        return animator
    }

    private fun createFadeOutAnimator(): Animator {
        val animator = AnimatorInflater.loadAnimator(
            activity,
            com.syvinor.shake.R.animator.shake_sdk_fade_out
        )
        animator.duration = 100

        // At the start, the bar is set visible so the fade can be seen. At the end, it is set GONE
        // so it takes no touches, the palette is shown, and the palette button that was disabled
        // on click is enabled again.
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)

                // Disable touches events when view is faded out
                buttonsBar?.visibility = View.GONE

                // Show the palette view in place of the bar
                paletteView?.show()
                paletteButton?.isEnabled = true
            }

            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                buttonsBar?.visibility = View.VISIBLE
            }
        })
        animator.setTarget(buttonsBar)
        return animator
    }

    private fun playFadeIn() {
        // Both animators stay null until initAnimators runs. A running animator is not restarted,
        // so repeated calls during a fade do nothing.
        if (fadeInAnimator != null && !fadeInAnimator!!.isRunning) {
            fadeInAnimator!!.start()
        }
    }

    private fun playFadeOut() {
        if (fadeOutAnimator != null && !fadeOutAnimator!!.isRunning) {
            fadeOutAnimator!!.start()
        }
    }

    /**
     * A missing ink or blur view yields an empty list. Drawings and blurs are passed to the editor
     * view model before the captured image is saved, and the shared form is rebuilt only after
     * both calls.
     */
    private fun submitMark() {
        val drawings = inkView?.getDrawings() ?: arrayListOf()
        val blurs = blurView?.getBlurs() ?: arrayListOf()
        val bitmap = captureScreenshot()

        viewModel?.updateDrawingsAndBlurs(drawings, blurs)
        viewModel?.saveEditedImage(bitmap)

        attachmentViewModel?.rebuildForm()
    }

    private fun initAnimators() {
        fadeInAnimator = createFadeInAnimator()
        fadeOutAnimator = createFadeOutAnimator()
    }

    /**
     * Only the draw and blur buttons are tinted; clear and palette are left alone. With drawButton
     * selected, it gets the current ink color through the default color filter mode, while
     * blurButton gets the secondary text color through SRC_IN.
     */
    private fun updateToolColors(selectedView: ImageView?) {
        // Update all tool button colors, the selected one gets the ink color, the others default color
        for (view in listOf(drawButton, blurButton)) {
            if (view == selectedView) {
                view?.setColorFilter(inkView?.color ?: 0)
            } else {
                view?.setColorFilter(
                    ColorConverter.toStateColor(themeLoader?.secondaryTextColor ?: 0),
                    PorterDuff.Mode.SRC_IN
                )
            }
        }
    }

    /**
     * The activity is registered once per fragment creation, before any view exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Register the activity
        ActivityRegistrar.register(requireActivity())
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Update logo view visibility based on orientation changes.
        updateLogoVisibility()
    }

    /**
     * The palette listener is cleared before the view goes away, so the palette cannot call back
     * into this fragment with detached views.
     */
    override fun onDestroyView() {
        paletteView?.setPaletteListener(null)
        super.onDestroyView()
    }

    private fun setupDrawingViews() {
        blurView = view?.findViewById<BlurImageView>(R.id.shake_sdk_blur_view)
        blurView?.setBorderRadius(themeLoader?.borderRadius ?: 0f)

        inkView = view?.findViewById<InkView>(R.id.shake_sdk_ink_view)
        inkView?.setMinStrokeWidth(1.5f)
        inkView?.setMaxStrokeWidth(6f)
        inkView?.setBorderRadius(themeLoader?.borderRadius ?: 0f)
        // The listener returns false, so InkView still receives the touch and draws. A touch only
        // hides the palette when it is visible.
        inkView?.setOnTouchListener { _, _ ->
            // Wrap touch listener in order to hide palette view when user touches it
            if (paletteView?.visibility == View.VISIBLE) {
                paletteView?.hide()
            }
            // Do not consume the event
            false
        }
    }

    /**
     * The logo is hidden in landscape and shown in any other orientation. This runs on view
     * creation and on every configuration change.
     */
    private fun updateLogoVisibility() {
        val logoView = view?.findViewById<ShakeLogoView>(R.id.shake_sdk_logoview)
        val visibility = if (resources.configuration.orientation ==
            Configuration.ORIENTATION_LANDSCAPE
        ) {
            View.GONE
        } else {
            View.VISIBLE
        }
        logoView?.visibility = visibility
    }

    /**
     * Submit saves the markup before navigating back, while close navigates back without touching
     * either view model.
     */
    private fun setupButtons() {
        view?.findViewById<ImageButton>(R.id.shake_sdk_submit_button)?.let {
            it.setOnSafeClickListener {
                submitMark()
                navigateBack()
            }
        }
        view?.findViewById<ImageButton>(R.id.shake_sdk_close_button)?.let {
            it.setOnSafeClickListener {
                // Do not save anything
                navigateBack()
            }
        }
    }

    private fun setupPalette() {
        val colors = activity?.resources?.getIntArray(R.array.shake_sdk_palette)
        paletteView = view?.findViewById<PaletteView>(R.id.shake_sdk_palette_view)
        // setColor runs before callOnClick. The draw button's click handler then enables drawing
        // and tints the button with the newly picked color. The palette position is then stored so
        // it can be restored through colorLiveData.
        paletteView?.setPaletteListener(object : PaletteView.PaletteListener {
            override fun onColorPicked(position: Int, value: Int) {
                inkView?.setColor(value)
                drawButton?.callOnClick() // When color is picked, enable drawing
                viewModel?.saveSelectedColor(position)
            }

            // Only the hidden state matters here. The bar is made visible again because the
            // fade-out had set it GONE.
            override fun onVisibilityChanged(visible: Boolean) {
                if (!visible) {
                    buttonsBar?.visibility = View.VISIBLE
                    playFadeIn()
                }
            }
        })
        // This is null when the fragment has no activity.
        paletteView?.setPaletteColors(colors)
    }

    private fun setupTools() {
        buttonsBar = view?.findViewById(R.id.shake_sdk_buttons_bar)

        drawButton = view?.findViewById<ImageView>(R.id.shake_sdk_tools_draw)
        drawButton?.setOnSafeClickListener {
            Logger.log("'Draw' pressed")
            inkView?.setDrawingEnabled(true)
            // Update icon colors
            updateToolColors(drawButton)
        }

        blurButton = view?.findViewById<ImageView>(R.id.shake_sdk_tools_blur)
        blurButton?.setOnSafeClickListener {
            Logger.log("'Blur' pressed")
            inkView?.setDrawingEnabled(false)
            // Update icon colors
            updateToolColors(blurButton)
        }

        clearButton = view?.findViewById<ImageView>(R.id.shake_sdk_tools_clear)
        clearButton?.setOnSafeClickListener {
            Logger.log("'Clear' pressed")
            inkView?.clear()
            blurView?.clear()
        }

        paletteButton = view?.findViewById<ImageView>(R.id.shake_sdk_tools_palette)
        // The button is re-enabled in the fade-out end callback, so clicks during the 100 ms fade
        // start nothing new.
        paletteButton?.setOnSafeClickListener {
            Logger.log("'Palette' pressed")
            // Disable palette button so we can not click it multiple times before palette is hidden
            paletteButton?.isEnabled = false
            playFadeOut()
        }
    }

    /**
     * The launch uses the view lifecycle scope, so the load stops with the view. A null attachment
     * passes a null file, blurs and drawings to the views.
     */
    private fun loadAttachment(attachment: Attachment?) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Load bitmap and display it in the blur view
            val bitmap = FileUtils.loadBitmap(attachment?.originalFile)
            blurView?.setImage(bitmap, attachment?.blurs)
            // Show drawings
            inkView?.setDrawings(attachment?.drawings)
        }
    }

    /**
     * A null position selects index 0, the first palette color.
     */
    private fun loadPaletteColor(position: Int?) {
        paletteView?.setSelectedIndex(position ?: 0)
    }

    /**
     * setupTools must run before initAnimators, because both animators target buttonsBar, which is
     * assigned there. It must also run before updateToolColors, which needs drawButton. This makes
     * drawing the initially highlighted tool.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupButtons()

        setupDrawingViews()

        setupPalette()

        setupTools()

        updateLogoVisibility()

        initAnimators()

        updateToolColors(drawButton)

        // The attachment id provided in the arguments
        val attachmentId = arguments?.getString("attachmentId")

        // The shared store lets this screen reach the same form view model as the form screen. The
        // factory and its new ShakeReport are used only if that store has no such model yet. A
        // null store leaves the provider, the form model and the attachment null.
        val provider = formViewModelStore?.let {
            ViewModelProvider(
                it,
                ComponentFactory.createFormViewModel(ShakeReport())
            )
        }

        // Get the reference to current attachment form
        attachmentViewModel = provider?.get(NewTicketViewModel::class.java)
        // If no attachment id matches, or the argument is missing, the attachment is null.
        val attachment = attachmentViewModel?.attachments?.firstOrNull { x -> x.id == attachmentId }

        // This editor view model is only valid for current view
        viewModel = ViewModelProvider(this, ComponentFactory.createAppLogger())[ImageEditorViewModel::class.java]
        viewModel?.attachmentLiveData?.observe(viewLifecycleOwner) { loadAttachment(it) }
        viewModel?.colorLiveData?.observe(viewLifecycleOwner) { loadPaletteColor(it) }

        // setAttachment runs after both observers are registered, so the posted attachment reaches
        // loadAttachment.
        viewModel?.setAttachment(attachment)
    }
}
