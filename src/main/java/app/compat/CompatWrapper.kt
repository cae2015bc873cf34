package app.compat

import android.view.ContentInfo
import android.view.ViewGroup

import androidx.collection.LruCache

import com.jalderel.ai.cpsm.adapter.Asset

import java.lang.reflect.Field
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Multi-purpose adapter around [target]; [kind] selects which of the implemented roles an instance serves.
 */
class CompatWrapper(
    val target: Any?,
    val kind: Int
) {

    companion object {
        private fun createTarget(
            i: Int
        ): Any {
            // Kind 16 gets a CopyOnWriteArrayList and kind 19 an LRU cache of 50 entries. Every other
            // kind gets a plain lock object.
            return when (i) {
                16 -> {
                    val copyOnWriteArrayList = CopyOnWriteArrayList<Any?>()
                    copyOnWriteArrayList
                }

                19 -> LruCache<String, Any>(50)
                else -> Any()
            }
        }
    }

    constructor(group: ViewGroup) : this(group.overlay, 23)

    constructor(i: Int) : this(createTarget(i), i)

    /**
     * Both asset accessors lock this wrapper, so reads and writes on the shared map are
     * serialized. The target must be the LruCache built by the Int constructor with 19, or the cast
     * throws ClassCastException.
     */
    @Synchronized
    fun getAsset(url: String): Asset? {
        @Suppress("UNCHECKED_CAST")
        val map = target as LruCache<String, Any>
        val get = map.get(url)
        return get as Asset?
    }

    @Synchronized
    fun putAsset(url: String, asset: Asset) {
        @Suppress("UNCHECKED_CAST")
        val map = target as LruCache<String, Any>
        map.put(url, asset)
    }

    /**
     * Access checks are lifted once here, so later reflective use of the field does not fail on
     * visibility.
     */
    constructor(field: Field) : this(field, 25) {
        field.setAccessible(true)
    }

    constructor(info: ContentInfo) : this(info, 8)

    /**
     * Only kind 8 gets a custom description; every other kind uses the default toString.
     */
    override fun toString(): String = when (kind) {
        8 -> "ContentInfoCompat{${target as ContentInfo}}"
        else -> super.toString()
    }
}
