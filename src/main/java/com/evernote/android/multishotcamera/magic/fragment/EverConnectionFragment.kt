/*
 * Shows a loading animation, runs business-card OCR on a captured image, and then either returns a
 * contact to the caller or fills a card view with the recognised fields. OCR starts in two ways: a
 * ScanCardData event on the Rx bus carries a file path, or onProcessingFinished takes the last
 * non-deleted image from mImageContainer. Both paths reach startBusinessCardOCR, which runs the
 * connector call on the io scheduler and handles the result on the main thread. mBusinessCardItems
 * records which field views the latest result filled, and hideNoValueItem uses it to hide the
 * rest. The buttons return to the camera preview or open contact screens built from the connector.
 */
package com.evernote.android.multishotcamera.magic.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.collection.ArrayMap

import com.evernote.android.multishotcamera.IAppCameraConnector
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.businesscard.BusinessCardOcr
import com.evernote.android.multishotcamera.magic.data.ScanCardData
import com.evernote.android.multishotcamera.magic.image.MagicImage
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer
import com.evernote.android.multishotcamera.magic.state.State
import com.evernote.android.rx.RxEventBus

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

import timber.log.Timber

class EverConnectionFragment : BaseMagicFragment(), View.OnClickListener {

    /**
     * The view fields stay null until initUI runs from onViewCreated, so every use goes through a
     * safe call.
     */
    private var mCardDataContainer: View? = null
    private var mSaveContainer: View? = null
    private var mLoadingContainer: View? = null
    private var mLoadingImg: GifImageView? = null
    /**
     * Decoded lazily by showProgressDialog and reused while it is non-null; hideProgressDialog and
     * onDestroyView recycle it and set it back to null.
     */
    private var mLoadingDrawable: GifDrawable? = null
    private lateinit var mAppCameraConnector: IAppCameraConnector
    // Card field view id -> whether the last OCR result filled that field
    private val mBusinessCardItems: ArrayMap<Int, Boolean> = ArrayMap(8)
    /**
     * Set in onCreate and disposed in onDetach, so bus events stop reaching this fragment once it
     * is detached.
     */
    private var mObserveScanCardDataDisposable: Disposable? = null

    /**
     * Registered in onCreate and removed in onDestroy; the container keeps a reference to it only
     * between those two calls.
     */
    private val mImageChangeListener: MagicImageContainer.ImageChangeListener =
        object : MagicImageContainer.ImageChangeAdapter() {
            // Deletions are ignored; only additions affect this screen.
            override fun onImageDeleted(image: MagicImage, position: Int, positionNonDeleted: Int) {
            }

            override fun onImageAdded(
                image: MagicImage,
                position: Int,
                positionNonDeleted: Int,
                undoDelete: Boolean
            ) {
                if (Timber.isLoggable(Log.INFO, null)) {
                    Timber.rawLog(Log.INFO, null, null, "onImageAdded position = " + position + Thread.currentThread().name)
                }
                // View changes are posted to the activity's UI thread, so the loading state
                // appears whatever thread reports the new image.
                mActivity.runOnUiThread { showProgressDialog() }
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initUI(view)
        initBusinessCardItem()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mImageContainer.addImageChangeListener(mImageChangeListener)
        mAppCameraConnector = IAppCameraConnector.Holder.get(mActivity)
        // Each ScanCardData event shows the loading state and starts OCR on its cardPath. There is
        // no observeOn, so showProgressDialog runs on whatever thread the bus emits on.
        mObserveScanCardDataDisposable = RxEventBus.instance().observe(ScanCardData::class.java)
            .subscribe {
                showProgressDialog()
                val cardPath = (it as ScanCardData).cardPath
                startBusinessCardOCR(cardPath)
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.amsc_fragment_ever_connection, container, false)
    }

    override fun onDestroy() {
        mImageContainer.removeImageChangeListener(mImageChangeListener)
        super.onDestroy()
    }

