// Stand-in for Firebase Dynamic Links (DynamicLink and its builders): a long link made from the parts given.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

/** A link of the form {@code https://<domain>/?link=<encoded deep link>&apn=..&ibi=..&isi=..&st=..&sd=..}. */
public class DynamicLink {
    private final Uri uri;

    DynamicLink(Uri uri) { this.uri = uri; }

    public Uri getUri() { return uri; }

    /** Query parameters that a parameters object adds to the link. */
    static class Params {
        final Map<String, String> query = new LinkedHashMap<>();
    }

    /** Android app to open: parameter apn. */
    public static class AndroidParameters extends Params {
        public static class Builder {
            private final AndroidParameters p = new AndroidParameters();

            public Builder(String packageName) { p.query.put("apn", packageName); }

            public AndroidParameters build() { return p; }
        }
    }

    /** iOS app to open: parameters ibi and isi. */
    public static class IosParameters extends Params {
        public static class Builder {
            private final IosParameters p = new IosParameters();

            public Builder(String bundleId) { p.query.put("ibi", bundleId); }

            public Builder setAppStoreId(String id) { p.query.put("isi", id); return this; }

            public IosParameters build() { return p; }
        }
    }

    /** Preview title and description: parameters st and sd. */
    public static class SocialMetaTagParameters extends Params {
        public static class Builder {
            private final SocialMetaTagParameters p = new SocialMetaTagParameters();

            public Builder setTitle(String title) { p.query.put("st", title); return this; }

            public Builder setDescription(String description) { p.query.put("sd", description); return this; }

            public SocialMetaTagParameters build() { return p; }
        }
    }

    /** Collects the parts; a long link given with setLongLink is used as it is. */
    public static class Builder {
        private final Map<String, String> query = new LinkedHashMap<>();
        private String domain;
        private Uri link, longLink;

        Builder() { }

        public Builder setLink(Uri link) { this.link = link; return this; }

        public Builder setDynamicLinkDomain(String domain) { this.domain = domain; return this; }

        public Builder setAndroidParameters(AndroidParameters p) { query.putAll(p.query); return this; }

        public Builder setIosParameters(IosParameters p) { query.putAll(p.query); return this; }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters p) { query.putAll(p.query); return this; }

        public Builder setLongLink(Uri longLink) { this.longLink = longLink; return this; }

        public DynamicLink buildDynamicLink() {
            if (longLink != null) return new DynamicLink(longLink);
            Uri.Builder b = Uri.parse(domain.contains("://") ? domain : "https://" + domain).buildUpon().path("/");
            if (link != null) b.appendQueryParameter("link", link.toString());
            for (Map.Entry<String, String> e : query.entrySet()) b.appendQueryParameter(e.getKey(), e.getValue());
            return new DynamicLink(b.build());
        }

        /** No link-shortening server here: the short link is the long link. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            return Tasks.forResult(new ShortDynamicLink(buildDynamicLink().getUri()));
        }
    }
}
