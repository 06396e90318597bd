/*
 * Creates a new AdReceiverDelegate on each call to createReceiver.
 */
package in.ubee.api.ads;

public class AdReceiverFactory {
    public AdReceiverDelegate createReceiver() {
        return new AdReceiverDelegate();
    }
}
