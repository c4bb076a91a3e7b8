package com.evdanor.sample;

import com.evdanor.service.routingkey.PHRoutingKeyResolver;

import java.util.Arrays;
import java.util.List;

/** Names an exchange of the test samples and the fixed routing keys served for it. */
class FixedRoutingKeys implements PHRoutingKeyResolver {

    private final String exchangeName;
    private final List<String> routingKeys;

    FixedRoutingKeys(String exchangeName, String... routingKeys) {
        this.exchangeName = exchangeName;
        // The list is a fixed-size view over the varargs array, so keys cannot be added or
        // removed.
        this.routingKeys = Arrays.asList(routingKeys);
    }

    @Override
    public List<String> getRoutingKeys() {
        return routingKeys;
    }

    @Override
    public String exchangeName() {
        return exchangeName;
    }
}
