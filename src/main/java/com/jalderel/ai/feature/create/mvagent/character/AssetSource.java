package com.jalderel.ai.feature.create.mvagent.character;

/**
 * Source of assets to load.
 */
public abstract class AssetSource {

    /**
     * Cache key of this source.
     */
    public abstract String getKey();

    /**
     * An image picked from the user's own files, given by its URI; a slot that takes it keeps the
     * URI and no preset id.
     */
    public static final class Custom extends AssetSource {
        public final String uriString;

        public Custom(String uriString) {
            this.uriString = uriString;
        }

        public String getUriString() {
            return uriString;
        }

        @Override
        public String getKey() {
            return "custom_" + uriString;
        }
    }
}
