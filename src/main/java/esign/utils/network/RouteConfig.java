/*
 * Pairs one HttpRoute with a connection limit, both set at construction and never changed.
 */
package esign.utils.network;

import org.apache.http.conn.routing.HttpRoute;

public class RouteConfig {

    private final HttpRoute route;
    private final int       maxPerRoute;

    public RouteConfig(HttpRoute route, int maxPerRoute) {
        this.route = route;
        this.maxPerRoute = maxPerRoute;
    }

    public HttpRoute getRoute() {
        return route;
    }

    public int getMaxPerRoute() {
        return maxPerRoute;
    }
}
