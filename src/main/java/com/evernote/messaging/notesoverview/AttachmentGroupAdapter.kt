/*
 * Turns a list of attachment groups into the rows of a list view, which are group titles, shared
 * notes and shared notebooks. Row count, item lookup and view type all come from extension lookups
 * on the group list. A caller pushes new data and the current sort order through
 * `notifyDataSetChanged(groups, order)`, then subscribes to `groupOrderClicks()` and
 * `itemClicks()`. A tap on a note or notebook row is sent to the item relay and also opened
 * directly through `openItem`. Only the first title row shows the sort control, and tapping it
 * makes the next rebind animate the arrow.
 */
package com.evernote.messaging.notesoverview

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.evernote.client.AppAccount
import com.evernote.edam.messagestore.MessageAttachmentType
import com.evernote.messaging.MessagesAdapter
import com.evernote.messaging.SharedWithMeItem
import com.evernote.publicinterface.NoteLinkHelper
import com.evernote.ui.FloatingSearchManager
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.util.ViewGroupish
import com.evernote.util.TimeUtils
import com.evernote.util.ViewUtil
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxrelay2.PublishRelay
import com.obnevio.everconnection.R
import ext.android.content.getThemeColor
import ext.io.reactivex.shareBehavior
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign

class AttachmentGroupAdapter(
    context: Context,
    account: AppAccount,
    private val fragment: SharedWithMeFragment,
    private val searchManager: FloatingSearchManager
) : BaseAdapter() {

    /**
     * Rows are indexed across this list as one flat sequence. It is refilled in place by
     * `notifyDataSetChanged`, so the list reference itself never changes.
     */
    private val attachmentGroups: MutableList<MessageAttachmentGroup> = mutableListOf()

    /**
     * Set by a tap on the header and cleared by the next title bind. This makes the arrow rotation
     * animate once instead of snapping.
     */
    private var shouldAnimateArrow = false

    /**
     * The opener is given a Handler on the main looper.
     */
    private val attachmentOpener = MessagesAdapter.AttachmentOpener(account, fragment, Handler(Looper.getMainLooper()), false)
    private var groupOrder = MessageAttachmentGroupOrder.defaultValue()

    /**
     * The relays are exposed only as Observables further down. Subscribers see clicks from the
     * moment they subscribe.
     */
    private val groupOrderClicks = PublishRelay.create<Unit>()!!
    private val itemClicks = PublishRelay.create<SharedWithMeItem>()!!

    private val context: Context = context

    /**
     * The order is stored before `notifyDataSetChanged()` so that rebinding title rows reads the
     * new order and arrow direction.
     */
    fun notifyDataSetChanged(attachmentGroups: List<MessageAttachmentGroup>, groupOrder: MessageAttachmentGroupOrder) {
        this.attachmentGroups.clear()
        this.attachmentGroups.addAll(attachmentGroups)
        this.groupOrder = groupOrder
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long = position.toLong()

    // Total row count over all groups, including the group title rows
    override fun getCount(): Int = attachmentGroups.getSize()

    /**
     * Returns the shared item for note and notebook rows and the group title string for title
     * rows. It returns null if the position matches neither.
     */
    override fun getItem(position: Int): Any? = attachmentGroups.getItem(position) ?: attachmentGroups.getGroupTitle(position)

    /**
     * The `!!` throws if the position is not a title row, so callers must check the view type
     * first.
     */
    fun getItemTitle(position: Int): String = attachmentGroups.getGroupTitle(position)!!

    fun getItemElement(position: Int): SharedWithMeItem = attachmentGroups.getItem(position)!!

    /**
     * There is one view type per enum constant, so the list recycles only a layout of the same
     * kind. The ordinals from `getItemViewType` are always below this count.
     */
    override fun getViewTypeCount(): Int = MessageAttachmentGroup.ViewType.values().size

    override fun getItemViewType(position: Int): Int = attachmentGroups.getViewType(position).ordinal

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View = when (attachmentGroups.getViewType(position)) {
        MessageAttachmentGroup.ViewType.NOTE -> getViewNote(position, convertView, parent)
        MessageAttachmentGroup.ViewType.NOTEBOOK -> getViewNotebook(position, convertView, parent)
        MessageAttachmentGroup.ViewType.GROUP_TITLE -> getViewTitle(position, convertView, parent)
    }

    private inline fun <reified T> getOrCreateViewHolder(
        view: View,
        tag: Int,
        block: (view: View) -> T
    ): T {
        val tagViewHolder = view.getTag(tag)
        // The holder is cached on the view under the tag key, so a recycled view reuses it. If the
        // tag holds a holder of another type, the reified `as?` cast fails and a fresh holder
        // replaces it.
        val viewHolder: T = tagViewHolder as? T ?: block(view).also { view.setTag(tag, it) }
        return viewHolder
    }

    private fun getViewTitle(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.message_notes_overview_header_item, parent, false)
        val viewHolderTitle = getOrCreateViewHolder(view, TAG_VIEW_HOLDER) { v -> ViewHolderTitle(v) }
        viewHolderTitle.apply {
            title.text = getItemTitle(position).toUpperCase()
            // A recycled title view keeps its previous click subscription. It must be disposed
            // here, or taps would still emit into `groupOrderClicks` from rows that no longer show
            // the sort control.
            clickDisposable?.dispose()
            // Only the first row carries the sort control and the larger top padding. Later title
            // rows hide the control and use the smaller padding.
            if (position == 0) {
                sortOrder.setVisibility(View.VISIBLE)
                sortOrderText.text = fragment.sortOrderString(groupOrder.orderType)
                // The flag is set before the click reaches `groupOrderClicks`. That way the rebind
                // that follows a new order animates the arrow.
                clickDisposable = view.clicks().doOnNext { shouldAnimateArrow = true }.subscribe(groupOrderClicks)
                ViewUtil.setPaddingTop(view, view.resources.getDimensionPixelOffset(R.dimen.snippet_list_header_top_margin))
            } else {
                ViewUtil.setPaddingTop(
                    view,
                    view.resources.getDimensionPixelOffset(
                        R.dimen.snippet_list_header_top_margin_shared_with_me
                    )
                )
                sortOrder.setVisibility(View.GONE)
            }
            // A reversed order points the arrow at 180 degrees, and the normal order puts it at 0.
            val rotateTo = if (groupOrder.reverse) 180f else 0f
            if (shouldAnimateArrow) {
                shouldAnimateArrow = false
                sortOrderArrow.animate().rotation(rotateTo)
            } else {
                sortOrderArrow.rotation = rotateTo
            }
        }

        view.setBackgroundColor(context.getThemeColor(R.attr.bgPrimary))

        return view
    }

    class ViewHolderTitle(convertView: View) {
        val title: TextView = convertView.findViewById(R.id.title)
        val sortOrderText: TextView = convertView.findViewById(R.id.sort_order)
        val sortOrderArrow: View = convertView.findViewById(R.id.down_arrow)
        val sortOrder: ViewGroupish = ViewGroupish(sortOrderArrow, sortOrderText)
        var clickDisposable: Disposable? = null
    }

    open class ViewHolderAttachment(convertView: View) {
        val title: TextView = convertView.findViewById(R.id.title)
        val description: TextView = convertView.findViewById(R.id.description)
        val avatar: AvatarImageView = convertView.findViewById(R.id.avatar)
        /**
         * This holds the two click subscriptions added on each bind. It is cleared before
         * rebinding so that a recycled row does not open or emit its old item.
         */
        val clickDisposable = CompositeDisposable()
    }

    class ViewHolderNotebook(convertView: View) : ViewHolderAttachment(convertView) {
        val joinNotebookText: TextView = convertView.findViewById(R.id.join_notebook)
    }

    private fun getViewNote(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(R.layout.shared_with_me_item_note, parent, false)
        val viewHolderAttachment = getOrCreateViewHolder(view, TAG_VIEW_HOLDER) { v -> ViewHolderAttachment(v) }
        configureAttachmentConvertView(view, viewHolderAttachment, getItemElement(position))
        return view
    }

    private fun getViewNotebook(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(R.layout.shared_with_me_item_notebook, parent, false)
        val viewHolderNotebook = getOrCreateViewHolder(view, TAG_VIEW_HOLDER) { v -> ViewHolderNotebook(v) }

        val sharedWithMeItem = getItemElement(position)

        configureAttachmentConvertView(view, viewHolderNotebook, sharedWithMeItem)

        // Collapse the "join notebook" text once the notebook has been joined
        val height = if (sharedWithMeItem.joined) 0 else ViewGroup.LayoutParams.WRAP_CONTENT
        // Setting the height to 0 keeps the view in the layout but takes up no space.
        viewHolderNotebook.joinNotebookText.layoutParams.height = height

        return view
    }

    fun groupOrderClicks(): Observable<Unit> = groupOrderClicks
    fun itemClicks(): Observable<SharedWithMeItem> = itemClicks


    /**
     * The string is picked by two choices: notebook or note, and same day or earlier. For example,
     * a note sent today uses the "at time" string with an uppercased time. A notebook sent on an
     * earlier day uses the "on date" string with a numeric date that includes the year.
     */
    private fun getWhoSharedWhatWhen(item: SharedWithMeItem): String {
        val resourceId: Int
        var dateTimeText: String
        if (TimeUtils.isSameDayAs(item.sentAt)) {
            resourceId = if (item.type == MessageAttachmentType.NOTEBOOK) {
                R.string.sender_shared_a_notebook_at_time
            } else {
                R.string.sender_shared_a_note_at_time
            }

            val formatDateTime: String = DateUtils.formatDateTime(context, item.sentAt, DateUtils.FORMAT_SHOW_TIME)
            dateTimeText = formatDateTime.toUpperCase()
        } else {

            resourceId = if (item.type == MessageAttachmentType.NOTEBOOK) {
                R.string.sender_shared_a_notebook_on_date
            } else {
                R.string.sender_shared_a_note_on_date
            }
            val formatDateTime: String = DateUtils.formatDateTime(context, item.sentAt, DateUtils.FORMAT_NUMERIC_DATE or DateUtils.FORMAT_SHOW_YEAR)
            dateTimeText = formatDateTime.toUpperCase()
        }
        if (TextUtils.isEmpty(item.contactName)) {
            // This writes the fallback name back into the item. Later binds of the same item
            // therefore skip this branch.
            item.contactName = context.resources.getString(R.string.co_space_external)
        }
        return context.getString(resourceId, item.contactName, dateTimeText)
    }

    private fun configureAttachmentConvertView(convertView: View, viewHolder: ViewHolderAttachment, attachment: SharedWithMeItem) {
        viewHolder.apply {
            clickDisposable.clear()
            // The stream maps each tap to the item bound now. It is shared, so both subscribers
            // below get the same tap.
            val sharedItem = convertView.clicks()
                .map { attachment }
                .shareBehavior()
            // Each tap is published to the item relay and also opened directly, so subscribers
            // must not open the item a second time.
            clickDisposable += sharedItem.subscribe(itemClicks)
            clickDisposable += sharedItem.subscribe { openItem(it) }

            title.text = attachment.title
            this.description.text = getWhoSharedWhatWhen(attachment)
            avatar.setUrl(attachment.contactPhotoUrl)
        }
    }

    /**
     * An active search is stopped before navigating away. Notebooks open by item and thread ID,
     * and notes open through a link built from guid, shard, note store URL and owner ID.
     */
    fun openItem(item: SharedWithMeItem) {
        if (searchManager.isSearchActive()) {
            searchManager.stopSearch()
        }

        if (item.type == MessageAttachmentType.NOTEBOOK) {
            attachmentOpener.viewNotebook(item, item.messageThreadId)
        } else {
            attachmentOpener.viewNote(
                NoteLinkHelper.NoteLinkInfo(
                    item.guid,
                    item.shardId,
                    item.noteStoreUrl,
                    item.ownerUserId
                ), item.messageThreadId
            )
        }
    }

    companion object {
        /**
         * This is the view tag key under which each row's holder is cached.
         */
        const val TAG_VIEW_HOLDER = R.id.tag_view_holder
    }
}
