package com.obnevio.main.activity

import com.obnevio.main.view.MainTabView

// The activity reads the selected tab through this accessor.
val MainTabView.currentTabItem: Int
    get() = getCurrentTabItem()

// The activity reads the selected tab index through this accessor.
val MainTabView.pos: Int
    get() = getPos()

// The host activity, read as a property.
val IMainActivity.activity: androidx.appcompat.app.AppCompatActivity
    get() = getActivity()