    override fun onDestroyView() {
        if (mLoadingDrawable != null) {
            mLoadingDrawable?.recycle()
        }
        mLoadingDrawable = null
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        mObserveScanCardDataDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    override fun onPreviewHidden(hidden: Boolean) {
        if (Timber.isLoggable(Log.INFO, null)) {
            Timber.rawLog(Log.INFO, null, null, "onPreviewHidden: hidden=$hidden")
        }
    }

    override fun onProcessingFinished() {
        if (Timber.isLoggable(Log.INFO, null)) {
            Timber.rawLog(Log.INFO, null, null, "onProcessingFinished: currentThread.name = " + Thread.currentThread().name)
        }
        // Processing has finished for the newest image, so OCR starts on its file.
        handleEverConnectionCard()
    }

    override fun onResume() {
        super.onResume()
        // Each time the fragment resumes, the activity moves to PREVIEW_STOPPED.
        mActivity.changeState(State.PREVIEW_STOPPED)
    }

    override fun onStateChangeExtension(newState: State, oldState: State) {
        if (Timber.isLoggable(Log.INFO, null)) {
            Timber.rawLog(Log.INFO, null, null, "onStateChangeExtension: newState=$newState, oldState=$oldState")
        }
    }

    /**
     * Hides the data and save containers and shows the loading container. If the GIF asset cannot
     * be read, the IOException is only printed, and the container stays visible with no animation.
     */
    private fun showProgressDialog() {
        mCardDataContainer?.visibility = View.GONE
        mSaveContainer?.visibility = View.GONE
        mLoadingContainer?.visibility = View.VISIBLE
        try {
            if (mLoadingDrawable == null) {
                mLoadingDrawable = GifDrawable(mActivity.assets, "amsc_yx_connection_loading.gif")
                mLoadingImg?.setImageDrawable(mLoadingDrawable)
            } else {
                mLoadingImg?.setImageDrawable(mLoadingDrawable)
            }
            if (mLoadingImg != null) {
                mLoadingImg?.visibility = View.VISIBLE
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * The drawable is cleared from the image view before it is recycled, so the view is not left
     * holding a recycled drawable. Setting it to null makes the next showProgressDialog decode a
     * fresh one.
     */
    private fun hideProgressDialog() {
        mLoadingContainer?.visibility = View.GONE
        mLoadingImg?.setImageDrawable(null)
        if (mLoadingDrawable != null) {
            mLoadingDrawable?.recycle()
        }
        mLoadingDrawable = null
    }

    private fun handleEverConnectionCard() {
        if (Timber.isLoggable(Log.INFO, null)) {
            Timber.rawLog(Log.INFO, null, null, "handleEverConnectionCard: currentThread.name = " + Thread.currentThread().name)
        }
        // Off the main thread, the method posts itself to the UI thread and returns, so everything
        // below runs only on the main looper.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mActivity.runOnUiThread {
                handleEverConnectionCard()
            }
            return
        }
        // mCardDataContainer is null until initUI has run; without the views there is nothing to
        // show a result in.
        if (mCardDataContainer == null) {
            return
        }
        // size is only logged; the OCR uses just the last non-deleted image.
        val size: Int = mImageContainer.getSize(false)
        val image: MagicImage? = mImageContainer.getLastImage(false)
        if (image == null) {
            return
        }
        // Returns early when the image has no file on disk yet.
        val file: File = image.fileHelper.getFileIfExists(image) ?: return
        if (Timber.isLoggable(Log.INFO, null)) {
            Timber.rawLog(Log.INFO, null, null, "size=$size, file=${file.absolutePath}")
        }
        val path = file.absolutePath
        startBusinessCardOCR(path)
    }

    /**
     * All three containers start hidden and show only after showProgressDialog or showResultData.
     * getView() already returns the inflated view here because onViewCreated is called after
     * onCreateView.
     */
    private fun initUI(view: View) {
        mLoadingContainer = view.findViewById(R.id.amsc_ever_loading_container)
        mLoadingImg = view.findViewById(R.id.amsc_ever_connection_loading_img)
        if (mLoadingContainer != null) {
            mLoadingContainer?.visibility = View.GONE
        }
        mCardDataContainer = view.findViewById(R.id.amsc_ever_data_container)
        if (mCardDataContainer != null) {
            mCardDataContainer?.visibility = View.GONE
        }
        mSaveContainer = view.findViewById(R.id.amsc_ever_save_container)
        if (mSaveContainer != null) {
            mSaveContainer?.visibility = View.GONE
        }
        (getView()?.findViewById<ImageView>(R.id.amsc_amsc_ever_connection_close) as ImageView)
            .setOnClickListener(this)
        (getView()?.findViewById<TextView>(R.id.amsc_ever_connection_make_card) as TextView)
            .setOnClickListener(this)
        (getView()?.findViewById<TextView>(R.id.amsc_ever_connection_edit_info) as TextView)
            .setOnClickListener(this)
    }

    /**
     * Shows the card and save containers, then fills only the field views whose entry name matches
     * a branch; names with an empty branch, or none at all, leave nothing shown.
     */
    private fun showResultData(cardInfo: BusinessCardOcr) {
        mCardDataContainer?.visibility = View.VISIBLE
        mSaveContainer?.visibility = View.VISIBLE
        // Every flag is reset first, so a field filled by an earlier result is hidden unless this
        // result fills it again.
        resetBusinessCardItem()

        try {
            cardInfo.result.forEach {
                when (it.name) {
                    "网址" -> {
                    }
                    "姓名" -> {
                        getView()?.findViewById<TextView>(R.id.amsc_nick_name)?.text = it.value
                        // The avatar text is the first character of the name value.
                        getView()
                            ?.findViewById<TextView>(R.id.amsc_user_avatar)?.text =
                            (it.value)[0].toString()
                        mBusinessCardItems[R.id.amsc_nick_name] = true
                    }
                    "职位" -> {
                        getView()?.findViewById<TextView>(R.id.amsc_job_title)?.text = it.value
                        mBusinessCardItems[R.id.amsc_job_title] = true
                    }
                    "电话" -> {
                    }
                    "手机" -> {
                        getView()?.findViewById<TextView>(R.id.amsc_phone)?.text = it.value
                        mBusinessCardItems[R.id.amsc_phone] = true
                    }
                    "英文姓名" -> {
                        it.value
                    }
                    "英文公司" -> {
                    }
                    "公司" -> {
                        getView()?.findViewById<TextView>(R.id.amsc_company)?.text = it.value
                        mBusinessCardItems[R.id.amsc_company] = true
                    }
                    "地址" -> {
                        getView()?.findViewById<TextView>(R.id.amsc_address)?.text = it.value
                        mBusinessCardItems[R.id.amsc_address] = true
                    }
                    "微信" -> {
                        getView()?.findViewById<TextView>(R.id.amsc_weixin)?.text = it.value
                        mBusinessCardItems[R.id.amsc_weixin] = true
                    }
                    "邮箱" -> {
                        getView()?.findViewById<TextView>(R.id.amsc_email)?.text = it.value
                        mBusinessCardItems[R.id.amsc_email] = true
                    }
                    "QQ" -> {

                    }
                }
            }
            // Runs only after every entry is handled; an exception in any entry skips the
            // remaining entries and this call.
            hideNoValueItem()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Keeps the seven keys from initBusinessCardItem and sets only their values to false.
     */
    private fun resetBusinessCardItem() {
        mBusinessCardItems.forEach {
            mBusinessCardItems[it.key] = false
        }
    }

    /**
     * A field view is visible exactly when the latest result set its flag to true.
     */
    private fun hideNoValueItem() {
        mBusinessCardItems.forEach {
            if (mBusinessCardItems[it.key] == false) {
                getView()?.findViewById<View>(it.key)?.visibility = View.GONE
            } else {
                getView()?.findViewById<View>(it.key)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * These seven ids are the only views that hideNoValueItem shows or hides.
     */
    private fun initBusinessCardItem() {
        mBusinessCardItems[R.id.amsc_nick_name] = false
        mBusinessCardItems[R.id.amsc_job_title] = false
        mBusinessCardItems[R.id.amsc_company] = false
        mBusinessCardItems[R.id.amsc_phone] = false
        mBusinessCardItems[R.id.amsc_email] = false
        mBusinessCardItems[R.id.amsc_weixin] = false
        mBusinessCardItems[R.id.amsc_address] = false
    }

    /**
     * Returns without doing anything when the fragment has no context, for example after it is
     * detached. A missing auth token extra becomes an empty string.
     */
    private fun startBusinessCardOCR(imageFilePath: String) {
        val context = this.context
        if (context == null) {
            return
        }
        val authToken =
            requireActivity().intent.getStringExtra(EXTRA_AUTH_TOKEN)
                ?: ""
        // The OCR call subscribes on Schedulers.io() and is observed on the main thread, so both
        // callbacks may touch views. The returned Disposable is not stored.
        mAppCameraConnector.businessCardOCR(authToken, imageFilePath, requireContext())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hideProgressDialog()
                // A null result hides the loading state and shows a toast; the card stays hidden.
                if (it == null) {
                    Toast.makeText(requireContext(), "识别名片失败", Toast.LENGTH_SHORT).show()
                } else {
                    // When the launching intent sets EXTRA_IS_RETURN_DATA, the contact goes back
                    // to the caller as RESULT_OK under EXTRA_DATA, and the activity finishes
                    // instead of showing the card.
                    val isReturn =
                        requireActivity().intent.getBooleanExtra(EXTRA_IS_RETURN_DATA, false)
                    if (isReturn) {
                        val intent = Intent()
                        val contact = mAppCameraConnector.convertToContact()
                        intent.putExtra(EXTRA_DATA, contact)
                        requireActivity().setResult(Activity.RESULT_OK, intent)
                        requireActivity().finish()
                    } else {
                        showResultData(it)
                    }
                }

            }, {
                // On error the loading state is hidden and the throwable is only printed, leaving
                // an empty screen.
                hideProgressDialog()
                it.printStackTrace()
            })
    }

    /**
     * Handles only REQUEST_ADD_CONTACT, which the make-card button starts. Success opens the
     * details screen for the new contact and finishes the activity; anything else shows a toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_ADD_CONTACT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A missing EXTRA_DATA string is passed to getContactId as an empty string.
                val contactId = mAppCameraConnector.getContactId(
                    data.getStringExtra(EXTRA_DATA) ?: ""
                )
                startActivity(
                    mAppCameraConnector.getLaunchBusinessCardDetailsIntent(
                        requireContext(),
                        contactId
                    )
                )
                mActivity.finish()
            } else {
                Toast.makeText(requireContext(), "生成名片失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Dispatches the three buttons that initUI wires to this listener.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.amsc_amsc_ever_connection_close -> {
                mCardDataContainer?.visibility = View.GONE
                mSaveContainer?.visibility = View.GONE
                // The magic-mode toggle follows the last non-deleted image, or is off when there
                // is none, before the activity returns to the preview.
                val image: MagicImage? = mImageContainer.getLastImage(false)
                if (image != null) {
                    mActivity.getCameraActionsFragment().setMagicModeEnabled(image.isMagicMode())
                } else {
                    mActivity.getCameraActionsFragment().setMagicModeEnabled(false)
                }
                mActivity.changeStateToPreview()
            }
            R.id.amsc_ever_connection_make_card -> {
                // The result comes back to onActivityResult under REQUEST_ADD_CONTACT.
                startActivityForResult(
                    mAppCameraConnector.getLaunchRequestAddContactIntent(
                        requireContext(),
                        mAppCameraConnector.convertToContact()
                    ), REQUEST_ADD_CONTACT
                )
            }
            R.id.amsc_ever_connection_edit_info -> {
                startActivity(
                    mAppCameraConnector.getLaunchAddContactIntent(
                        requireContext(),
                        mAppCameraConnector.convertToContact()
                    )
                )
                // The activity finishes straight after starting the edit screen; no result is
                // awaited.
                mActivity.finish()
            }
        }
    }

    companion object {
        const val TAG = "EverConnectionFragment"

        /**
         * Intent extra keys: the first and last are read from the hosting activity's intent, and
         * EXTRA_DATA names both the returned contact and the string read in onActivityResult.
         */
        const val EXTRA_IS_RETURN_DATA = "extra_is_return_data"
        const val EXTRA_DATA = "extra_data"
        const val EXTRA_AUTH_TOKEN = "extra_auth_token"

        /**
         * Request code matched in onActivityResult for the make-card flow.
         */
        private const val REQUEST_ADD_CONTACT = 101
    }
}
