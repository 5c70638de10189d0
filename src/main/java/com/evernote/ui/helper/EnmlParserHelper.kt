/*
 * Scans ENML note markup with an XmlPull parser to answer three questions. It checks whether a
 * note has text or an image, lists its audio en-media resources with filename and downloaded state
 * from the Resources provider, and finds the first audio's duration and size. getEnmlParseBean
 * feeds parserEnmlForDurationAndSize, which does the work on the IO scheduler and reports to a
 * ParserEnmlCallBack on the main thread. On a parse error the stack trace is printed and whatever
 * was collected so far is returned.
 */
package com.evernote.ui.helper

import android.database.Cursor
import com.evernote.audio.TimeFormat
import com.evernote.client.AppAccount
import com.evernote.publicinterface.EvernoteContract
import com.evernote.util.MemoryStatus
import com.evernote.util.MimeUtil
import com.evernote.util.TextUtil
import com.obnevio.audiotranscribe.common.TranscribeUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.StringReader
import kotlin.jvm.internal.Ref
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

object EnmlParserHelper {

    const val ENML_TAG_EN_MEDIA = "en-media"
    const val ENML_TAG_EN_MEDIA_ATTRIBUTE_TYPE = "type"
    const val ENML_TAG_EN_MEDIA_ATTRIBUTE_HASH = "hash"
    const val ENML_TAG_EN_MEDIA_ATTRIBUTE_STYLE ="style"

    /**
     * 判断资源是否已经下载
     */
    fun isAudioFileDownLoadEd(style: String?): Boolean {
        // A null or empty style gives false; otherwise only the exact string "1" counts as
        // downloaded, so "0" or " 1" give false.
        if (!TextUtil.isEmpty(style)) {
            return style == "1"
        }
        return false
    }

