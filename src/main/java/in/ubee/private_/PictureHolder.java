package in.ubee.private_;

import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;

/**
 * Holds a parsed picture and its bounds.
 */
public class PictureHolder {

    private final Picture picture;
    private final RectF size;

    private PictureDrawable drawable = null;
    private RectF cropBounds = null;

    PictureHolder(Picture picture, RectF size) {
        this.picture = picture;
        this.size = size;
    }

    /**
     * Returns a PictureDrawable for the picture, created on first use.
     *
     * @return PictureDrawable
     */
    public PictureDrawable getDrawable() {
        // Created once; the same instance is returned afterwards, so bounds that callers set on it
        // persist across calls.
        if (drawable == null) {
            drawable = new PictureDrawable(picture);
        }
        return drawable;
    }

    void setCropBounds(RectF objectBounds) {
        cropBounds = objectBounds;
    }
}
