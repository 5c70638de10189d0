/*
 * A list adapter for the export screen that pairs each Attachment with the ResourceItem at the
 * same position in a parallel list. getView reads both lists at that position, while getCount uses
 * only the attachment list, so the resource list must be at least as long. The user flips a row's
 * checked state through toggle, and getCheckedLengths and getCheckedUris then collect the chosen
 * items in list order. Rows show the attachment's own bitmap when the item is cached and a
 * type-based placeholder otherwise.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.note.composer.Attachment;
import com.evernote.util.MemoryStatus;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.List;

public class ExportResourcesAdapter extends BaseAdapter {

    public static final String[] PROJECTION = new String[] {
            "guid",
            "filename",
            "mime",
            "length",
            "hash",
            "cached"
    };
    /**
     * Column indices into PROJECTION, in the same order as its entries.
     */
    public static final int GUID = 0;
    public static final int NAME = 1;
    public static final int MIME = 2;
    public static final int LENGTH = 3;
    public static final int HASH = 4;
    public static final int CACHED = 5;

    public static final String[] LINKED_PROJECTION = new String[] {
            "guid",
            "filename",
            "mime",
            "length",
            "hash",
            "cached"
    };
    /**
     * Column indices into LINKED_PROJECTION, in the same order as its entries.
     */
    public static final int LINKED_GUID = 0;
    public static final int LINKED_NAME = 1;
    public static final int LINKED_MIME = 2;
    public static final int LINKED_LENGTH = 3;
    public static final int LINKED_HASH = 4;
    public static final int LINKED_CACHED = 5;

    public Context mContext;
    public List<ResourceItem> mResourceItems;
    public List<Attachment> mAttachments;

    public ExportResourcesAdapter(Context context, List<Attachment> attachments, List<ResourceItem> resourceItems) {
        this.mContext = context;
        this.mAttachments = attachments;
        this.mResourceItems = resourceItems;
    }

    /**
     * 获取选中的长度
     */
    public int[] getCheckedLengths() {
        // The result size is not known until every item has been checked, so lengths are gathered
        // in a list first and copied to an int array after.
        List<Integer> checkedLengthList = new ArrayList<>();
        int numItems = mResourceItems.size();
        for (int i = 0; i < numItems; i++) {
            if (mResourceItems.get(i).mChecked) {
                checkedLengthList.add(mResourceItems.get(i).mLength);
            }
        }
        // For example, with lengths 10, 20 and 30 where items 0 and 2 are checked, this returns
        // [10, 30]. With nothing checked it returns an empty array, not null.
        int[] checkedLengths = new int[checkedLengthList.size()];
        for (int i = 0, checkedLengthListSize = checkedLengthList.size(); i < checkedLengthListSize; i++) {
            checkedLengths[i] = checkedLengthList.get(i);
        }
        return checkedLengths;
    }

    /**
     * 获取选中的资源uris
     */
    public String[] getCheckedUris() {
        List<String> list = new ArrayList<>();
        int numItems = mResourceItems.size();
        // URIs come back in list order, so index i here lines up with index i of
        // getCheckedLengths.
        for(ResourceItem item : mResourceItems){
            if(item.mChecked) {
                list.add(item.mUri);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    @Override
    public int getCount() {
        return mAttachments.size();
    }

    @Override
    public Object getItem(int position) {
        return mAttachments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Attachment attachment = mAttachments.get(position);
        // Indexed by the same position as the attachment, which relies on both lists being built
        // in the same order.
        ResourceItem resourceItem = mResourceItems.get(position);
        if (null == convertView) {
            // Inflated without a parent. Recycled views skip this step and only have their
            // contents rebound below.
            convertView = View.inflate(mContext, R.layout.export_resources_item, null);
        }
        ImageView icon = (ImageView) convertView.findViewById(com.radaee.R.id.icon);
        TextView title = (TextView) convertView.findViewById(com.radaee.R.id.title);
        TextView size = (TextView) convertView.findViewById(R.id.size);
        // Cached items use the attachment's bitmap. Anything else gets a generic thumbnail chosen
        // from the attachment type.
        if (resourceItem.mCached) {
            icon.setImageBitmap(attachment.getBitmap());
        } else {
            icon.setImageBitmap(getDefaultThumb(attachment.mType));
        }
        title.setText(attachment.mFileName);
        // The size text comes from the resource item's byte length, not from the attachment.
        size.setText(MemoryStatus.formatSize(mResourceItems.get(position).mLength));
        return convertView;
    }

    /**
     * 转换选中状态，true变false
     */
    public void toggle(int position) {
        // This flips the flag only. The view is not notified, so the caller must refresh the list
        // to show the new state.
        mResourceItems.get(position).mChecked = !mResourceItems.get(position).mChecked;
    }

    /**
     * Maps attachment type codes to a drawable: 1, 4, 9 and 11 give the picture icon, 3 and 5 the
     * video icon, 2 and 6 the audio icon, and any other value the file icon. Each call decodes a
     * new bitmap.
     */
    public final Bitmap getDefaultThumb(int mime) {
        Bitmap bitmap;
        switch (mime) {
            default:
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_thumb_file);
                break;
            case 1:
            case 4:
            case 9:
            case 11:
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_thumb_picture);
                break;
            case 3:
            case 5:
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_thumb_video);
                break;
            case 2:
            case 6:
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_thumb_audio);
                break;

        }

        return bitmap;
    }

    /**
     * The checked flag starts false, so a new item is unselected until toggled.
     */
    public static class ResourceItem {
        public boolean mChecked;
        public String mUri;
        public int mLength;
        public boolean mCached;

        public ResourceItem(String uri, int length, boolean cached) {
            mUri = uri;
            mLength = length;
            mCached = cached;
        }
    }

}
