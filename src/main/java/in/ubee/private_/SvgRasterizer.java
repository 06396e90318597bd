/*
 * Builds a colour-coded hit map of an SVG. load gives every element that needs one a distinct fill
 * colour, parses the result into a picture, and renders it to an RGB565 bitmap scaled down to fit
 * memory. pixelAt maps a point in SVG units back to the colour drawn there, so callers can tell
 * which element covers that point.
 */
package in.ubee.private_;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.util.List;

import org.xml.sax.InputSource;

/**
 * Renders an SVG with a distinct fill color per element so that pixels identify elements.
 */
public class SvgRasterizer {

    /**
     * packColor(1) is 0x000008. pixelAt also returns this value before any bitmap has been
     * rendered.
     */
    public static final int defaultColor = packColor(1);
    private final Context context;
    private float scale;
    private Bitmap bitmap;
    private int colorIndex;

    public SvgRasterizer(Context context) {
        this.context = context;
    }

    /**
     * Spreads the bits of an RGB565 index over an RGB888 color.
     */
    private static int packColor(int index) {
        // Each RGB565 field lands in the top bits of its 8-bit channel, so the colour survives the
        // RGB_565 bitmap unchanged. Index 0x0821 (red, green and blue fields all 1) becomes
        // 0x080408.
        return (0x1f & index) << 3 |
               (0x7e0 & index) << 5 |
               (0xf800 & index) << 8;
    }

    private void assignFills(SvgElement element, String fill) {
        // Colours pass down the tree: an element needing neither the default nor a new colour
        // inherits its parent's fill. load resets colorIndex to 0, so the first new colour is
        // packColor(2) and never equals the default.
        if (element.needsDefaultColor()) {
            fill = "#" + String.format("%06X", packColor(1));
        } else if (element.needsNewColor()) {
            fill = "#" + String.format("%06X", packColor(++colorIndex + 1));
        }

        if (fill != null)
            element.setAttribute("fill", fill);

        for (SvgElement e : (List<SvgElement>) element.getChildren())
            assignFills(e, fill);
    }

    public int pixelAt(float x, float y) {
        // Scales the point by the render scale. It returns 0 outside the bitmap; otherwise it
        // strips alpha so the pixel compares with packColor values.
        int cx = (int) (scale * x), cy = (int) (scale * y);

        return bitmap == null ? defaultColor : cx >= 0 && cx < bitmap.getWidth() && cy >= 0 && cy < bitmap.getHeight() ? (bitmap.getPixel(cx, cy) & 0xFFFFFF) : 0;
    }

    public Bitmap render(Drawable drawable) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scale is the largest factor up to 1 that keeps the pixel count within 0.8 × memory class
        // × 10^6. With memory class 64, a 10000×10000 drawable gives sqrt(51.2e6 / 1e8) ≈ 0.72,
        // while a 4000×4000 one is capped at 1.
        scale = (float) Math.min(1.0,
                Math.sqrt(activityManager.getMemoryClass() * .8f * 1000000f / (drawable.getIntrinsicHeight() * drawable.getIntrinsicWidth())));

        Bitmap bitmap = Bitmap.createBitmap(
                (int) (drawable.getIntrinsicWidth() * scale),
                (int) (drawable.getIntrinsicHeight() * scale), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // The canvas scale lets the drawable draw at its intrinsic bounds into the smaller bitmap.
        canvas.scale(scale, scale);

        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public void load(SvgElement svgElement) throws IOException {
        colorIndex = 0;
        svgElement.prepare();
        assignFills(svgElement, null);
        PictureHolder picture = SvgParser.parse(new InputSource(svgElement.openStream()),
                                                new SvgParser.SvgParserHandler());
        // The previous bitmap is recycled before being replaced, freeing its pixel memory.
        if (bitmap != null)
            bitmap.recycle();
        bitmap = render(picture.getDrawable());
    }
}
