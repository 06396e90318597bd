/*
 * Immutable pair of integer width and height; toString joins them with an x, so width 1080 and
 * height 1920 give 1080x1920.
 */
package in.ubee.private_;

/**
 * A width and a height, in dp or px as the provider that made it says.
 */
public final class ScreenSize {

    private final int width;
    private final int height;

    public ScreenSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
