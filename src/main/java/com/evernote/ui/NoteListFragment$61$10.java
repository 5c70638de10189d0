package com.evernote.ui;

import android.text.TextUtils;

import com.evernote.android.room.types.ShortcutType;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.obnevio.home.view.HomeNoteListSelectMenuView;

import java.util.Map;
import java.util.Set;

/**
 * Menu callbacks for the multi-select bar; they read the fragment's current selection each time
 * they are called.
 */
public class NoteListFragment$61$10 implements HomeNoteListSelectMenuView.InnerInterface {

    @Override
    public boolean isAnyRteNoteSelected() {
        try {
            // Returns true at the first selected note whose content class starts with the RTE
            // super note value; an empty selection gives false.
            for(String guid : outer.this$0.mNoteMultiSelectMap.values()){
                String contentClass  = outer.this$0.getAccount().notes().getContentClass(guid,outer.this$0.getAccount().notes().isLinkedNote(guid));
                if(!TextUtils.isEmpty(contentClass) && contentClass.startsWith(ContentClass.RTE_SUPER_NOTE.value()))
                    return true;
            }
        }catch (Exception e){
            e.printStackTrace();
            // treat the selection as containing an RTE note when the lookup fails
            return true;
        }
        return false;
    }

    @Override
    public boolean isShowShare() {
        // Share is offered only when exactly one note is selected.
        return outer.this$0.mNoteMultiSelectMap.size()==1;
    }

    // 0: no shortcut info, 1: no selected note is a shortcut, 2: a selected note already is a shortcut
    @Override
    public int shortCutType() {
        Set<String> shortCuts = outer.this$0.getAccount().shortcuts().getCurrentShortcutsSet();
        // A null shortcut set, or any selected note not yet on the server, gives 0.
        boolean exist = shortCuts != null && outer.this$0.allMultiSelectedNotesExistOnServer();
        if (exist) {
            for (Map.Entry<Integer, String> entry : outer.this$0.mNoteMultiSelectMap.entrySet()) {
                String nsuid = ShortcutType.NOTE.getValue() + "_" + entry.getValue();
                if (shortCuts != null && shortCuts.contains(nsuid)) {
                    return 2;
                }
            }
            return 1;
        }
        return 0;
    }

    public final NoteListFragment$61 outer;
    public NoteListFragment$61$10(NoteListFragment$61 outer){
        this.outer = outer;
    }
}
