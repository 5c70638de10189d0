package com.obnevio.discoveryinxiang.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Vertical list layout manager of the follow list.
 */
class CustomLayoutManager(context: Context) : LinearLayoutManager(context)
