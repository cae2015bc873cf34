/*
 * Names the agent kinds, each tied to a fixed string value.
 */
package com.jalderel.ai.spec.agent

enum class AgentName(val value: String) {
    MV_AGENT("mv_agent"),
    MV_UNIFIED_UPGRADE_AGENT("mv_unified_upgrade_agent"),
    MV_EXPERT_AGENT("mv_expert_agent"),
    VM_AGENT("vm_agent"),
    MC_AGENT("mc_agent"),
    EFFECTS_AGENT("effects_agent");

    companion object {
        /**
         * Returns null when no entry's value matches exactly; the match is case-sensitive.
         */
        fun fromValue(v: String): AgentName? = entries.find { it.value == v }
    }
}
