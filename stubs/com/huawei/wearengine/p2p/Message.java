// Stand-in for Huawei Wear Engine (com.huawei.wearengine.p2p): a payload sent to the watch app.
package com.huawei.wearengine.p2p;

public class Message {
    private final byte[] payload;
    private final boolean encrypt;

    private Message(byte[] payload, boolean encrypt) {
        this.payload = payload;
        this.encrypt = encrypt;
    }

    public static class Builder {
        private byte[] payload = new byte[0];
        private boolean encrypt;

        public Builder setPayload(byte[] payload) {
            this.payload = payload.clone();
            return this;
        }

        public Builder setEnableEncrypt(boolean encrypt) {
            this.encrypt = encrypt;
            return this;
        }

        public Message build() {
            return new Message(payload, encrypt);
        }
    }
}
