/*
 * Names numeric response codes as companion constants, read without an instance, such as
 * ResponseCode.SUCCESS.
 */
package com.obnevio.everconnection.profile

class ResponseCode {

    companion object {
        val SUCCESS = 20000
        val AUDITFAIL = 20007
        val AUDITPROCESS = 20008
        val SELFAUDITFAIL = 11517
        val SELFAUDITING = 11518
    }
}
