/*
 * Holds an ordered list of routes, each a compiled path regex with the handlers to run on a match.
 * RouteTableBuilder collects them through chained addRoute calls, and SchemaRouter scans a table's
 * routes in list order, so the first matching route wins.
 */
package com.ss.android.bling.schema.route;

import java.util.ArrayList;
import java.util.List;

public final class RouteTable {
    public final List<Route> routes;

    public RouteTable(List<Route> routes) {
        this.routes = routes;
    }

    public static class Route {
        public RoutePattern pattern;
    }

    public static final class HandlerRoute extends Route {
        /**
         * 按顺序处理该路由的handler
         */
        public SchemaHandler[] handlers;
    }

    public static final class RouteTableBuilder {
        public List<Route> routes;

        public RouteTableBuilder() {
            this.routes = new ArrayList<>();
        }

        public final RouteTableBuilder addRoute(String pattern,
                SchemaHandler... handlers) {
            HandlerRoute route = new HandlerRoute();
            route.pattern = new RoutePattern(pattern);
            route.handlers = handlers;
            routes.add(route);
            return this;
        }
    }
}
