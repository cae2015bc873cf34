/*
 * A new value chosen by kind is built on each invoke: the Crashlytics instance for 0, list
 * serializers for effect labels or effect videos for 1 and 2, and Unit for every other kind,
 * including 3 and 4.
 */
package watermark.logging

import com.jalderel.ai.feature.create.onbeat.cache.EffectLabelDto
import com.jalderel.ai.feature.create.onbeat.cache.EffectVideoDto
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.serialization.builtins.ListSerializer

class LazyValueFactory(val kind: Int) : () -> Any {
    override fun invoke(): Any {
        return when (kind) {
            // Crashlytics 实例
            0 -> FirebaseCrashlytics.getInstance()
            // 效果标签 / 效果视频列表的序列化器
            1 -> ListSerializer(EffectLabelDto.serializer())
            2 -> ListSerializer(EffectVideoDto.serializer())
            3 -> { }
            4 -> { }
            else -> Unit
        }
    }
}
