/*
 * Contract of a paged ad feed. loadFeed starts over from a request, loadNextPage continues after
 * the last loaded page, clear empties the feed and getContent reads one ad by position.
 * Implementers report the outcomes through the AdFeedListener set here.
 */
package in.ubee.api.ads.feed;

import in.ubee.api.ads.AdRequest;
import in.ubee.api.models.Ad;

/**
 * What an ad feed offers: paged loading, its listener and the content of its ads.
 */
public interface AdFeedInterface {

    /**
     * Loads the first page of the feed, dropping what was loaded before.
     */
    void loadFeed(AdRequest adRequest);

    /**
     * Loads the page after the last one loaded.
     */
    void loadNextPage();

    /**
     * Drops every loaded ad.
     */
    void clear();

    /**
     * @return the content of the ad at this position, or null unless the app is trusted by the server
     */
    Ad getContent(int itemPosition);

    void setAdFeedListener(AdFeedListener listener);
}
