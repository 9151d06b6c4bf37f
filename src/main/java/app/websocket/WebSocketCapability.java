/*
 * Single shared marker value for WebSocket support, whose equality depends on type, not identity.
 */
package app.websocket;

import capability.Capability;

/**
 * Singleton capability marker for WebSocket support.
 */
public final class WebSocketCapability implements Capability {

    private WebSocketCapability() {
        // Private constructor to enforce singleton pattern
    }

    public static final WebSocketCapability INSTANCE = new WebSocketCapability();

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Any WebSocketCapability equals this one. The hash is therefore a fixed constant, so
        // equal instances always share one hash.
        if (!(o instanceof WebSocketCapability)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return -1146563391;
    }

    @Override
    public String toString() {
        return "WebSocketCapability";
    }
}
