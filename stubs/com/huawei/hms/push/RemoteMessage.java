// Stand-in for Huawei HMS Push Kit (com.huawei.hms.push): one push message with its data payload and
// urgency, built by the host with the Builder and handed to HmsMessageService.onMessageReceived.
package com.huawei.hms.push;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class RemoteMessage {
    private final Map<String, String> data;
    private final int urgency;

    private RemoteMessage(Map<String, String> data, int urgency) {
        this.data = Collections.unmodifiableMap(new LinkedHashMap<>(data));
        this.urgency = urgency;
    }

    /** The data payload as a JSON object string; empty when the message carries no data. */
    public String getData() {
        return data.isEmpty() ? "" : new JSONObject(data).toString();
    }

    public Map<String, String> getDataOfMap() {
        return data;
    }

    /** 1 is high, 2 is normal. */
    public int getUrgency() {
        return urgency;
    }

    public static class Builder {
        private final Map<String, String> data = new LinkedHashMap<>();
        private int urgency = 2;

        /** {@code to} is the address the message is sent to; the host hands it over directly. */
        public Builder(String to) {
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setData(Map<String, String> values) {
            data.clear();
            data.putAll(values);
            return this;
        }

        /** Sets the urgency the message arrives with (1 high, 2 normal). */
        public Builder setUrgency(int urgency) {
            this.urgency = urgency;
            return this;
        }

        /**
         * Only the data and urgency are kept; the address given to the Builder is dropped, so
         * there is no getTo as in HMS.
         */
        public RemoteMessage build() {
            return new RemoteMessage(data, urgency);
        }
    }
}
