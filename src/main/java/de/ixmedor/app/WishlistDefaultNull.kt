/*
 * A one-argument function that ignores its input and always returns null.
 */
package de.ixmedor.app

import kotlin.jvm.internal.Lambda

object WishlistDefaultNull : Lambda<Void?>(1), Function1<Any?, Void?> {

    override fun invoke(item: Any?) = null
}
