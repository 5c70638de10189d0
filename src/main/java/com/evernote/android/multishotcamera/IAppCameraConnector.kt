package com.evernote.android.multishotcamera

import android.content.Context
import android.content.Intent

import com.evernote.android.multishotcamera.businesscard.BusinessCardOcr

import io.reactivex.Single

/**
 * Interface between this library and the app. This should handle performing business card ocr,
 * or adding a contact if the app does not implement business cards.
 */
interface IAppCameraConnector {

    /**
     * Perform business card OCR.
     */
    fun businessCardOCR(authToken: String, imagePath: String, context: Context): Single<BusinessCardOcr>

    /*
     * If the android contact is created outside this module,
     * return the Android contact Uri as String.
     */
    fun convertToContact(): String

    /*
     * If contact Uri is taking the raw contact id,
     * return the raw contact raw id.
     * if it is taking by other methods,
     * return the ending id after converting.
     */
    fun getContactId(contact: String): Int

    /**
     * Give back an [Intent] to launch the business card details activity.
     */
    fun getLaunchBusinessCardDetailsIntent(context: Context, contactId: Int): Intent

    /**
     * Give back an [Intent] to launch the contact details activity.
     */
    fun getLaunchAddContactIntent(context: Context, contactInfo: String?): Intent

    /*
     * Give back an [Intent] to request adding the given contact.
     */
    fun getLaunchRequestAddContactIntent(context: Context, contact: String): Intent

    /**
     * Interface for instantiating AppCameraConnector.
     */
    interface Factory {
        /**
         * Implemented by the Application; Holder calls it only while no connector is cached yet.
         */
        fun createAppCameraConnector(): IAppCameraConnector
    }

    @Suppress("unused")
    /**
     * A holder to get an [IAppCameraConnector] from the application context.
     */
    class Holder private constructor() {
        companion object {
            /**
             * Created on the first get() and reused afterwards; nothing here clears it, so it
             * lasts as long as the process.
             */
            private var connector: IAppCameraConnector? = null

            /**
             * Lets Java code call Holder.get(context) without going through Companion.
             */
            @JvmStatic
            fun get(context: Context): IAppCameraConnector {
                return getAppCameraConnectorLazily(context)
            }

            private fun getAppCameraConnectorLazily(context: Context): IAppCameraConnector {
                if (connector == null) {
                    // The Application class must implement Factory; with any other application
                    // context this cast throws ClassCastException.
                    connector = (context.applicationContext as Factory).createAppCameraConnector()
                }
                return connector!!
            }
        }
    }

}
