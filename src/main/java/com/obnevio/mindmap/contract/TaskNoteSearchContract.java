/*
 * Connects a search view, which redraws for no-network, network-error or empty states, to a
 * presenter that takes the search text and supplies the list items.
 */
package com.obnevio.mindmap.contract;

import me.drakeet.multitype.Items;

public interface TaskNoteSearchContract {

    interface View{
        void refreshView(boolean noNet,boolean errorNet,boolean isEmpty);
    }

    interface Presenter{
        void updateSearchKey(String content);
        Items getData();
    }
}
