package com.jalderel.ai.spec.agent.preview

/**
 * 参考视频忠实复刻契约。
 */
data class ReferenceFidelityContract(
    val fidelityMode: String,
    val subjectMode: String,
    val hookMode: String,
    val contractConfidence: String,
    val hookConfidence: String,
    val toneRegister: String,
    val leadPolicy: String,
    val coverageExpectation: String,
    val flowEngine: String,
    val flowEngineConfidence: String,
    val requiredFlowBeats: List<String>,
    val transformationBudget: String,
    val anchorTerms: List<String>,
    val forbiddenDrifts: List<String>,
    val contractRevision: Int,
    val contractSources: List<String>,
    val summary: String,
)
