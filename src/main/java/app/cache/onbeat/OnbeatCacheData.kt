package app.cache.onbeat

import com.jalderel.ai.spec.discover.EffectVideoPage

/**
 * 메모리 또는 SharedPreferences에서 한 번에 로드하는 Onbeat 화면 캐시입니다.
 *
 * @property labels 라벨 목록입니다.
 * @property firstPage 첫 페이지입니다.
 */
data class OnbeatCacheData(
    val labels: List<String>,
    val firstPage: EffectVideoPage,
)
