/*
 * Collects connection-pool limits through chained with-methods: a total cap, a default per-route
 * cap and a list of per-route entries. getDescription renders them as one line of text.
 */
package esign.utils.network;

import java.util.ArrayList;
import java.util.List;

public class PoolConfig {

    /**
     * Defaults are 20 in total and 1 per route when the with-methods are not called.
     */
    private int               totalMax = 20;
    private int               routeMax = 1;
    /**
     * getRoutes returns this same list, so a caller's changes to it show up here.
     */
    private List<RouteConfig> routes   = new ArrayList<RouteConfig>();

    public PoolConfig withTotalMax(int totalMax) {
        this.totalMax = totalMax;
        return this;
    }

    public PoolConfig withRouteMax(int routeMax) {
        this.routeMax = routeMax;
        return this;
    }

    public PoolConfig withRoute(RouteConfig route) {
        routes.add(route);
        return this;
    }

    public int getTotalMax() {
        return totalMax;
    }

    public int getRouteMax() {
        return routeMax;
    }

    public List<RouteConfig> getRoutes() {
        return routes;
    }

    public String getDescription() {
        // The defaults plus one route entry of 5 give "totalMax: 20, routeMax: 1, route <route>:
        // 5".
        StringBuilder desc = new StringBuilder("totalMax: ").append(totalMax).append(", routeMax: ")
            .append(routeMax);
        for (RouteConfig route : routes) {
            desc.append(", route ").append(route.getRoute()).append(": ").append(route.getMaxPerRoute());
        }
        return desc.toString();
    }
}
