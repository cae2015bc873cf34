package com.jalderel.ai.feature.create.mvagent

/** Where the Seedance authorization agreement stands for the signed-in user. */
enum class SeedanceAuthorizationStatus { UNKNOWN, CHECKING, REQUIRED, CONFIRMING, SATISFIED }

typealias AgreementStatus = SeedanceAuthorizationStatus
