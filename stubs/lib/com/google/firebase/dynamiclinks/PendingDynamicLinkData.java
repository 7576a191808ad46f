// Stand-in for Firebase Dynamic Links (PendingDynamicLinkData): the deep link an opened link carries.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** The deep link of a dynamic link the app was opened with. */
public class PendingDynamicLinkData {
    private final Uri link;

    PendingDynamicLinkData(Uri link) { this.link = link; }

    public Uri getLink() { return link; }
}
