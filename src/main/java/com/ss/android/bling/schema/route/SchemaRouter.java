/*
 * Dispatches a URL-like string to handlers. route picks a RouteTable from the first condition that
 * holds, cuts the string after a configured scheme, drops any fragment, and matches the path
 * against the table's routes in order. The first route whose regex fits the whole path has its
 * handlers run in sequence, each able to end the chain through its chainable flag.
 */
package com.ss.android.bling.schema.route;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.util.Pair;

import com.ss.android.bling.schema.route.RoutePattern.RouteMatch;
import com.ss.android.bling.schema.route.RouteTable.HandlerRoute;
import com.ss.android.bling.schema.route.RouteTable.Route;

import lorriren.model.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import rx.functions.Func0;
import solid.router.BaseRouter;

public final class SchemaRouter extends BaseRouter {
    private List<RouteTable> routeTables;
    /**
     * Index-aligned with routeTables: the condition at position i selects the table at position i,
     * so routeTables needs at least as many entries.
     */
    private List<Func0<Boolean>> conditions;
    private List<String> schemes;
    /**
     * Empty table used when no condition holds; no route can match it, so route then returns
     * false.
     */
    private RouteTable defaultRoute = new RouteTable(new ArrayList<>());

    public SchemaRouter(List<String> schemes, List<Func0<Boolean>> conditions,
            List<RouteTable> routeTables) {
        this.schemes = schemes;
        this.conditions = conditions;
        this.routeTables = routeTables;
    }

    /**
     * 进行scheme处理
     * @param context 上下文
     * @param schema 输入的schema
     * @param schemaInfo 不为空时以 "extra.schema" 放入参数中
     * @return 只有当所有handler(不一定全部执行)都返回处理成功，才会返回true
     */
    public final boolean route(Context context, String schema, Parcelable schemaInfo) {
        RouteTable routeTable = defaultRoute;
        for (int i = 0; i < conditions.size(); i++) {
            Func0<Boolean> condition = conditions.get(i);
            if (condition.call()) {
                // select route table
                routeTable = routeTables.get(i);
                break;
            }
        }

        boolean success = false;
        for (String scheme : schemes) {
            int index = schema.indexOf(scheme);
            if (index != -1) {
                String routePath = schema.substring(index + scheme.length());
                int sharp = routePath.lastIndexOf("#");
                // A '#' at index 0 is kept, since only sharp > 0 truncates; here
                // "user/42?tab=x#top" becomes "user/42?tab=x".
                if (sharp > 0) {
                    routePath = routePath.substring(0, sharp);
                }
                String[] pathParameter = routePath.split("\\?");
                String path = pathParameter[0];

                Pair<HandlerRoute, RouteMatch> routeRouteMatchPair = null;
                for (Route route : routeTable.routes) {
                    if (!(route instanceof HandlerRoute)) {
                        continue;
                    }
                    Matcher matcher = route.pattern.pattern.matcher(path);
                    RouteMatch routeMatch;
                    // matches() needs the whole path to fit the regex; pattern user/(\d+) on
                    // "user/42" stores group 1 under key "0", giving params {"0": "42"}, and a
                    // group that took no part stores null.
                    if (matcher.matches()) {
                        routeMatch = new RouteMatch();
                        routeMatch.matched = true;
                        int groupCount = matcher.groupCount();
                        for (int i = 0; i < groupCount; i++) {
                            routeMatch.params.put(String.valueOf(i), matcher.group(i + 1));
                        }
                    } else {
                        routeMatch = null;
                    }
                    if (routeMatch != null && routeMatch.matched) {
                        routeRouteMatchPair = new Pair<>((HandlerRoute) route, routeMatch);
                        break;
                    }
                }
                if (routeRouteMatchPair != null && routeRouteMatchPair.second.matched) {
                    new StringBuilder("url match route: ")
                            .append(routeRouteMatchPair.first.pattern.getClass().getName());
                    ParamsBuilder builder = new ParamsBuilder();
                    builder.putAll(routeRouteMatchPair.second.params);
                    // Query pairs are read only when the split gave exactly two parts; "k=v"
                    // stores the decoded v, a bare "k" stores an empty string, and "k=a=b" is
                    // skipped because it splits into three.
                    if (pathParameter.length == 2) {
                        String[] parameters = pathParameter[1].split("&");
                        for (String p : parameters) {
                            String[] values = p.split("=");
                            if (values.length == 2) {
                                builder.put(values[0], CommonUtils.decodeUrl(values[1]));
                            } else if (values.length == 1) {
                                builder.put(values[0], "");
                            }
                        }
                    }

                    if (schemaInfo != null) {
                        builder.put("extra.schema", schemaInfo);
                    }

                    // A route with no handlers yields false; &= does not short-circuit, so each
                    // handler reached is still called after an earlier one fails.
                    success = routeRouteMatchPair.first.handlers.length > 0;
                    SchemaHandler lastHandler = null;
                    for (SchemaHandler schemaHandler : routeRouteMatchPair.first.handlers) {
                        if (lastHandler != null) {
                            // Each handler that let the chain continue is reset to chainable false
                            // before the next one runs, and the last such handler after the loop,
                            // so a handler must set chainable to true inside handle() on every
                            // call for the following handler to run.
                            lastHandler.chainable = false;
                        }
                        // need all of them success.
                        success &= schemaHandler.handle(context, schema);
                        // 若handler调用自己后，不期望后续该类型的handler继续处理，则需要手动置为 chainable = false
                        if (!schemaHandler.chainable) {
                            break;
                        } else {
                            lastHandler = schemaHandler;
                        }
                    }
                    if (lastHandler != null) {
                        lastHandler.chainable = false;
                    }

                    // Another scheme found in the same string is routed again and success is
                    // reassigned there, so the result reflects the last scheme that matched.
                    continue;
                } else {
                    // When a found scheme matches no route, scanning stops and the schemes after
                    // it are not tried.
                    break;
                }
            }
        }

        return success;
    }

    /**
     * Starts with three empty mutable lists that callers fill directly; conditions and routeTables
     * must be filled in step.
     */
    public static final class SchemaRouterBuilder {
        public List<String> schemes;
        public List<Func0<Boolean>> conditions;
        public List<RouteTable> routeTables;

        public SchemaRouterBuilder() {
            schemes = new ArrayList<String>();
            conditions = new ArrayList<>();
            routeTables = new ArrayList<>();
        }
    }
}
