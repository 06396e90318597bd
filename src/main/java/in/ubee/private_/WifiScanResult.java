/*
 * Copies an Android Wi-Fi ScanResult into a serializable object whose @JsonField keys let
 * JsonMapper write it as JSON; toJsonArray turns a list of them into one JSONArray.
 */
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
    @JsonField(key = "capabilities")
    private String capabilities;
    @JsonField(key = "frequency")
    private int frequency;

    public WifiScanResult() {
    }

    public WifiScanResult(ScanResult result) {
        // BSSID is copied without a null check, unlike ssid and capabilities.
        this.bssid = result.BSSID;
        // the log's protobuf record takes no null strings
        this.ssid = result.SSID != null ? result.SSID : "";
        this.level = result.level;
        // Same empty-string default as ssid, for the same reason.
        this.capabilities = result.capabilities != null ? result.capabilities : "";
        this.frequency = result.frequency;
    }

    /**
     * The raw list goes to JsonMapper whole; a mapping failure surfaces as
     * InvalidMappingException.
     */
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

    public String getCapabilities() {
        return capabilities;
    }

    public int getFrequency() {
        return frequency;
    }
}
