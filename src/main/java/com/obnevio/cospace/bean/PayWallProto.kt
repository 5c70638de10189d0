/*
 * Serializable set of four numeric limits. The no-arg constructor gives the declared defaults,
 * while createPayWallProto overwrites all four at once.
 */
package com.obnevio.cospace.bean

import java.io.Serializable

class PayWallProto : Serializable {
    var countLimit = 20
    var sharableCountLimit = 1
    var memberCountLimit = 3
    /**
     * Unlike the other limits this one is nullable, though the factory always sets a non-null
     * value.
     */
    var notebookLimit: Int? = 250

    companion object {
        fun createPayWallProto(
            countLimit: Int,
            sharableCountLimit: Int,
            memberCountLimit: Int,
            notebookLimit: Int
        ): PayWallProto {
            return PayWallProto().apply {
                this.countLimit = countLimit
                this.sharableCountLimit = sharableCountLimit
                this.memberCountLimit = memberCountLimit
                this.notebookLimit = notebookLimit
            }
        }
    }
}
