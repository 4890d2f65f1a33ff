// Stand-in for the ByteDance ad SDK's ad request description (not in the registry).
package com.bytedance.sdk.openadsdk;

/**
 * Stores the code id, image size and download type but offers no getters, unlike the SDK's AdSlot,
 * which exposes them.
 */
public class AdSlot {

    private final String codeId;
    private final int imageWidth;
    private final int imageHeight;
    private final int downloadType;

    private AdSlot(Builder builder) {
        codeId = builder.codeId;
        imageWidth = builder.imageWidth;
        imageHeight = builder.imageHeight;
        downloadType = builder.downloadType;
    }

    public static class Builder {

        private String codeId;
        private int imageWidth;
        private int imageHeight;
        private int downloadType;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            imageWidth = width;
            imageHeight = height;
            return this;
        }

        public Builder setDownloadType(int downloadType) {
            this.downloadType = downloadType;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
