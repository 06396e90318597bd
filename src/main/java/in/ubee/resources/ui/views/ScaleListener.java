package in.ubee.resources.ui.views;

/**
 * Child of an InteractiveView told when the map's scale changes.
 */
public interface ScaleListener {

    /**
     * @return whether the child must be drawn again
     */
    boolean onScaleChanged(float scale);
}
