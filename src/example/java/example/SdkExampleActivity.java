/*
 * The activity the example drives: it starts the SDK with fixed keys and shows its output in a
 * scrolling log. A counter tracks the SDK calls: asked() and each new Answer raise it, answered()
 * lowers it and prints on the main thread, and isWaiting() tells the driver whether any reply is
 * still due. One Answer class listens for every request type and for locations. It prints its
 * first result and keeps the latest one.
 */
package example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import in.ubee.api.Module;
import in.ubee.api.Ubee;
import in.ubee.api.UbeeOptions;
import in.ubee.api.communication.listeners.CategoriesRequestListener;
import in.ubee.api.communication.listeners.ImageRequestListener;
import in.ubee.api.communication.listeners.RetailDataUploadListener;
import in.ubee.api.communication.listeners.RetailMapImageRequestListener;
import in.ubee.api.communication.listeners.RetailMapsRequestListener;
import in.ubee.api.communication.listeners.RetailsRequestListener;
import in.ubee.api.communication.listeners.StoresRequestListener;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.location.LocationError;
import in.ubee.api.location.OnLocationListener;
import in.ubee.api.models.Location;
import in.ubee.models.MapSvgObject;

import java.util.List;
import java.util.Locale;

/**
 * An app using the SDK: it sets its options, starts the SDK and prints what each call returns.
 * The calls are in one file per part of the SDK (CoreExample, ...), each started by the driver.
 */
public class SdkExampleActivity extends Activity {

    /**
     * Lives inside the ScrollView made in onCreate; showLog uses that parent to put the log back
     * on screen.
     */
    private TextView text;
    /**
     * Counts calls whose first answer has not yet been printed; above 0 means the driver keeps
     * waiting.
     */
    private int pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        text = new TextView(this);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);

        // Keys, devices and logging are set on the options before init reads them.
        UbeeOptions options = UbeeOptions.getInstance(this);
        options.setAdsKey("example-ads-app", "example-ads-secret");
        options.setMapsKey("example-maps-app", "example-maps-secret");
        options.setDevelopmentDevices("example-device");
        options.setLogEnabled(true);
        Ubee.init(this, options);
        print("init: SDK " + (Module.SDK.isEnabled() ? "enabled" : "disabled"));
    }

    /** The app's own screen again, in place of what the parts showed. */
    public void showLog() {
        // The log is taken off its current parent first, because a view can have only one parent.
        View log = (View) text.getParent();
        if (log.getParent() != null) {
            ((ViewGroup) log.getParent()).removeView(log);
        }
        setContentView(log);
    }

    public void print(String line) {
        // Each line goes to the screen and to the Android log, which the driver copies into
        // log.txt.
        text.append(line + "\n");
        Log.i("SdkExample", line);
    }

    /** A call was made; its answer is to come. */
    public void asked() {
        pending++;
    }

    /** Prints a call's answer (on the app's main thread, where the SDK may not have called). */
    public void answered(final String line) {
        // The decrement runs together with the print on the main thread, so the count falls only
        // once the line is shown.
        runOnUiThread(() -> {
            pending--;
            print(line);
        });
    }

    public boolean isWaiting() {
        return pending > 0;
    }

    /** The listener of a call: prints its first answer and keeps the last (as printed). */
    class Answer implements CategoriesRequestListener, RetailsRequestListener, RetailMapsRequestListener,
            StoresRequestListener, ImageRequestListener, RetailMapImageRequestListener, RetailDataUploadListener,
            OnLocationListener {
        private final String call;
        Object value;
        String printed;

        /**
         * Making an Answer counts as making its call, so an Answer must be made only for a call
         * that will reply; otherwise isWaiting stays true.
         */
        Answer(String call) {
            this.call = call;
            asked();
        }

        private void answer(Object value, String printed) {
            // Only the first reply is printed and counted; later replies, such as further
            // positions, only replace value and printed.
            if (this.value == null) {
                answered(call + " -> " + printed);
            }
            this.value = value;
            this.printed = printed;
        }

        public void onRequestFinished(List list) {
            answer(list, list.toString());
        }

        public void onRequestFinished(Bitmap image) {
            answer(image, image.getWidth() + "x" + image.getHeight() + " bitmap");
        }

        public void onRequestFinished(MapSvgObject map) {
            answer(map, map.getWidth() + "x" + map.getHeight() + " map, " + map.getStores().size() + " store shapes");
        }

        public void onRequestFinished() {
            // The call name is stored as the value so it is not null, which keeps a second reply
            // from being counted again.
            answer(call, "finished");
        }

        public void onRequestFailed(UbeeAPIException error) {
            answer(error, "failed: " + error.getMessage());
        }

        public void onLocationChanged(Location l) {
            // Locale.US keeps a decimal point whatever the default locale; for example x = 12.345
            // prints as x=12.3.
            answer(l, String.format(Locale.US, "retail %s, floor %d, x=%.1f y=%.1f (lat %s, lng %s)", l.getRetailId(),
                    l.getFloor(), l.getX(), l.getY(), l.getLatitude(), l.getLongitude()));
        }

        public void onError(LocationError error) {
            answer(error, "error " + error);
        }
    }
}
