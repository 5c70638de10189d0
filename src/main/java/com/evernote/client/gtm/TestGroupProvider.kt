/*
 * Base for providers that resolve the current group of one test id.
 */
package com.evernote.client.gtm

import com.evernote.client.gtm.tests.BaseTestGroupInterface

abstract class TestGroupProvider<T : BaseTestGroupInterface>(
    val testId: TestId
) {
    abstract fun getTestGroup(): T
}
