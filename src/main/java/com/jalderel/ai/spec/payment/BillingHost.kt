/*
 * Declares an empty marker interface; implementing it adds no methods.
 */
package com.jalderel.ai.spec.payment

interface BillingHost
