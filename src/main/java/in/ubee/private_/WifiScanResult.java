package in.ubee.private_;

import android.net.wifi.ScanResult;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.JsonField;
import in.ubee.models.util.JsonMapper;
import in.ubee.models.util.JsonableBase;

import java.util.List;

import org.json.JSONArray;

/**
 * One access point heard in a Wi-Fi scan.
 */
public class WifiScanResult extends JsonableBase {
    private static final long serialVersionUID = 1L;

    @JsonField(key = "bssid")
    private String bssid;
    @JsonField(key = "ssid")
    private String ssid;
    @JsonField(key = "level")
    private int level;

    public WifiScanResult() {
    }

    public WifiScanResult(ScanResult result) {
        this.bssid = result.BSSID;
        this.ssid = result.SSID;
        this.level = result.level;
    }

    public static JSONArray toJsonArray(List results) throws InvalidMappingException {
        return JsonMapper.toJsonArray(results);
    }

    public String getBssid() {
        return bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public int getLevel() {
        return level;
    }
}
