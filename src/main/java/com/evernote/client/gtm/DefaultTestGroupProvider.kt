/*
 * Provides the group that TestGroups returns for its test id, cast unchecked to T.
 */
package com.evernote.client.gtm

import com.evernote.client.gtm.tests.BaseTestGroupInterface

class DefaultTestGroupProvider<T : BaseTestGroupInterface>(
    testId: TestId
) : TestGroupProvider<T>(testId) {

    override fun getTestGroup(): T {
        return TestGroups.getEnabledTestGroupNonNull(testId) as T
    }
}
