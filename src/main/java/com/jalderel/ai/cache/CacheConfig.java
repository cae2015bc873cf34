/*
 * Represents a fixed configuration whose values exist only as constants inside equals, hashCode
 * and toString.
 */
package com.jalderel.ai.cache;

public final class CacheConfig {
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CacheConfig)) {
            return false;
        }
        // Both operands are the constant 0.0f, so any two CacheConfig instances compare equal.
        return Float.compare(0.0f, 0.0f) == 0;
    }

    @Override
    public final int hashCode() {
        // The hash is constant: 10*31+50 = 360, then 360*31+200000000 = 200011160, and int
        // overflow in the later multiplications leaves -1062802329 after 1231 is added for true.
        int d = (((Integer.hashCode(10) * 31 + Integer.hashCode(50)) * 31 + Long.hashCode(200000000L)) * 31
                + Float.hashCode(0.0f)) * 31;
        return Boolean.hashCode(true) + d;
    }

    @Override
    public final String toString() {
        return "Config(poolSize=10, l1CacheEntries=50, l2CacheBytes=200000000, unselectedVolume=0.0, loopEnabled=true)";
    }
}
