/*
 * Splits note search into a view that toggles list and empty states and a presenter that supplies
 * the items.
 */
package com.evernote.task.ui.contract;

import me.drakeet.multitype.Items;

public interface TaskNoteSearchContract {

    interface View {
        //刷新界面
        void refreshView(boolean showList, boolean showEmptyView, boolean showHint);
    }

    interface Presenter {

        //更新搜索关键字
        void updateSearchKey(String key);

        //获取实体数据
        Items getData();

    }

}
