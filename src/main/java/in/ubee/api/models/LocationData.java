/*
 * Holds one snapshot of device position data (Wi-Fi scan results, an Android geolocation, a postal
 * address, app and advertising ids and an optional dead-reckoning session) and turns it into a
 * UserLocation protocol message in toProto. Callers fill the fields through the setters.
 * setScanResultsFromWifi wraps each platform ScanResult in a WifiScanResult before storing the
 * list. toProto later casts every scan entry to WifiScanResult, so lists given to setScanResults
 * must hold that type. Equality and hashing look only at the indoor and outdoor timestamps.
 */
package in.ubee.api.models;

import android.net.wifi.ScanResult;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.private_.ApIdentifier;
import in.ubee.private_.ApMeasure;
import in.ubee.private_.DeadReckoningSession;
import in.ubee.private_.Magnetometer;
import in.ubee.private_.Platform;
import in.ubee.private_.UserLocation;
import in.ubee.private_.UserLocation.UserLocationBuilder;
import in.ubee.private_.WifiScanResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LocationData {

	private String appId;
	/**
	 * Boxed so that "never set" (null) differs from a real timestamp; getIndoorTimestamp reports
	 * null as 0.
	 */
	private Long indoorTimestamp;
	/**
	 * Starts as an empty list, so getScanResults and toProto can iterate before any scan has been
	 * stored.
	 */
	private List scanResults = new ArrayList();
	private String advertisingId;
	private PostalAddress address;
	private android.location.Location location;
	private Long outdoorTimestamp;
	private DeadReckoningSession magnetometer;
	private boolean networkConnected;

	public List getScanResults() {
		return this.scanResults;
	}

	public void setLocation(android.location.Location geoLocation) {
		this.location = geoLocation;
		// The outdoor timestamp is taken from the fix itself; a null geoLocation throws
		// NullPointerException here.
		this.outdoorTimestamp = geoLocation.getTime();
	}

	public void setAdvertisingId(String advertisingId) {
		this.advertisingId = advertisingId;
	}

	public void setAddress(PostalAddress address) {
		this.address = address;
	}

	public void setScanResultsFromWifi(List scanResults, long timestamp) {
		// Presized to the input size, since exactly one WifiScanResult is added per ScanResult.
		List scanResultsFromWifi = new ArrayList(scanResults.size());
		Iterator iterator = scanResults.iterator();

		while (iterator.hasNext()) {
			ScanResult result = (ScanResult) iterator.next();
			scanResultsFromWifi.add(new WifiScanResult(result));
		}

		this.setScanResults(scanResultsFromWifi, timestamp);
	}

	public long getIndoorTimestamp() {
		return this.indoorTimestamp != null ? this.indoorTimestamp.longValue() : 0L;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setScanResults(List scanResults, long timestamp) {
		this.scanResults = scanResults;
		// The indoor timestamp comes from the caller's argument, not from the scan results, and is
		// replaced together with the list.
		this.indoorTimestamp = Long.valueOf(timestamp);
	}

	public boolean hasScanResults() {
		return this.getScanResults() != null && this.getScanResults().size() > 0;
	}

	public boolean hasLocation() {
		return this.location != null;
	}

	public boolean hasData() {
		// True when at least one source holds data, for example a non-empty scan list with no
		// geolocation.
		return this.hasScanResults() || this.hasLocation();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (o == null) {
			return false;
		} else if (!(o instanceof LocationData)) {
			return false;
		} else {
			LocationData other = (LocationData) o;
			// Each timestamp compares null-safely, and null matches only null; scan results,
			// location, address and ids are ignored, which matches hashCode.
			if (this.indoorTimestamp == null) {
				if (other.indoorTimestamp != null) {
					return false;
				}
			} else if (!this.indoorTimestamp.equals(other.indoorTimestamp)) {
				return false;
			}

			if (this.outdoorTimestamp == null) {
				if (other.outdoorTimestamp != null) {
					return false;
				}
			} else if (!this.outdoorTimestamp.equals(other.outdoorTimestamp)) {
				return false;
			}

			return true;
		}
	}

	public Double getLongitude() {
		return this.location != null ? Double.valueOf(this.location.getLongitude()) : null;
	}

	public Double getLatitude() {
		return this.location != null ? Double.valueOf(this.location.getLatitude()) : null;
	}

	public android.location.Location getLocation() {
		return this.location;
	}

	@Override
	public int hashCode() {
		int result = 1;
		result = 31 * result + (this.indoorTimestamp == null ? 0 : this.indoorTimestamp.hashCode());
		result = 31 * result + (this.outdoorTimestamp == null ? 0 : this.outdoorTimestamp.hashCode());
		return result;
	}

	public long getLocationTime() {
		return this.location != null ? this.location.getTime() : 0L;
	}

	public PostalAddress getAddress() {
		return this.address;
	}

	/**
	 * Whether the device had a network connection when this data was collected.
	 */
	public boolean isNetworkConnected() {
		return this.networkConnected;
	}

	public void setNetworkConnected(boolean networkConnected) {
		this.networkConnected = networkConnected;
	}

	public DeadReckoningSession getMagnetometer() {
		return this.magnetometer;
	}

	public UserLocation toProto() {
		UserLocationBuilder workInProgressUserLocation = UserLocation.newBuilder();
		// The Magnetometer message always carries the ANDROID platform; the app id and advertising
		// id are added only when they are non-null.
		Magnetometer.Builder magnetometer1 = Magnetometer.newBuilder().setPlatform(Platform.ANDROID);
		if (this.appId != null) {
			magnetometer1.setAppId(this.appId);
		}

		if (this.advertisingId != null) {
			magnetometer1.setAdvertisingId(this.advertisingId);
		}

		workInProgressUserLocation.setMagnetometer(magnetometer1.build());
		if (this.hasLocation()) {
			workInProgressUserLocation.setLatitude(this.location.getLatitude())
					.setLongitude(this.location.getLongitude());
			// Accuracy is sent only when the fix reports one, so the field stays unset rather than
			// sending a meaningless value.
			if (this.location.hasAccuracy()) {
				workInProgressUserLocation.setAccuracy(this.location.getAccuracy());
			}
		}

		// Both timestamps are always set; a missing one is sent as 0 through the getters, for
		// example a snapshot with no geolocation gives a location timestamp of 0.
		workInProgressUserLocation.setIndoorTimestamp(this.getIndoorTimestamp());
		workInProgressUserLocation.setLocationTimestamp(this.getLocationTime());
		// Each entry is cast to WifiScanResult; a list holding raw ScanResult objects, stored
		// through setScanResults, would throw ClassCastException here.
		Iterator iterator = this.getScanResults().iterator();

		while (iterator.hasNext()) {
			WifiScanResult result = (WifiScanResult) iterator.next();
			// Each access point measure carries only the BSSID as its identifier, plus the signal
			// level.
			workInProgressUserLocation.addApMeasure(ApMeasure.newBuilder()
					.setApIdentifier(ApIdentifier.newBuilder().setBssid(result.getBssid()).build())
					.setLevel(result.getLevel()).build());
		}

		if (this.getMagnetometer() != null) {
			workInProgressUserLocation.setDeadReckoningSession(this.getMagnetometer());
		}

		// Each address part is copied only when it is non-null, so a partial address leaves the
		// other proto fields unset.
		if (this.address != null) {
			if (this.address.getCountry() != null) {
				workInProgressUserLocation.setCountry(this.address.getCountry());
			}

			if (this.address.getState() != null) {
				workInProgressUserLocation.setState(this.address.getState());
			}

			if (this.address.getCity() != null) {
				workInProgressUserLocation.setCity(this.address.getCity());
			}

			if (this.address.getStreet() != null) {
				workInProgressUserLocation.setStreet(this.address.getStreet());
			}
		}

		UserLocation workInProgressUserLocation1 = workInProgressUserLocation.build();
		return workInProgressUserLocation1;
	}

	@Override
	public String toString() {
		String scanResultsString;
		try {
			// If the scan list cannot be mapped to JSON, the exception's message is printed in
			// place of the list, so toString does not throw.
			scanResultsString = WifiScanResult.toJsonArray(this.scanResults).toString();
		} catch (InvalidMappingException e) {
			scanResultsString = e.getMessage();
		}

		return "LocationData{appId=\'" + this.appId + '\'' + ", indoorTimestamp=" + this.indoorTimestamp
				+ ", scanResults=" + scanResultsString + ", advertisingId=\'" + this.advertisingId + '\''
				+ ", address=" + this.address + ", geoLocation=" + this.location + ", outdoorTimestamp="
				+ this.outdoorTimestamp + ", magnetometer=" + this.magnetometer + '}';
	}
}
