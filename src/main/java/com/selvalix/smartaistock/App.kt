/*
 * Builds the app's shared objects once per process: App creates an AppContainer in onCreate, and
 * getAppContainer reaches it from any Context through the application context.
 */
package com.selvalix.smartaistock

import android.app.Application
import android.content.Context
import com.selvalix.smartaistock.data.Repository

/** The app's single instances, created once by [App]. */
class AppContainer(context: Context) {
    val repo = Repository(context)
}

class App : Application() {
    lateinit var container: AppContainer

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
    }
}

fun getAppContainer(c: Context): AppContainer = (c.applicationContext as App).container
