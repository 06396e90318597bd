/*
 * Draws the user's location as a translucent accuracy circle with either a direction arrow or a
 * pin on top. setUserPosition starts a UserPositionAnimator thread that moves animatedRadius
 * toward a size derived from the location precision and posts message 0 to handler, which
 * invalidates this view on the main thread. The circle is drawn in map units under the canvas
 * scale, while bitmaps sit at the scaled point and keep their pixel size at any zoom. angle
 * carries the smoothed heading between draws.
 */
package in.ubee.api.maps.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import in.ubee.api.models.Location;
import in.ubee.private_.LogHelper;
import in.ubee.private_.MapGeometry;
import in.ubee.private_.MapInteraction;
import in.ubee.private_.PinResources;
import in.ubee.resources.ui.views.ScaleListener;

public class UserPositionView extends View implements MapGeometry, MapInteraction, ScaleListener {
	public static final String TAG = LogHelper.tagFor(UserPositionView.class);
	/**
	 * A precision of 50 gives a circle radius of about 9.6.
	 */
	private static final double ACCURACY_FACTOR = Math.sqrt(3) / 9;

	private final Matrix matrix;
	/**
	 * 10 dp; the reported width and height are twice this.
	 */
	private final float radius;
	/**
	 * Zero until the first onScaleChanged call.
	 */
	private float scale;

	private Thread animator;
	/**
	 * Written by the animator thread and read in onDraw on the main thread, hence volatile.
	 */
	volatile float animatedRadius;

	private Bitmap pinBitmap;
    private Bitmap arrowBitmap;

    /**
     * Last drawn heading in radians, kept in [-π, π] after each arrow draw.
     */
    private float angle;

	final UserPositionHandler handler;
	private Location userPosition;
	private final Paint bitmapPaint;
	private final Paint shadowPaint;

