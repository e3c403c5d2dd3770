/*
 * Accepts a handoff URL only when it and the server URL are both HTTPS on port 443 with no user
 * info and share a host ignoring case, and its normalized path is not under /_capacitor_. It then
 * returns the URL in ASCII form, and otherwise null, including on parse errors.
 */
package com.renralix.client;

import java.net.URI;
import java.net.URISyntaxException;

final class PaymentHandoff {
    private PaymentHandoff() {}

    static String createUrl(String serverUrl, String handoffUrl) {
        if (serverUrl == null || handoffUrl == null) return null;
        try {
            var server = new URI(serverUrl);
            var handoff = new URI(handoffUrl);
            if (!isHttps(server) || !isHttps(handoff) ||
                !server.getHost().equalsIgnoreCase(handoff.getHost()) ||
                effectivePort(server) != effectivePort(handoff)) {
                return null;
            }
            // Normalized first, with leading ".." dropped as the web view does, so "/x/../_capacitor_file_"
            // and "/../_capacitor_file_" are caught as well.
            var path = new URI(null, null, handoff.getPath(), null, null).normalize().getPath();
            if (path != null && path.replaceFirst("^(/\\.\\.)+(?=/|$)", "").startsWith("/_capacitor_")) return null;

            return handoff.toASCIIString();
        } catch (URISyntaxException ignored) {
            return null;
        }
    }

    private static int effectivePort(URI uri) {
        return uri.getPort() == -1 ? 443 : uri.getPort();
    }

    /**
     * A URI without a parsable host, such as an opaque one, has a null host and is refused.
     */
    private static boolean isHttps(URI uri) {
        return "https".equalsIgnoreCase(uri.getScheme()) &&
            uri.getHost() != null &&
            uri.getUserInfo() == null &&
            (uri.getPort() == -1 || uri.getPort() == 443);
    }
}
