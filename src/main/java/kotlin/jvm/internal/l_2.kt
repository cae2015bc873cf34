package kotlin.jvm.internal

import android.support.v4.media.session.b_2
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.reflect.KClass
import kotlin.text.StringsKt

/**
 * [KClass] backed by a Java class, used when Kotlin reflection is not available.
 */
public class l_2(
    jClass: Class<*>
) : KClass<Any>, j_2 {

    @JvmField
    val a: Class<*> = jClass

    /**
     * Returns the simple name of the class, or `null` for an anonymous class.
     * Primitive and array classes are given their Kotlin names where known.
     */
    override fun a(): String? =
        when {
            // Anonymous classes have no usable simple name, so null is returned.
            a.isAnonymousClass -> null
            a.isLocalClass -> {
                val simpleName = a.getSimpleName()
                // A local class is looked up through its enclosing method first, then its
                // enclosing constructor, and each name is followed by '$'.
                val enclosingMethod = a.getEnclosingMethod()
                if (enclosingMethod != null) {
                    StringsKt.Z(simpleName, enclosingMethod.getName() + "$", simpleName)
                }
                else {
                    a.getEnclosingConstructor()?.let {
                        StringsKt.Z(simpleName, it.getName() + "$", simpleName)
                    } ?: StringsKt.Y('$', simpleName, simpleName)
                }
            }
            // Only arrays of primitives whose component name k_2.a resolves get a typed name plus
            // "Array". All other arrays give plain "Array".
            a.isArray -> {
                (if (a.componentType.isPrimitive) {
                    k_2.a(a.componentType.name)?.plus("Array")
                }
                else {
                    null
                }) ?: "Array"
            }
            else -> k_2.a(a.name) ?: a.simpleName
        }

    /**
     * Function classes listed in d are checked through s0_2.e with their list index. A primitive
     * Class never matches an instance in isInstance, so it is converted first.
     */
    override fun b(value: Any?): Boolean =
        d[a]?.let { s0_2.e(it, value) }
            ?: a.let { if (it.isPrimitive) b_2.t(n0_2.a(it)) else it }.isInstance(value)

    override fun c(): Class<*> = a

    /**
     * Equality and hashCode both go through b_2.t, so equal instances always hash alike.
     */
    override fun equals(other: Any?): Boolean =
        other is l_2 && b_2.t(this) == b_2.t(other)

    override fun hashCode(): Int = b_2.t(this).hashCode()

    override fun toString(): String = a.toString() + " (Kotlin reflection is not available)"

    companion object {
        @JvmField
        val c: k_2 = k_2(null)

        /**
         * Function classes mapped to their index in this list.
         */
        @JvmField
        val d: Map<Class<*>, Int> =
            listOf<Class<*>>(
                Function0::class.java,
                Function1::class.java,
                Function2::class.java,
                na.n_2::class.java,
                na.o_2::class.java,
                na.p_2::class.java,
                na.q_2::class.java,
                na.r_2::class.java,
                na.s::class.java,
                na.t::class.java,
                na.a_2::class.java,
                na.b_2::class.java,
                na.c_2::class.java,
                na.d_2::class.java,
                na.e_2::class.java,
                na.f_2::class.java,
                na.g_2::class.java,
                na.h::class.java,
                na.i_2::class.java,
                na.j_2::class.java,
                na.k_2::class.java,
                na.l_2::class.java,
                na.m_2::class.java
            ).mapIndexed { index, clazz -> Pair(clazz, index) }.toMap()
    }
}
