/*
 * Shows one page per SlideshowImage in a RecyclerView, loading each picture from a file under the
 * owning issue's directory and the given subdirectory. Each holder decodes its file into a bitmap,
 * stores its image view on the model, and sends taps to the shared clickListener set through
 * setOnToggleControlsListener. onCreateViewHolder adds a touch listener that asks the parent to
 * stop intercepting during multi-touch or while the image can scroll both ways, so the image view
 * keeps gestures inside a zoomed picture.
 */
package slideshow

import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.SlideshowImageBinding
import app.util.IssueFiles
import at.apa.pdfwlclient.data.model.SlideshowImage
import java.io.File
import timber.log.Timber

class SlideshowAdapter(private val fileUtil: IssueFiles, private val slideShowImages: List<SlideshowImage>, private val owningIssueId: String, private val directory: String) : RecyclerView.Adapter<SlideshowAdapter.ImageViewHolder>() {
    /**
     * Read when a tap happens, so a listener set after binding still applies; while null, taps do
     * nothing.
     */
    var clickListener: (() -> Unit)? = null

    fun setOnToggleControlsListener(listener: () -> Unit) {
        clickListener = listener
    }

    inner class ImageViewHolder(private val binding: SlideshowImageBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(slideshowImage: SlideshowImage) {
            // The path is issues dir, then directory, then pictureUrl; for example, directory
            // "gallery" and pictureUrl "a.jpg" give <issuesDir>/gallery/a.jpg.
            val slideshowImageFile = File(fileUtil.getIssuesDir(owningIssueId).toString() + File.separator + directory + File.separator + slideshowImage.pictureUrl)
            Timber.d("Slideshow bindViews -> slideshowImageFile: ${slideshowImageFile.absolutePath}")
            // A missing file clears the holder's picture and keeps its click listener.
            if (slideshowImageFile.exists()) {
                val image = binding.slideshowImage
                // Each bind overwrites the model's reference with this holder's view.
                slideshowImage.touchImageView = image
                // Decoding runs at bind time; decodeFile returns null for an unreadable image,
                // which leaves the view empty.
                image.setImageBitmap(BitmapFactory.decodeFile(slideshowImageFile.absolutePath))
                image.setOnClickListener { clickListener?.invoke() }
            } else {
                binding.slideshowImage.setImageDrawable(null)
            }
        }
    }

    override fun getItemCount(): Int = slideShowImages.size

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        holder.bind(slideShowImages[position])
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val binding = SlideshowImageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        val viewHolder = ImageViewHolder(binding)
        // While zooming or panning inside the image, keep the parent from intercepting the gesture
        binding.slideshowImage.setOnTouchListener { view, motionEvent ->
            when {
                // && binds tighter than ||, so this means two or more pointers, or room to scroll
                // both left and right.
                motionEvent.pointerCount >= 2 || view.canScrollHorizontally(1) && binding.slideshowImage.canScrollHorizontally(-1) -> {
                    when (motionEvent.action) {
                        MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                            parent.requestDisallowInterceptTouchEvent(true)
                            // Returning false lets the image view itself handle the event, for
                            // example for zooming.
                            false
                        }
                        MotionEvent.ACTION_UP -> {
                            // On release, the parent may intercept again; other actions return
                            // false and leave the request as it was.
                            parent.requestDisallowInterceptTouchEvent(false)
                            false
                        }
                        else -> false
                    }
                }
                else -> false
            }
        }
        return viewHolder
    }
}
