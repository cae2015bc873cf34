/*
 * Bounded map from String keys to cached values, whose value type and size limit both depend on
 * kind. Each override checks the key or value type first and answers null, false or the default
 * for anything else, so a wrong-typed call never reaches the underlying map. After each insert
 * LinkedHashMap calls removeEldestEntry, which drops the eldest entry once the limit is passed.
 * With accessOrder true, the eldest entry is the least recently used one.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
   * Small LRU map keyed by URL. Kind 0 holds players (at most 3, evicted ones are released);
   * any other kind holds bitmaps (at most 10).
   */
  public final class BitmapLruCache extends LinkedHashMap {
    /**
     * Chooses both the value type the casts expect and the size limit; 0 is the only value treated
     * specially.
     */
    public final int kind;

    public BitmapLruCache(int initialCapacity, float loadFactor, boolean accessOrder, int kind) {
      super(initialCapacity, loadFactor, accessOrder);
      this.kind = kind;
    }

    @Override
    public final Object remove(Object key) {
      switch (kind) {
        case 0:
          // Stored values must match kind, otherwise this cast throws ClassCastException.
          return !(key instanceof String) ? null : (androidx.media3.exoplayer.p_2) super.remove((String) key);
        default:
          return !(key instanceof String) ? null : (Bitmap) super.remove((String) key);
      }
    }

    @Override
    public final boolean remove(Object key, Object value) {
      switch (kind) {
        case 0:
          // Removes only when both key and value have the types this kind expects; a mismatch
          // returns false and leaves the map untouched.
          return key instanceof String && value instanceof androidx.media3.exoplayer.p_2
                  ? super.remove((String) key, (androidx.media3.exoplayer.p_2) value) : false;
        default:
          return key instanceof String && value instanceof Bitmap ? super.remove((String) key, (Bitmap) value) : false;
      }
    }

    @Override
    public final boolean containsKey(Object key) {
      switch (kind) {
        case 0:
          return !(key instanceof String) ? false : super.containsKey((String) key);
        default:
          return !(key instanceof String) ? false : super.containsKey((String) key);
      }
    }

    @Override
    public final boolean containsValue(Object value) {
      switch (kind) {
        case 0:
          return !(value instanceof androidx.media3.exoplayer.p_2) ? false
                  : super.containsValue((androidx.media3.exoplayer.p_2) value);
        default:
          return !(value instanceof Bitmap) ? false : super.containsValue((Bitmap) value);
      }
    }

    @Override
    public final Object get(Object key) {
      switch (kind) {
        case 0:
          return !(key instanceof String) ? null : (androidx.media3.exoplayer.p_2) super.get((String) key);
        default:
          return !(key instanceof String) ? null : (Bitmap) super.get((String) key);
      }
    }

    @Override
    public final Object getOrDefault(Object key, Object defaultValue) {
      switch (kind) {
        case 0:
          // A non-String key returns defaultValue itself, skipping the cast applied on the other
          // path.
          return key instanceof String
                  ? (androidx.media3.exoplayer.p_2) super.getOrDefault((String) key,
                  (androidx.media3.exoplayer.p_2) defaultValue) : defaultValue;
        default:
          return key instanceof String ? (Bitmap) super.getOrDefault((String) key, (Bitmap) defaultValue) : defaultValue;
      }
    }

    @Override
    public final boolean removeEldestEntry(Map.Entry eldest) {
      switch (kind) {
        case 0:
          {
            boolean evict;
            // This runs after the new entry is already in, so inserting a fourth distinct key
            // evicts one and leaves three.
            if (super.size() <= 3) {
              evict = false;
            } else {
              if (eldest != null) {
                androidx.media3.exoplayer.p_2 player = (androidx.media3.exoplayer.p_2) eldest.getValue();
                // S() is called on the evicted value before the map drops it. A null value skips
                // that call, but the entry is still evicted.
                if (player != null) {
                  ((androidx.media3.exoplayer.f0_2) player).S();
                }
              }
              evict = true;
            }
            return evict;
          }
        default:
          // Same timing: the eleventh entry pushes out the eldest, keeping ten.
          return super.size() > 10;
      }
    }
  }