	public UserPositionView(Context context) {
		super(context);	
		
		radius = 10 * getResources().getDisplayMetrics().density;
		matrix = new Matrix();
		
		pinBitmap = BitmapFactory.decodeResource(getResources(), PinResources.getPinResId(getContext()));
        arrowBitmap = BitmapFactory.decodeResource(getResources(), PinResources.getArrowResId(getContext()));
		handler = new UserPositionHandler(this);

		shadowPaint = new Paint();
		shadowPaint.setColor(Color.argb(76, 0, 146, 69));
		shadowPaint.setAntiAlias(true);
		shadowPaint.setAlpha(40);
		
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);
	}

	private float scaleAccuracy(double originalAccuracy) {
		return (float) (ACCURACY_FACTOR * originalAccuracy);
	}

	/**
	 * Stops a running animator first, so only one thread writes animatedRadius; durations under
	 * one 33 ms step set the target at once.
	 */
	private void animateRadius(float originalRadius, float targetRadius, int duration) {
		if (animator != null && animator.isAlive()) {
			animator.interrupt();
			animator = null;
		}

		if (duration < 33) {
			animatedRadius = targetRadius;
		} else {
			animator = new UserPositionAnimator(this, originalRadius, targetRadius, duration);
			animator.start();
		}
	}

	/**
	 * (100, 50) at scale 2 maps to (200, 100).
	 */
	private float[] scalePoint(float x, float y) {
		matrix.reset();
		matrix.setScale(scale, scale);

		float[] point = { x, y };
		matrix.mapPoints(point);

		return point;
	}

	@Override
	public boolean isTouchable() {
		return false;
	}

	@Override
	public boolean onScaleChanged(float scale) {
		if (this.scale != scale) {
			matrix.reset();
			matrix.setScale(this.scale, this.scale);
			this.scale = scale;
		}
		
		return true;
	}

	@Override
	public boolean isZoomable() {
		return false;
	}

	@Override
	public boolean isRotatable() {
		return false;
	}

	@Override
	public float getRealHeight() {
		return radius * 2;
	}

	@Override
	public float getRealWidth() {
		return radius * 2;
	}

	@Override
	public float getRealX() {
		return (userPosition == null) ? 0 : userPosition.getX();
	}

	@Override
	public float getRealY() {
		return (userPosition == null) ? 0 : userPosition.getY();
	}

	public float getScale() {
		return scale;
	}

	public Location getUserPosition() {
		return userPosition;
	}

	@Override
	public float getXOffset() {
		return 0;
	}

	@Override
	public float getXOnMap() {
		return 0;
	}

	@Override
	public float getYOffset() {
		return 0;
	}

	@Override
	public float getYOnMap() {
		return 0;
	}

	@Override
    protected void onDraw(Canvas canvas) {
	     super.onDraw(canvas);
	    
	     if (userPosition == null) {
	    	 return;
	     }
	     
	     float circleX = userPosition.getX();
	     float circleY = userPosition.getY();
	     
	     canvas.save();
	     
	     canvas.scale(scale, scale);
	     canvas.drawCircle(circleX, circleY, animatedRadius, shadowPaint);
	     
	     canvas.restore();
	     
	     float[] scaledPoint = scalePoint(circleX, circleY);
         float bitmapX, bitmapY;

         // The arrow needs a location angle; a NaN angle keeps the previous heading.
         if (arrowBitmap != null && userPosition.getAngle() != null) {
             float trueAngle = userPosition.getAngle();

             if (Float.isNaN(trueAngle)) {
                 trueAngle = angle;
             }

             // Shifts angle by a full turn so blending goes the short way across ±π: angle 3.0
             // with true angle -3.0 becomes about -3.283, blends to about -3.198, and the
             // remainder below turns that into about 3.085.
             if (Math.abs(trueAngle - angle) > Math.PI) {
                 if (angle < 0) {
                     angle += 2 * Math.PI;
                 } else {
                     angle -= 2 * Math.PI;
                 }
             }

             // Each draw moves 30% toward the true heading: from 0 toward 1.0 the drawn angles are
             // 0.3, then 0.51.
             float alpha = 0.3f;
             float newAngle = angle * (1 - alpha) + trueAngle * alpha;

             canvas.save();
             canvas.rotate((float) (newAngle * 180 / Math.PI), scaledPoint[0], scaledPoint[1]);
             bitmapX = scaledPoint[0] - arrowBitmap.getWidth() / 2f;
             bitmapY = scaledPoint[1] - arrowBitmap.getHeight() / 2f;
             canvas.drawBitmap(arrowBitmap, bitmapX, bitmapY, bitmapPaint);
             canvas.restore();

             angle = newAngle;
             angle = (float) Math.IEEEremainder(angle, 2 * Math.PI);
         } else if (pinBitmap != null) {
             bitmapX = scaledPoint[0] - pinBitmap.getWidth() / 2f;
             bitmapY = scaledPoint[1] - pinBitmap.getHeight() / 2f;
             canvas.drawBitmap(pinBitmap, bitmapX, bitmapY, bitmapPaint);
         }
	}

    /**
     * If decoding fails the bitmap is null and onDraw falls back to the pin; with no pin either,
     * only the circle is drawn.
     */
    public void setUserNavigationArrowPin(int id) {
        arrowBitmap = BitmapFactory.decodeResource(getResources(), id);
    }

    public void setUserNavigationPin(int id) {
        pinBitmap = BitmapFactory.decodeResource(getResources(), id);
    }

	/**
	 * The radius animates from its current value over 1600 ms; a null position leaves the
	 * animation alone and draws nothing next time.
	 */
	public void setUserPosition(Location position) {
		if (position != null) {
			userPosition = position;
			animateRadius(animatedRadius, scaleAccuracy(position.getPrecision()), 1600);
		}
		
		userPosition = position;
	}

    public void setUserShadowColor(int color) {
        shadowPaint.setColor(color);
    }
}
