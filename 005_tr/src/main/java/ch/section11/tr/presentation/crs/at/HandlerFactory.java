/*
 * Wraps a fixed list of handlers in a HandlerResolver for JAX-WS services.
 */
package ch.section11.tr.presentation.crs.at;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.ws.handler.Handler;
import javax.xml.ws.handler.HandlerResolver;

/**
 * Builds the handler resolver of a JAX-WS service: every port the service creates afterwards gets
 * the given handlers as its chain, in this order.
 */
final class HandlerFactory {

    private HandlerFactory() {
    }

    @SuppressWarnings("rawtypes")
    static HandlerResolver build(Handler... handlers) {
        final List<Handler> chain = Arrays.asList(handlers);
        // Returns a fresh copy for every port, so one port changing its chain cannot alter
        // another's; the port info is ignored.
        return portInfo -> new ArrayList<>(chain);
    }
}
