/*
 * Stand-in for play-services-location's Geofence (the library is not served by Maven Central): the members the
 * SDK calls. A geofence is a circle with the transitions it reports and an expiration.
 */
package com.google.android.gms.location;

public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String requestId;
        private int transitionTypes;
        private double latitude;
        private double longitude;
        private float radius;
        private long expirationDuration = NEVER_EXPIRE;
        private int responsiveness;
        private boolean circular;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.circular = true;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDuration = durationMillis;
            return this;
        }

        public Builder setNotificationResponsiveness(int responsivenessMillis) {
            this.responsiveness = responsivenessMillis;
            return this;
        }

        /**
         * build accepts a DWELL transition with no loitering delay, which the library's build
         * rejects; this stub has no setLoiteringDelay.
         */
        public Geofence build() {
            if (requestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            if (transitionTypes == 0) {
                throw new IllegalArgumentException("Transitions types not set.");
            }
            if (!circular) {
                throw new IllegalArgumentException("Geofence region not set.");
            }
            if (radius <= 0) {
                throw new IllegalArgumentException("Invalid radius: " + radius);
            }
            return new Circle(requestId, transitionTypes, latitude, longitude, radius, expirationDuration, responsiveness);
        }
    }

    /** A built circular geofence. */
    final class Circle implements Geofence {
        public final String requestId;
        public final int transitionTypes;
        public final double latitude;
        public final double longitude;
        public final float radius;
        public final long expirationDuration;
        public final int responsiveness;

        Circle(String requestId, int transitionTypes, double latitude, double longitude, float radius, long expirationDuration, int responsiveness) {
            this.requestId = requestId;
            this.transitionTypes = transitionTypes;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.expirationDuration = expirationDuration;
            this.responsiveness = responsiveness;
        }

        @Override
        public String getRequestId() {
            return requestId;
        }

        @Override
        public String toString() {
            return "Geofence[" + requestId + " " + latitude + "," + longitude + " r=" + radius + " transitions=" + transitionTypes + "]";
        }
    }
}