    /**
     * 判断这篇笔记是否包含 文字 或 图片
     */
    fun isNoteHaveWordsAndImgs(enml: String) : Boolean {
        var isNoteHaveImg = false
        var isNoteHaveWords = false
        try {
            val parser = XmlPullParserFactory.newInstance().newPullParser()
            // Set by every start tag and cleared by every end tag, so only text between a start
            // tag and the next end tag counts. In "<div>a<br/>b</div>", "a" counts, but "b"
            // follows the end of br and is ignored.
            var bIsStartTag = false
            val bufTxt = StringBuilder()
            parser.setInput(StringReader(enml))
            var eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        val AllTagName = parser.name
                        val attrCount = parser.attributeCount
                        if (AllTagName == ENML_TAG_EN_MEDIA && attrCount > 0) {
                            var i = 0
                            while (i < attrCount) {
                                val attrName = parser.getAttributeName(i)
                                val attrValue = parser.getAttributeValue(i)
                                // Once an image type has been seen it is never overwritten, so
                                // later non-image media cannot reset the flag.
                                if (!isNoteHaveImg && attrName == ENML_TAG_EN_MEDIA_ATTRIBUTE_TYPE) {
                                    isNoteHaveImg = MimeUtil.isImage(attrValue)
                                }
                                i++
                            }
                        }
                        bIsStartTag = true
                    }

                    XmlPullParser.TEXT -> {
                        val tagTxt = parser.text
                        if (bIsStartTag) {
                            // Whitespace-only text is skipped, but non-blank text is appended
                            // untrimmed.
                            if (!TextUtil.isEmpty(tagTxt.trim())) {
                                bufTxt.append(tagTxt)
                            }
                        }
                        if (!isNoteHaveWords && !TextUtil.isEmpty(bufTxt.toString())) {
                            isNoteHaveWords = true
                        }
                    }

                    XmlPullParser.END_TAG -> {
                        bIsStartTag = false
                    }
                }
                eventType = parser.next()
            }
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        } finally {
            // Returning from finally discards any exception thrown in the try block, not just the
            // caught parse error, and returns the flags found so far.
            return isNoteHaveImg || isNoteHaveWords
        }
    }

    fun getEnmlParseBean(enml: String, mAccount : AppAccount): List<EnmlParseBean> {
        var mCursor: Cursor? = null
        val list = ArrayList<EnmlParseBean>()
        try {
            val parser = XmlPullParserFactory.newInstance().newPullParser()
            parser.setInput(StringReader(enml))
            var eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    val AllTagName = parser.name
                    val attrCount = parser.attributeCount
                    // A bean is built for every en-media tag, but only those with an audio MIME
                    // type are kept below.
                    if (AllTagName == ENML_TAG_EN_MEDIA) {
                        val enmlParseBean = EnmlParseBean()
                        if (attrCount > 0) {
                            var i = 0
                            while (i < attrCount) {
                                val attrName = parser.getAttributeName(i)
                                val attrValue = parser.getAttributeValue(i)
                                if (attrName == ENML_TAG_EN_MEDIA_ATTRIBUTE_TYPE) {
                                    enmlParseBean.type = attrValue
                                }
                                if (attrName == ENML_TAG_EN_MEDIA_ATTRIBUTE_HASH) {
                                    enmlParseBean.hash = attrValue
                                }
                                i++
                            }
                        }
                        if (MimeUtil.isAudio(enmlParseBean.type)) {
                            val projection = arrayOf("filename", "cached")
                            // The stored hash is matched by its hex form, compared
                            // case-insensitively, so the hash attribute may be hex in upper or
                            // lower case.
                            mCursor = mAccount.queryHelper.query(EvernoteContract.Resources.CONTENT_URI, projection,  "lower(hex(hash)) = lower(?)", arrayOf(enmlParseBean.hash), null)
                            if (mCursor != null && mCursor.moveToFirst()) {
                                val fileName = mCursor.getString(0)
                                val style = mCursor.getString(1)
                                enmlParseBean.isDownLoadEd = isAudioFileDownLoadEd(style)
                                enmlParseBean.name = fileName
                            }
                            // The bean is added even when no resource row matches; its name and
                            // isDownLoadEd then stay at their defaults.
                            list.add(enmlParseBean)
                            // Each query's cursor is closed before the next en-media tag, so at
                            // most one cursor is open at a time.
                            mCursor?.close()
                        }
                    }
                }
                eventType = parser.next()
            }
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        } finally {
            // This covers an exception thrown between a query and its close; the list gathered so
            // far is still returned.
            mCursor?.close()
            return list;
        }
    }

    /**
     * 解析 enml 用于查找展示
     */
    fun parserEnmlForDurationAndSize(enml: String, mAccount : AppAccount, isLinked : Boolean, noteGuid : String, parserBeanResult: ParserEnmlCallBack?) {
        //使用cursor记录和保证mCursor可以在接下来在正确的时机关闭
        val mCursor = Ref.ObjectRef<Cursor>()
        // Both the ENML scan and the provider queries run on the IO scheduler, and the result is
        // delivered on the main thread.
        Observable.create<NoteDurationAndSizeBean> { emitter ->
            try {
                val enmlParseBean = getEnmlParseBean(enml, mAccount)
                // With no audio resource, nothing is emitted and only onComplete follows, so the
                // callback is never called.
                if (enmlParseBean.size != 0) {
                    // Only the first audio resource in document order is measured.
                    val enmlParseBean = enmlParseBean[0]
                    val durationAndSizeBean = NoteDurationAndSizeBean()
                    val mUriToPlay = EvernoteContract.ResourceDataUris.data(mAccount.info().userId, isLinked, noteGuid, enmlParseBean.hash)
                    // The duration is integer-divided by 1000 before formatting, e.g. 61500
                    // becomes 61 seconds.
                    durationAndSizeBean.duration = TimeFormat.WITH_HOURS.getTimeString((TranscribeUtils.getAudioDuration(mUriToPlay.toString()).toInt()) / 1000)
                    // Kept in the ObjectRef so the finally block can close it whether or not the
                    // query and read succeed.
                    mCursor.element = mAccount.queryHelper.query(
                        mUriToPlay,
                        arrayOf(
                            "_size"
                        ),
                        null,
                        null,
                        null
                    )
                    if (mCursor.element != null && mCursor.element?.moveToFirst()!!) {
                        val l = mCursor.element?.getLong(0)
                        l.let {
                            // A null size from the cursor is treated as 0 before formatting.
                            durationAndSizeBean.size = MemoryStatus.formatSizeWithMinimum1KB(it ?: 0)
                        }
                    }
                    emitter.onNext(durationAndSizeBean)
                }
            } catch (e: Exception) {
                // Errors are caught here and only printed, so they end the stream through
                // onComplete without calling parserFiled.
                e.printStackTrace()
            } finally {
                // The stream completes before the cursor is closed; the value already emitted does
                // not depend on the cursor.
                emitter.onComplete()
                mCursor.element?.close()
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { durationAndSize ->
                    if (durationAndSize != null && parserBeanResult != null) {
                        parserBeanResult.parserSucces(durationAndSize)
                    } else  if (parserBeanResult != null){
                        parserBeanResult.parserFiled("The desired result was not resolved")
                    }
                },
                { t ->
                    parserBeanResult?.parserFiled(t.message)
                }
            )
    }

    /**
     * Both methods are called on the main thread; a null callback means the result is dropped.
     */
    interface ParserEnmlCallBack {
        fun parserSucces(durationAndSizeBean : NoteDurationAndSizeBean)
        fun parserFiled(error : String?)
    }
}
