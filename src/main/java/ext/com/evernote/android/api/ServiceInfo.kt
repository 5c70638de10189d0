package ext.com.evernote.android.api

import com.evernote.android.account.service.ServiceInfo
import com.evernote.android.api.rest.ServiceEnvironment

@JvmField
val serviceEnvironmentMapping = mutableMapOf<String, ServiceEnvironment>()

val ServiceInfo.environment
    get() = serviceEnvironmentMapping.getOrPut(serviceHost, {
        // Throws NoSuchElementException when no environment has this host; matches are cached per
        // host.
        ServiceEnvironment.values().first { it.serviceHost == serviceHost }
    })

/**
 * Function form of [environment] for callers that read it as getEnvironment().
 */
@JvmName("environmentOf")
fun ServiceInfo.getEnvironment(): ServiceEnvironment = environment
