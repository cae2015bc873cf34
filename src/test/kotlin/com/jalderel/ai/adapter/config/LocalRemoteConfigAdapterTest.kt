package com.jalderel.ai.adapter.config

import app.settings.RemoteFeatureFlags
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LocalRemoteConfigAdapterTest {
    @Test
    fun featureModuleFlagsDefaultOnAndUnknownKeysOff() {
        val config = LocalRemoteConfigAdapter()
        for (flag in RemoteFeatureFlags.featureModules.values) assertTrue(flag, config.getBoolean(flag))
        // The module names themselves are not flags, so a key typo turns its feature off.
        assertFalse(config.getBoolean("mv_agent"))
        assertEquals("", config.getString("anything"))
        assertEquals(0L, config.getLong("anything"))
    }
}
