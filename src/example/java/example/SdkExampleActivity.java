package example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import in.ubee.api.Module;
import in.ubee.api.Ubee;
import in.ubee.api.UbeeOptions;

/**
 * An app using the SDK: it sets its options, starts the SDK and prints what each call returns.
 * The calls are in one file per part of the SDK (CoreExample, ...), each started by the driver.
 */
public class SdkExampleActivity extends Activity {

    private TextView text;
    private int pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        text = new TextView(this);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);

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
        View log = (View) text.getParent();
        if (log.getParent() != null) {
            ((ViewGroup) log.getParent()).removeView(log);
        }
        setContentView(log);
    }

    public void print(String line) {
        text.append(line + "\n");
        Log.i("SdkExample", line);
    }

    /** A call was made; its answer is to come. */
    public void asked() {
        pending++;
    }

    /** Prints a call's answer. */
    public void answered(String line) {
        pending--;
        print(line);
    }

    public boolean isWaiting() {
        return pending > 0;
    }
}
