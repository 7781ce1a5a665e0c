package com.example.taltaltvsuper

import android.view.View
import android.view.ViewGroup

/** This view and every view under it. */
fun View.descendants(): Sequence<View> = sequence {
    yield(this@descendants)
    if (this@descendants is ViewGroup) for (i in 0 until childCount) yieldAll(getChildAt(i).descendants())
}
