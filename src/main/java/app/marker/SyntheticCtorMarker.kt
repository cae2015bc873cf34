/*
 * Declares a class whose constructor takes a nullable DefaultConstructorMarker and stores nothing.
 */
package app.marker

import kotlin.jvm.internal.DefaultConstructorMarker

class SyntheticCtorMarker(marker: DefaultConstructorMarker?)
