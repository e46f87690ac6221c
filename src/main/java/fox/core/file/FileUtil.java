/*
 * Resolves a relative path against a referrer path the way relative links resolve, after the
 * referrer's fragment and query are removed; convert2AbsFullPath uses it for paths outside the
 * fixed roots.
 */
package fox.core.file;

import android.webkit.URLUtil;

class FileUtil {

    static String standardizedURL(String referrerURL, String spec) {
        referrerURL = stripAnchor(referrerURL);
        referrerURL = stripQuery(referrerURL);

        // A spec containing "://" is treated as complete and returned unchanged.
        if (spec.contains("://")) {
            return spec;
        }


        String prefix = "./";

        // "./" replaces everything after the referrer's last slash; a referrer without any slash
        // returns the spec minus "./".
        if (spec.startsWith(prefix)) {
            spec = spec.substring(prefix.length());
            int lastSlash = referrerURL.lastIndexOf('/');
            if (lastSlash >= 0) {
                return referrerURL.substring(0, lastSlash + 1) + spec;
            }
        } else {

            String parentPrefix = "../";
            // Only a leading "../" is consumed, each one dropping a segment. Example: referrer
            // "/a/b/c.html" and "../../x" give parent "/a/b", then "/a", then "", and the result
            // "/x".
            int position = spec.indexOf(parentPrefix);
            int endIndex = referrerURL.lastIndexOf('/');
            boolean hasLastSlash = endIndex > -1;
            if (hasLastSlash) {
                String parentPath = referrerURL.substring(0, endIndex);
                while (position == 0) {
                    spec = spec.substring(parentPrefix.length());
                    endIndex = parentPath.lastIndexOf('/');
                    parentPath = endIndex > -1 ? parentPath.substring(0, endIndex) : parentPath;
                    position = spec.indexOf(parentPrefix);
                }

                spec = parentPath + "/" + spec;
            }
        }
        return spec;
    }

    private static String stripAnchor(String referrerUrl) {
        return URLUtil.stripAnchor(referrerUrl);
    }

    private static String stripQuery(String referrerUrl) {
        // The query is cut at the first '?'.
        int queryIndex = referrerUrl.indexOf('?');
        if (queryIndex != -1) {
            return referrerUrl.substring(0, queryIndex);
        }
        return referrerUrl;
    }
}
