/*
 * Three provider values, stored in the provider field of each BillingOrder.
 */
package com.jalderel.ai.spec.payment

enum class BillingProvider { APPLE, GOOGLE, UNKNOWN }
