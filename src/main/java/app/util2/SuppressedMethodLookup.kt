package app.util2

import java.lang.reflect.Method

internal object SuppressedMethodLookup {
    @JvmField
    val addSuppressedMethod: Method? = run {
        val throwableMethods = Throwable::class.java.methods
        // Matches by name and a single Throwable parameter; stays null when Throwable exposes no
        // such public method.
        val addSuppressed = throwableMethods.firstOrNull { method ->
            method.name == "addSuppressed" &&
                method.parameterTypes.size == 1 &&
                method.parameterTypes[0] == Throwable::class.java
        }
        // getSuppressed is looked up as well, but its result is not kept.
        throwableMethods.firstOrNull { method ->
            method.name == "getSuppressed"
        }
        addSuppressed
    }
}
