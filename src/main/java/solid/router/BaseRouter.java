/*
 * ParamsBuilder gathers parameters through chained put and putAll calls into a public HashMap that
 * callers read directly.
 */
package solid.router;

import java.util.HashMap;
import java.util.Map;

import solid.bean.BaseBean;

/**
 * Base of the app's routers (beans the app registers): a matched route's parameters are gathered in
 * a ParamsBuilder.
 */
public abstract class BaseRouter extends BaseBean {

    /** The parameters of one matched route, by name; a later put of the same name replaces. */
    public static class ParamsBuilder {
        public final Map<String, Object> params = new HashMap<>();

        public ParamsBuilder put(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public ParamsBuilder putAll(Map<String, ?> values) {
            // Entries in values overwrite same-named ones already present; a null map throws
            // NullPointerException.
            params.putAll(values);
            return this;
        }
    }
}
