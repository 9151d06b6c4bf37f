package app.graphics

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources

object DrawableBitmapLoader {
    /**
     * Returns null when the drawable cannot be loaded, has no constant state to clone from,
     * or has no intrinsic size to draw at.
     */
    fun toBitmap(context: Context, drawableId: Int): Bitmap? {
        val drawable = AppCompatResources.getDrawable(context, drawableId) ?: return null
        if (drawable is BitmapDrawable) {
            // Bitmap drawables hand back their own bitmap without any copy or redraw.
            return drawable.getBitmap()
        }
        val state = drawable.constantState ?: return null
        // Draws a mutated copy from the constant state, so changing bounds here leaves other users
        // of the cached drawable untouched.
        val cloned = state.newDrawable().mutate()
        if (cloned.intrinsicWidth <= 0 || cloned.intrinsicHeight <= 0) return null
        val bitmap = Bitmap.createBitmap(cloned.intrinsicWidth, cloned.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        cloned.setBounds(0, 0, canvas.width, canvas.height)
        cloned.draw(canvas)
        return bitmap
    }
}
