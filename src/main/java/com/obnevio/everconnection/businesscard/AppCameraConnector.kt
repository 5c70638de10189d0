/*
 * Implements the multishot camera's IAppCameraConnector for this app. OCR and contact conversion
 * go to BusinessCardUtil, and contact ids are read from contact JSON. Each launch method returns
 * an intent for a Flutter page or for TransitActivity.
 */
package com.obnevio.everconnection.businesscard

import android.content.Context
import android.content.Intent

import com.evernote.android.multishotcamera.IAppCameraConnector
import com.evernote.android.multishotcamera.businesscard.BusinessCardOcr
import com.google.gson.Gson
import com.obnevio.everconnection.activity.TransitActivity
import com.obnevio.everconnection.flutter.FlutterPage
import com.obnevio.everconnection.profile.Contact

import io.reactivex.Single

class AppCameraConnector: IAppCameraConnector {
    override fun businessCardOCR(authToken: String, imagePath: String, context: Context): Single<BusinessCardOcr> {
        return BusinessCardUtil.startBusinessCardOcr(authToken, imagePath, context)
    }

    /**
     * Reads what the last startBusinessCardOcr run stored, so it reflects a scan only after that
     * Single has finished.
     */
    override fun convertToContact(): String {
        return BusinessCardUtil.convertToContact()
    }

    override fun getContactId(contact: String): Int {
        // Parses the whole contact JSON, such as convertToContact's output, only to read its id.
        return Gson().fromJson(contact, Contact::class.java).id
    }

    override fun getLaunchAddContactIntent(context: Context, contactInfo: String?): Intent {
        return FlutterPage.getLaunchAddContactIntent(context, contactInfo,"scanCard")
    }

    override fun getLaunchRequestAddContactIntent(context: Context, contact: String): Intent {
        // The fixed 3 arrives in TransitActivity as the addType extra.
        return TransitActivity.getLaunchRequestAddContactIntent(context, contact,3)
    }

    override fun getLaunchBusinessCardDetailsIntent(context: Context, contactId: Int): Intent {
        return FlutterPage.getLaunchBusinessCardDetailsIntent(context, null, contactId)
    }
}
