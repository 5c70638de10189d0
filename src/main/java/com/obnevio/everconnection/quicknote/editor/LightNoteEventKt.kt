package com.obnevio.everconnection.quicknote.editor

import com.obnevio.everconnection.quicknote.event.ClickNoteEvent
import com.obnevio.everconnection.quicknote.event.CreateSuccessEvent
import com.obnevio.everconnection.quicknote.event.DeleteContactEvent
import com.obnevio.everconnection.quicknote.event.UploadWechatEvent

/**
 * H5和native交互的数据关系Map
 */
@JvmField
internal val lightNoteEventMapping: Map<Class<out LightNoteEvent>, String> = mapOf(
        Pair(OnReadyEvent::class.java, "ready"),
        Pair(AddContactEvent::class.java, "userClickAddContact"),//点击添加联系人
        Pair(SelectTimeEvent::class.java, "userClickSelectTime"),//点击更多上添加时间
        Pair(SelectLocationEvent::class.java, "userClickSelectLocation"),//点击更多上添加地址

        /**
         * 上传微信
         */
        Pair(UploadWechatEvent::class.java, "userClickUploadWechat"),

        /**
         * H5 通知native 上传印象笔记
         */
        Pair(UploadObnevioEvent::class.java, "userClickUploadObnevio"),

        /**
         *H5 通知native 创建笔记成功
         */
        Pair(CreateSuccessEvent::class.java, "createSuccess"),
        /**
         * H5 通知 native 点击笔记
         */
        Pair(ClickNoteEvent::class.java, "userClickNote"),
        /**
         * H5  点击了删除联系人
         */
        Pair(DeleteContactEvent::class.java, "userDeleteContact")
)

/**
 * mapping H5和native 中的对应的数据结构
 */
fun <T : LightNoteEvent> Class<T>.messageId(): String = lightNoteEventMapping[this]
            ?: throw NotImplementedError()
