/*
 * Front for the particle system that moves every operation onto a background handler. Each public
 * call wraps its arguments in a runnable and posts it, instead of touching the particle system on
 * the caller's thread. The runnables reach back into the package fields here, report results to
 * the listener through setOffset and pass errors to its uncaughtException.
 */
package in.ubee.private_;

import android.content.Context;

public class ParticleFilterHandler {

    protected static final String LOG_TAG = LogHelper.tagFor(ParticleFilterHandler.class);

    private final BackgroundThread handler;
    final SvgRasterizer rasterizer;
    final RealTimeLocationManager listener;
    final Context context;
    /**
     * Read and replaced only by the posted runnables.
     */
    ParticleSystem particleSystem;


    public ParticleFilterHandler(MapProperties properties, Context context, RealTimeLocationManager listener) {
        handler = new BackgroundThread("Particle Filter Handler", listener);
        rasterizer = new SvgRasterizer(context);
        this.listener = listener;
        this.context = context;
        particleSystem = new ParticleFilter(properties, rasterizer);
    }

    public void stop() {
        if (handler != null) handler.stop();
    }

    public void setMap(MapProperties properties) {
        handler.post(new SetMapRunnable(this, properties));
    }

    public void updateWithWifi(Point2F position) {
        handler.post(new WifiUpdateRunnable(this, position));
    }

    public void updateFromLocation(Point2F position, double accuracy, String retailId, boolean loadImage) {
        // When loadImage is false the posted work does nothing.
        handler.post(new MapLoadRunnable(this, loadImage, position, accuracy, retailId));
    }

    public void moveSystem(Vector2 delta) {
        handler.post(new MoveRunnable(this, delta));
    }

    public void start() {
        handler.start();
    }
}
