/*
 * Declares a component method that injects fields into a MultiShotCameraService.
 */
package com.evernote.client.gtm.tests

import com.evernote.util.MultiShotCameraService

interface BusinessCardChoiceScreenExperimentComponent {
    abstract fun inject(multiShotCameraService: MultiShotCameraService)
}
