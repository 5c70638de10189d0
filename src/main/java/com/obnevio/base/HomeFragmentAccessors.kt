package com.obnevio.base

import com.obnevio.home.fragment.HomeFragment

// The base activity reads the tablet note container of the home screen through an accessor call.
fun HomeFragment.getNoteFragmentContainerId(): Int = noteFragmentContainerId
