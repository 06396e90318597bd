/*
 * Keeps one pan-and-zoom transform (scale plus the screen position of the map origin) and applies
 * it to children through their view properties. Touches go first to a ScaleGestureDetector and,
 * while no pinch runs, to a GestureDetector; both end in setTransform, which clamps the origin to
 * the center view's area before placeChildren moves every MapGeometry child. centralize computes a
 * target transform and applies it at once or through a ValueAnimator, which any gesture cancels. A
 * centralize made before the first layout is parked and replayed from onLayout.
 */
package in.ubee.resources.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import in.ubee.private_.MapGeometry;
import in.ubee.private_.MapInteraction;

/**
 * A layout that shows a map its children stand on, which the user pans with a finger and zooms
 * with two. Children that implement MapGeometry are placed on the map (scaled with it when they
 * are MapInteraction zoomable); the others keep their FrameLayout place. Taps, long presses and
 * scrolls are handed to the overridable methods in map coordinates.
 */
public class InteractiveView extends FrameLayout {

    /**
     * Limits are factors of fitScale, not absolute: with a fit of 0.25 the scale stays between
     * 0.125 and 2.
     */
    private static final float MIN_ZOOM = 0.5f;
    private static final float MAX_ZOOM = 8f;
    /**
     * Milliseconds.
     */
    private static final long ANIMATION_DURATION = 300;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    /** The view whose area bounds panning and zooming: the map. */
    private View centerView;

    /** A view to centralize once this view has a size. */
    private View pendingCenter;
    private boolean pendingAnimate;

    /**
     * Screen pixels per map unit; a map point p appears at translate + p * scale.
     */
    private float scale = 1;
    private float translateX;
    private float translateY;
    /**
     * The running centralize animation, or null; cancelled before any other change to the
     * transform.
     */
    private ValueAnimator animator;

    public InteractiveView(Context context) {
        super(context);
        init(context);
    }

