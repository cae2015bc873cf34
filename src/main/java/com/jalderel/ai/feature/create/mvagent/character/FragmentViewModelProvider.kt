/*
 * Obtains the reference-asset picker view model through Koin for a fragment, as a function object.
 * Each call asks the owner producer for the fragment whose ViewModelStore holds the model. It uses
 * that fragment's default creation extras and Koin scope, and passes no qualifier or parameters.
 */
package com.jalderel.ai.feature.create.mvagent.character

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class FragmentViewModelProvider(
    private val fragment: Fragment,
    private val ownerProducer: () -> Fragment,
) : () -> FastReferenceAssetPickerViewModel {

    /**
     * A typed form for use with FragmentOwnerProvider; it only widens both arguments and
     * delegates.
     */
    constructor(fragment: FastReferenceAssetPickerDialogFragment, ownerProducer: FragmentOwnerProvider) :
        this(fragment as Fragment, ownerProducer as () -> Fragment)

    private val qualifier: Qualifier? = null
    private val extrasProducer: (() -> CreationExtras)? = null
    private val parameters: (() -> ParametersHolder)? = null

    override fun invoke(): FastReferenceAssetPickerViewModel {
        // The owner must be a ViewModelStoreOwner, which every Fragment is. When the store already
        // holds an instance of this class, that instance is returned instead of a new one.
        val viewModelStore = (ownerProducer() as ViewModelStoreOwner).viewModelStore
        val extras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras
        return resolveViewModel(
            FastReferenceAssetPickerViewModel::class,
            viewModelStore,
            extras = extras,
            qualifier = qualifier,
            scope = fragment.getKoinScope(),
            parameters = parameters,
        )
    }
}
