/*
 * Starts the activity that the manifest names as launcher, through AppTest's start with its launch
 * intent, and prints that screen's title and the labels of its visible buttons, found by walking
 * the window's view tree depth first.
 */
package com.yyg.app

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** The README's start command (not a test): App and the manifest's launcher activity, as Android starts them. */
class RunApp : AppTest() {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = start(Class.forName(launch.component!!.className) as Class<Activity>, launch)
        println("title: " + screen.title)
        println("buttons: " + buttons(screen.window.decorView).joinToString(" | "))
    }

    private fun buttons(view: View): List<String> = when {
        // A view that is not shown ends the walk there, so buttons inside a hidden group are never
        // listed.
        !view.isShown -> emptyList()
        view is Button -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }
}
