/*
 * Indexes the attachments of a note being composed in two insertion-ordered maps: by content hash
 * to a list, since several references can share identical content, and by CE reference to a single
 * attachment. It also keeps running byte totals for all attachments and for image ones. Only
 * AttachmentCe instances enter the maps, and put skips a reference that is already present, so
 * each reference is counted once. remove reverses a put for a hash and reference pair, and
 * iteration walks the reference map read-only.
 */
package com.evernote.note.composer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.note.composer.richtext.ce.AttachmentCe;
import com.evernote.util.MimeUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CeResourceCache implements Iterable<Attachment> {

    public static final Logger LOGGER = Logger.getLogger("CeResourceCache");

    /**
     * put creates a list on the first attachment for a hash, and remove drops the key once its
     * list becomes empty.
     */
    public LinkedHashMap<String /* hash */, List<Attachment>> mHashToResourceMap = new LinkedHashMap<>();
    /**
     * This map drives the count, iteration and getAllAttachments, while isEmpty looks at the hash
     * map instead.
     */
    public LinkedHashMap<String /* ce ref */, Attachment> mRefToResourceMap = new LinkedHashMap<>();
    public long mCurrentImageAttachmentSize = 0;
    public long mCurrentAttachmentSize = 0;

    /**
     * A negative length subtracts, which is how remove undoes a put; for example, adding a
     * 2000-byte image/png and then removing it leaves both totals where they were.
     */
    public final void addAttachmentSize(@NonNull String mime, long length) {
        mCurrentAttachmentSize += length;
        if (MimeUtil.isImage(mime)) {
            mCurrentImageAttachmentSize += length;
        }
    }

    public void clear() {
        mHashToResourceMap.clear();
        mRefToResourceMap.clear();
        mCurrentImageAttachmentSize = 0;
        mCurrentAttachmentSize = 0;
    }

    public Collection<Attachment> getAllAttachments() {
        // This is the map's live values view, so later put or remove calls show through it.
        return mRefToResourceMap.values();
    }

    public List<Attachment> getAttachmentByHash(@Nullable final String hexHash) {
        if (hexHash == null) {
            return Collections.emptyList();
        }

        // A hash that was never put gives null rather than an empty list, so callers must handle
        // both empty results.
        return mHashToResourceMap.get(hexHash);
    }

    @Nullable
    public AttachmentCe getAttachmentByHashAndRef(@Nullable String hexHash, @Nullable String ref) {
        if (hexHash == null || ref == null) {
            return null;
        }

        // The reference picks the candidate and the hash must also match; a known reference whose
        // attachment hashes differently gives null.
        Attachment attachment = mRefToResourceMap.get(ref);
        if (attachment instanceof AttachmentCe && attachment.hashString().equals(hexHash)) {
            return (AttachmentCe) attachment;
        }

        return null;
    }

    @Nullable
    public Attachment getAttachmentByRef(@Nullable String ref) {
        if (ref == null) {
            return null;
        }

        return mRefToResourceMap.get(ref);
    }

    public int getAttachmentCount() {
        return mRefToResourceMap.size();
    }

    public long getCurrentAttachmentSize() {
        return mCurrentAttachmentSize;
    }

    public long getCurrentImageAttachmentSize() {
        return mCurrentImageAttachmentSize;
    }

    @Nullable
    public String getHash(@NonNull String ceRef) {
        // Scans in insertion order and returns the hash of the first AttachmentCe with this
        // reference, or null when none matches.
        final Iterator<Attachment> ii = iterator();
        Attachment attachment;
        while (ii.hasNext()) {
            attachment = ii.next();
            if (!(attachment instanceof AttachmentCe)) {
                continue;
            }
            if (((AttachmentCe) attachment).mCeReference.equals(ceRef)) {
                return attachment.hashString();
            }
        }

        return null;
    }

    public boolean isEmpty() {
        return this.mHashToResourceMap.size() == 0;
    }

    public void put(@NonNull Attachment attachment) {
        // Files the attachment under its own hashString.
        put(attachment, attachment.hashString());
    }

    public void putAll(Map<String, Attachment> otherMap) {
        Set<Map.Entry<String, Attachment>> entrySet = otherMap.entrySet();
        for (Map.Entry<String, Attachment> entry : entrySet) {
            // Keys of the given map are taken as hashes, not as references; the reference comes
            // from each attachment.
            put(entry.getValue(), entry.getKey());
        }
    }

    @Nullable
    public Attachment remove(@NonNull String hexHash, @NonNull String ceRef) {
        // Sizes change only when the reference was found and the hash still has a list; the cast
        // relies on put storing only AttachmentCe.
        Attachment attachment = mRefToResourceMap.remove(ceRef);
        final List<Attachment> listOfResources = mHashToResourceMap.get(hexHash);

        if (listOfResources != null && attachment != null) {
            listOfResources.remove(attachment);
            // Decrease the size
            AttachmentCe attachmentCe = (AttachmentCe) attachment;
            addAttachmentSize(attachmentCe.mMime, -attachmentCe.mLength);
            if (listOfResources.isEmpty()) {
                mHashToResourceMap.remove(hexHash);
            }
        }

        return attachment;
    }

    public Iterator<Attachment> iterator() {
        final Iterator listIterator = mRefToResourceMap.values().iterator();

        return new Iterator<Attachment>() {

            public boolean hasNext() {
                return listIterator.hasNext();
            }

            public void remove() {
                // Removal through the iterator is refused, so iteration cannot desynchronise the
                // two maps or the size totals.
                throw new UnsupportedOperationException();
            }

            public Attachment next() {
                return (Attachment) listIterator.next();
            }
        };
    }

    /**
     * The hash used as key may differ from attachment.hashString(), which
     * getAttachmentByHashAndRef compares against.
     */
    public void put(@NonNull Attachment attachment, @NonNull String hexHash) {
        if (attachment instanceof AttachmentCe) {
            final AttachmentCe attachmentCe = (AttachmentCe) attachment;

            String ref = attachmentCe.mCeReference;
            // A reference already present is ignored, so the sizes are not added twice.
            if (!mRefToResourceMap.containsKey(ref)) {

                List<Attachment> listOfResources = mHashToResourceMap.get(hexHash);

                if (listOfResources == null) {
                    listOfResources = new LinkedList<>();
                    mHashToResourceMap.put(hexHash, listOfResources);
                }

                listOfResources.add(attachment);

                mRefToResourceMap.put(ref, attachment);
                addAttachmentSize(attachmentCe.mMime, attachmentCe.mLength);
            }
        }
    }
}
