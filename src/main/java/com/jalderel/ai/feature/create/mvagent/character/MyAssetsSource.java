/*
 * Singleton asset source for the user's own assets, cached under the fixed key "my_assets".
 */
package com.jalderel.ai.feature.create.mvagent.character;

/**
 * The user's own assets.
 */
public final class MyAssetsSource extends AssetSource {
    public static final MyAssetsSource INSTANCE = new MyAssetsSource();

    @Override
    public String getKey() {
        return "my_assets";
    }

    /**
     * Every MyAssetsSource instance compares equal, which matches the constant hashCode below.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MyAssetsSource)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 1064227694;
    }

    @Override
    public String toString() {
        return "MyAssets";
    }
}
