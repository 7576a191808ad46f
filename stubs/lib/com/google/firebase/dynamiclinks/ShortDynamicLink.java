// Stand-in for Firebase Dynamic Links (ShortDynamicLink): with no shortening server, the long link itself.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** Result of DynamicLink.Builder.buildShortDynamicLink. */
public class ShortDynamicLink {
    private final Uri shortLink;

    ShortDynamicLink(Uri shortLink) { this.shortLink = shortLink; }

    public Uri getShortLink() { return shortLink; }
}
