/*
 * Shows a bottom-anchored dialog that lists attachment choices in headed sections and reports the
 * chosen choice to the note fragment that opened it. newInstance stores the recording flag and
 * sets that fragment as the target. onCreateView builds the attach, create and link lists, moves
 * each list's last-used type to its front, and merges one adapter per section into a single
 * ListView. A click saves the type to preferences, passes its id to the target fragment's
 * onActivityResult and dismisses the dialog. Dragging the top row down far enough between two
 * scroll callbacks also dismisses it.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import com.evernote.Pref;
import com.evernote.adapter.MergeAdapter;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.List;

public class NoteAttachmentDialog extends DialogFragment {
    public static final boolean DEBUG=false;
    public static final String EXTRA_SHOW_RECORDING = "EXTRA_SHOW_RECORDING";
    public static final int OVERSCROLL_THRESHOLD = -25;
    public static final int FLING_THRESHOLD = -150;
    public static final String TAG = "NoteAttachmentDialog";
    public static final String ATTACHMENT_TYPE_EXTRA = "ATTACHMENT_TYPE_EXTRA";
    public static final Logger LOGGER = Logger.getLogger(NoteAttachmentDialog.class);

    /**
     * Each constant's id matches its declaration position, so the id 12 for OCR is also
     * values()[12]. The click handler relies on this when it looks up a name by id. COUNT is a
     * plain entry with no string or icon.
     */
    public enum AttachmentType {

        TAKE_PHOTO(0, null, R.string.take_a_photo, R.drawable.vd_ab_camera_gray),

        ATTACH_PHOTO(1, "image/*", R.string.attach_photo, R.drawable.vd_photo),
        ATTACH_FILE(2, null, R.string.file, R.drawable.vd_zip),
        RECORD_AUDIO(3, null, R.string.record_audio, R.drawable.vd_audio_rec),
        ATTACH_AUDIO_FILE(4, "audio/*", R.string.attach_audio_file, R.drawable.vd_audio),
        CREATE_HANDWRITING(5, null, R.string.add_handwriting, R.drawable.redesign_vd_handwriting),

        RECORD_VIDEO(6, null, R.string.record_video, R.drawable.vd_video_rec),
        ATTACH_VIDEO_FILE(7, "video/*", R.string.attach_video_file, R.drawable.vd_video),
        LINK_DRIVE_FILE(8, null, R.string.drive_file, R.drawable.vd_drive),
        LINK_NEW_GOOGLE_DOC(9, null, R.string.new_google_doc, R.drawable.google_drive_mini_icon_docs),
        LINK_NEW_GOOGLE_SPREADSHEET(10, null, R.string.new_google_spreadsheet, R.drawable.google_drive_mini_icon_sheets),

        /**
         * COUNT goes through the one-argument constructor, so its mimeType is null and both
         * resource ids are 0.
         */
        COUNT(11),

        OCR(12, null, R.string.ocr, R.drawable.vd_icon_ocr_gray),;

        public final String mimeType;
        public final int descRes;
        public final int drawableRes;

        private final int id;

        /**
         * Does a linear search by id rather than by ordinal. An unknown id, such as a preference
         * that was never set to a real type, logs a warning and returns null, so callers must
         * check for null.
         */
        public static AttachmentType of(int value) {
            for (AttachmentType controllerType : AttachmentType.values()) {
                if (controllerType.id == value) {
                    return controllerType;
                }
            }
            LOGGER.warn("Invalid attachment type: " + value);
            return null;
        }

        /**
         * @return an integer value representing the one of the types (not the name)
         */
        public int getValue() {
            return id;
        }

        AttachmentType(int typeId) {
            this(typeId, null, 0, 0);
        }

        AttachmentType(int typeId, String mimeType, @StringRes int descRes, @DrawableRes int drawableRes) {
            this.id = typeId;
            this.mimeType = mimeType;
            this.descRes = descRes;
            this.drawableRes = drawableRes;
        }
    }

    public MergeAdapter mListAdaptor;

    /**
     * Adapts one section. Position 0 is the section header, and positions 1 to n map to mItems[0
     * to n-1]. An empty list still yields a header row.
     */
    public class AttachmentTypeListAdapter extends BaseAdapter {
        public List<AttachmentType> mItems;
        public String mHeaderString;
        public AttachmentTypeListAdapter(String header, List<AttachmentType> items) {
            mHeaderString = header;
            mItems = items;
        }
        
        @Override
        public int getCount() {
            // The extra row is the header. For example, the four attach types give a count of 5.
            return mItems.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The header row has no item, so the click handler gets null for it and ignores the
            // click.
            if(position == 0) {
                return null;
            } else {
                return mItems.get(position - 1);
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * convertView is not reused, so every call inflates a new header or item layout.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            Rect padding;
            if(position == 0) {
                view = getLayoutInflater().inflate(R.layout.note_attach_list_header, null);
                // Records the padding right after inflation so that the same padding is applied
                // again below, once the row's content is filled in.
                padding = new Rect(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());

                TextView title = (TextView) view.findViewById(com.radaee.R.id.title);
                title.setText(mHeaderString);
            } else {
                view = getLayoutInflater().inflate(R.layout.note_attach_list_item, null);
                padding = new Rect(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
                ImageView iv = (ImageView) view.findViewById(R.id.icon_png);
                iv.setImageResource(mItems.get(position - 1).drawableRes);
                iv.setVisibility(View.VISIBLE);

                TextView tv = (TextView) view.findViewById(R.id.name);
                tv.setText(mItems.get(position - 1).descRes);
            }
            view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
            return view;
        }
    }

    /**
     * The dialog depends on the arguments set here: onCreateView reads EXTRA_SHOW_RECORDING from
     * getArguments(). The target fragment is the one that receives the result.
     */
    public static void newInstance(EvernoteFragmentActivity activity, NewNoteFragment newNoteFragment, boolean showRecording) {
        NoteAttachmentDialog noteAttachmentDialog = new NoteAttachmentDialog();
        noteAttachmentDialog.setTargetFragment(newNoteFragment, 0);
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_SHOW_RECORDING, showRecording);
        noteAttachmentDialog.setArguments(args);
        noteAttachmentDialog.show(activity.getSupportFragmentManager(), "NoteAttachmentDialog");
    }

    /**
     * Reads the attach-specific preference, which setLastSelectedAttachmentType writes for every
     * type that is not in the create list.
     */
    public final int getLastSelectedAttachmentType() {
        return Pref.LAST_SELECTED_ATTACHMENT_ATTACH_TYPE.getValue();
    }

    /**
     * Always stores the type in the general preference, and also in the create or the attach
     * preference, depending on whether the type is in mCreateTypeList. A link type is not in the
     * create list, so it lands in the attach preference. There it matches no attach entry, and
     * bringLastSelectedTypeToFront then does nothing.
     */
    public void setLastSelectedAttachmentType(int type) {
        Pref.LAST_SELECTED_ATTACHMENT_TYPE.setValue(type);
        // mCreateTypeList must already be filled, which onCreateView does before any click can
        // arrive.
        if (mCreateTypeList.contains(AttachmentType.of(type))) {
            Pref.LAST_SELECTED_ATTACHMENT_CREATE_TYPE.setValue(type);
        } else {
            Pref.LAST_SELECTED_ATTACHMENT_ATTACH_TYPE.setValue(type);
        }
    }

    public final int getLastSelectedCreateType() {
        return Pref.LAST_SELECTED_ATTACHMENT_CREATE_TYPE.getValue();
    }

    /**
     * Moves the last selected type, if present in the list, to the front of the list.
     * @param types
     * @param lastType
     */
    public final void bringLastSelectedTypeToFront(List<AttachmentType> types, int lastType) {
        // A null here means the stored value matches no type, so the list keeps its default order.
        AttachmentType selectedType = AttachmentType.of(lastType);
        if (selectedType == null) {
            return;
        }
        int idx = types.indexOf(selectedType);
        // An idx of -1 means the type is not in this list, and 0 means it is already first; in
        // both cases the list is left as it is. Example: [ATTACH_PHOTO, ATTACH_FILE,
        // ATTACH_VIDEO_FILE, ATTACH_AUDIO_FILE] with lastType 7 finds index 2 and becomes
        // [ATTACH_VIDEO_FILE, ATTACH_PHOTO, ATTACH_FILE, ATTACH_AUDIO_FILE].
        if (idx > 0) {
            types.remove(idx);
            types.add(0, selectedType);
        }
    }

    public List<AttachmentType> mAttachTypeList = new ArrayList<AttachmentType>();

    /**
     * Appends to the field list, and only then reorders it using the saved attach type.
     */
    public final void initAttachTypeList() {
        mAttachTypeList.add(AttachmentType.ATTACH_PHOTO);
        mAttachTypeList.add(AttachmentType.ATTACH_FILE);
        mAttachTypeList.add(AttachmentType.ATTACH_VIDEO_FILE);
        mAttachTypeList.add(AttachmentType.ATTACH_AUDIO_FILE);
        bringLastSelectedTypeToFront(mAttachTypeList, getLastSelectedAttachmentType());
    }

    public List<AttachmentType> mCreateTypeList = new ArrayList<AttachmentType>();

    /**
     * The default order is take photo, OCR (China profiles only), record audio (only when
     * showRecording is set) and handwriting. The last-used create type is then moved to the front.
     */
    public final void initCreateTypeList(boolean showRecording) {
        mCreateTypeList.add(AttachmentType.TAKE_PHOTO);
        if (Global.accountManager().getAccount().info().isChinaProfile()){
            mCreateTypeList.add(AttachmentType.OCR);
        }
        if (showRecording) {
            mCreateTypeList.add(AttachmentType.RECORD_AUDIO);
        }
        mCreateTypeList.add(AttachmentType.CREATE_HANDWRITING);


        bringLastSelectedTypeToFront(mCreateTypeList, getLastSelectedCreateType());
    }

    public List<AttachmentType> mLinkTypeList = new ArrayList<AttachmentType>();

    /**
     * Adds the drive-file link only when both the preference and the account's feature check allow
     * it. Otherwise the list stays empty and onCreateView leaves out the link section.
     */
    public final void initLinkTypeList() {
        if (Pref.RICH_LINKS_ENABLED.getValue()
                && Global.features().isFeatureAvailable(FeatureUtil.FeatureList.RICH_LINKS, Global.accountManager().getAccount())) {
            mLinkTypeList.add(AttachmentType.LINK_DRIVE_FILE);
        }
    }

    public ListView mListView;
    public View rootView;

    public boolean mScrolledToTopEdge = false;
    /**
     * Integer.MAX_VALUE marks that no top position has been seen yet, so the first scroll callback
     * only records a position.
     */
    public int mLastScrollY = Integer.MAX_VALUE;
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.public_notebook_dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getLayoutInflater().inflate(R.layout.note_attachment_activity, null);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    slideAndFinish();
            }
        });

        mListView = (ListView) rootView.findViewById(R.id.attachment_type_lv);
        initAttachTypeList();
        // Recording is shown by default if the argument is missing, but getArguments() itself must
        // be non-null.
        initCreateTypeList(getArguments().getBoolean(EXTRA_SHOW_RECORDING,true));
        initLinkTypeList();

        AttachmentTypeListAdapter attachAdapter = new AttachmentTypeListAdapter(getString(R.string.attach), mAttachTypeList);
        AttachmentTypeListAdapter createAdapter = new AttachmentTypeListAdapter(getString(R.string.create), mCreateTypeList);
        AttachmentTypeListAdapter linksAdapter = new AttachmentTypeListAdapter(getString(R.string.link), mLinkTypeList);

        mListAdaptor = new MergeAdapter(getActivity());
        // A section with no items would show only its header, so the link adapter is added only
        // when it has entries.
        if (mLinkTypeList.size() > 0) {
            mListAdaptor.addAdapter(1, "LINK_TYPE", linksAdapter);
        }

        mListAdaptor.addAdapter(3, "ATTACH_TYPE", attachAdapter);
        mListAdaptor.addAdapter(4, "CREATE_TYPE", createAdapter);

        mListView.setAdapter(mListAdaptor);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Takes the item from the merged adapter, so a section header gives null here.
                AttachmentType typ = (AttachmentType) mListAdaptor.getItem(position);
                if (typ != null) {
                    int typeValue = typ.id;
                    // The event label is the lower-cased enum name, looked up through values() by
                    // id, which works because ids equal declaration positions.
                    GATracker.trackEvent("note", "add_attachment", AttachmentType.values()[typeValue].name().toLowerCase());
                    setLastSelectedAttachmentType(typeValue);
                    Intent i = new Intent();
                    i.putExtra(ATTACHMENT_TYPE_EXTRA, typeValue);
                    // Calls the target fragment directly with request code 117 and the type id in
                    // ATTACHMENT_TYPE_EXTRA; the result does not go through the activity.
                    getTargetFragment().onActivityResult(117, Activity.RESULT_OK, i);
                    slideAndFinish();
                }
            }
        });
        //Scroll listener for dismissing the dialog on a downward fling
        initOnScrollListeners();
        
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Initiate the dialog with the wanted measurements
        Window window = getDialog().getWindow();
        // Makes the window full width, as tall as its content and anchored to the bottom of the
        // screen.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    public void slideAndFinish() {
        dismiss();
    }

    public final void initOnScrollListeners() {
        mListView.setOnScrollListener(new DirectionOnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount, int state) {
                // Only tracks scrolling while the first row is visible; its top edge is what
                // measures the drag.
                if (firstVisibleItem == 0) {
                    View view = absListView.getChildAt(0);
                    if(view == null) {
                        return;
                    }
                    int y = view.getTop();
                    if (mLastScrollY != Integer.MAX_VALUE) {
                        // Dismisses when the first row's top moved down by more than 150 pixels
                        // since the last callback. Example: a previous top of 0 and a new top of
                        // 200 give 0 - 200 = -200, which is below -150, so the dialog closes. A
                        // move to 100 gives -100 and does not close it.
                        if (mLastScrollY - y < FLING_THRESHOLD) {
                            slideAndFinish();
                        }
                    }
                    mLastScrollY = y;
                }
            }
        });
    }
}
