/*
 * Reference to Tournament's id property; get casts the receiver to Tournament and returns its id.
 */
package unnamed

import kotlin.jvm.internal.PropertyReference1Impl

private object TournamentIdProperty : PropertyReference1Impl(Tournament::class.java, "id", "getId()I", 0) {
    override fun get(receiver: Any?): Any? = (receiver as Tournament).id
}
