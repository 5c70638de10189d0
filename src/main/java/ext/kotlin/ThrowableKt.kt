/*
 * Compares and hashes throwables by class, message and the whole cause chain, ignoring stack
 * traces, so equal throwables also get equal hashes.
 */
package ext.kotlin

fun Throwable?.equalsTypeAndMessage(other: Throwable?): Boolean =
    this === other || if (this == null) other == null
    else other != null && this::class.java == other::class.java
            && this.message.equals(other.message)
            && this.cause.equalsTypeAndMessage(other.cause)

fun Throwable.hashCodeTypeAndMessage(): Int =
    (message.hashCode() * 31 + javaClass.hashCode()) * 31 + (cause?.hashCodeTypeAndMessage() ?: 0)