    public InteractiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InteractiveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Children draw at their place on the map, outside their own bounds.
        setClipChildren(false);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down keeps the detector reporting the rest of the gesture, so
                // scroll, tap and long press arrive.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onPointClick(toMap(e.getX(), e.getY()));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                InteractiveView.this.onLongPress(toMap(e.getX(), e.getY()));
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                stopAnimation();
                // distanceX is the previous position minus the new one, so a 10 px drag to the
                // right gives -10 and moves the origin 10 px right.
                setTransform(scale, translateX - distanceX, translateY - distanceY);
                InteractiveView.this.onScroll(distanceX, distanceY);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                stopAnimation();
                // The factor is relative to the previous event, so multiplying by scale
                // accumulates the pinch.
                zoomAround(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * Sets the view whose area bounds panning and zooming.
     */
    public void setCenterView(View view) {
        centerView = view;
    }

    /**
     * Shows the given child: a zoomable child's area is fitted to this view, any other child's
     * point is brought to the middle at the current scale.
     */
    public void centralize(View view, boolean animate) {
        if (!(view instanceof MapGeometry)) {
            return;
        }
        // Before the first layout the size is 0, so the request is parked for onLayout.
        if (getWidth() == 0 || getHeight() == 0) {
            pendingCenter = view;
            pendingAnimate = animate;
            return;
        }
        MapGeometry geometry = (MapGeometry) view;
        float newScale = scale;
        float x = geometry.getRealX();
        float y = geometry.getRealY();
        if (isZoomable(view) && geometry.getRealWidth() > 0 && geometry.getRealHeight() > 0) {
            // The smaller ratio keeps the whole area visible: a 1000x500 view and a 200x200 area
            // give min(5, 2.5) = 2.5, and the area's middle is aimed at.
            newScale = Math.min(getWidth() / geometry.getRealWidth(), getHeight() / geometry.getRealHeight());
            x += geometry.getRealWidth() / 2;
            y += geometry.getRealHeight() / 2;
        }
        // The center view keeps its exact fit; anything else stays within the zoom limits.
        newScale = clampScale(newScale, view == centerView);
        // Solving middle = origin + point * scale for the origin puts the point in the middle of
        // this view.
        float newX = getWidth() / 2f - x * newScale;
        float newY = getHeight() / 2f - y * newScale;
        stopAnimation();
        if (animate) {
            final float fromScale = scale, fromX = translateX, fromY = translateY;
            final float toScale = newScale, toX = newX, toY = newY;
            animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (Float) animation.getAnimatedValue();
                    // Scale and origin move linearly together from the captured start to the
                    // target.
                    setTransform(fromScale + (toScale - fromScale) * fraction, fromX + (toX - fromX) * fraction, fromY + (toY - fromY) * fraction);
                }
            });
            animator.start();
        } else {
            setTransform(newScale, newX, newY);
        }
    }

    /** Called with the map point of a long press. */
    public void onLongPress(PointF point) {
    }

    /** Called with the map point of a tap. */
    public void onPointClick(PointF point) {
    }

    /** Called as the user pans the map, with the distance moved in pixels. */
    public void onScroll(float distanceX, float distanceY) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event so it can notice a second finger; the gesture
        // detector is skipped during a pinch so it is not also a scroll.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout resets each child's left and top, which the translations are measured from, so
        // they are recomputed.
        placeChildren();
        if (pendingCenter != null && getWidth() > 0 && getHeight() > 0) {
            View view = pendingCenter;
            // Cleared first so the replay happens once, not on every later layout.
            pendingCenter = null;
            centralize(view, pendingAnimate);
        }
    }

    private static boolean isZoomable(View view) {
        // Views without MapInteraction count as zoomable; only a MapInteraction returning false
        // opts out.
        return !(view instanceof MapInteraction) || ((MapInteraction) view).isZoomable();
    }

    private PointF toMap(float x, float y) {
        // Inverse of screen = translate + map * scale.
        return new PointF((x - translateX) / scale, (y - translateY) / scale);
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * The scale that fits the center view in this view, or 1 without one.
     */
    private float fitScale() {
        if (centerView instanceof MapGeometry && getWidth() > 0 && getHeight() > 0) {
            MapGeometry geometry = (MapGeometry) centerView;
            if (geometry.getRealWidth() > 0 && geometry.getRealHeight() > 0) {
                return Math.min(getWidth() / geometry.getRealWidth(), getHeight() / geometry.getRealHeight());
            }
        }
        // With no usable center view the limits fall back to 0.5 to 8.
        return 1;
    }

    private float clampScale(float value, boolean exact) {
        return exact ? value : Math.max(fitScale() * MIN_ZOOM, Math.min(fitScale() * MAX_ZOOM, value));
    }

    private void zoomAround(float newScale, float focusX, float focusY) {
        newScale = clampScale(newScale, false);
        // Keeps the map point under the focus still: focus 100, origin 0, scale 1 to 2 gives
        // origin 100 - 100 * 2 = -100, and map point 100 stays at 100.
        setTransform(newScale, focusX - (focusX - translateX) * newScale / scale, focusY - (focusY - translateY) * newScale / scale);
    }

    /**
     * Applies a scale and the place of the map origin on screen, keeping the middle of this view
     * over the center view's area.
     */
    private void setTransform(float newScale, float newX, float newY) {
        if (centerView instanceof MapGeometry) {
            MapGeometry area = (MapGeometry) centerView;
            float middleX = getWidth() / 2f;
            float middleY = getHeight() / 2f;
            // The origin is held so the view's middle lies over the area: at scale 2, area x 0 to
            // 500 and middle 300, newX stays between -700 and 300.
            newX = Math.min(middleX - area.getRealX() * newScale, Math.max(middleX - (area.getRealX() + area.getRealWidth()) * newScale, newX));
            newY = Math.min(middleY - area.getRealY() * newScale, Math.max(middleY - (area.getRealY() + area.getRealHeight()) * newScale, newY));
        }
        scale = newScale;
        translateX = newX;
        translateY = newY;
        placeChildren();
    }

    private void placeChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MapGeometry) {
                MapGeometry geometry = (MapGeometry) child;
                // Non-zoomable children keep their size and only follow their anchor.
                float childScale = isZoomable(child) ? scale : 1;
                // A top-left pivot grows the child from its origin, matching the translation.
                child.setPivotX(0);
                child.setPivotY(0);
                child.setScaleX(childScale);
                child.setScaleY(childScale);
                // Translation is relative to the laid-out left, so it is subtracted; the child's
                // left lands at its anchor's screen position minus its pixel offset.
                child.setTranslationX(translateX + geometry.getXOnMap() * scale - geometry.getXOffset() - child.getLeft());
                child.setTranslationY(translateY + geometry.getYOnMap() * scale - geometry.getYOffset() - child.getTop());
            }
            // Each new scale is passed on; only a true result redraws that child.
            if (child instanceof ScaleListener && ((ScaleListener) child).onScaleChanged(scale)) {
                child.invalidate();
            }
        }
        invalidate();
    }
}
