package com.jalderel.ai.feature.create

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Casts whatever ownerProducer returns to ViewModelStoreOwner, so a null or non-owner result makes
 * the cast throw.
 */
class ViewModelOwnerProducer(
  private val ownerProducer: () -> Any?,
) : () -> ViewModelStoreOwner {
  override fun invoke(): ViewModelStoreOwner {
    return ownerProducer() as ViewModelStoreOwner
  }
}
