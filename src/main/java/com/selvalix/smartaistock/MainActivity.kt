/*
 * Shows the app's four tabs in a Compose Scaffold with a bottom navigation bar, and picks the body
 * from the selected tab index. The index is kept in saveable state, so it survives activity
 * recreation. The stock and inbound screens move between tabs through their callbacks. Only the
 * warehouse screen receives the Scaffold's snackbar host state. Every screen gets the same
 * COMPANY_ID.
 */
package com.selvalix.smartaistock

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.selvalix.smartaistock.ui.inbound.InboundScreen
import com.selvalix.smartaistock.ui.partner.PartnerScreen
import com.selvalix.smartaistock.ui.stock.StockScreen
import com.selvalix.smartaistock.ui.theme.T
import com.selvalix.smartaistock.ui.theme.surface
import com.selvalix.smartaistock.ui.warehouse.WarehouseScreen

/** The one company of this app; it is both the companyId and the siteId of the screens. */
private const val COMPANY_ID = 1L

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                // The index runs from 0 to 3 in the order of the labels below; rememberSaveable
                // keeps it across configuration changes.
                var tab by rememberSaveable { mutableIntStateOf(0) }
                // Created once per composition and handed to WarehouseScreen, so it can post
                // messages to the SnackbarHost wired in below.
                val snackbar = remember { SnackbarHostState() }
                Scaffold(
                    containerColor = Color(0xFFF3F5F8),
                    snackbarHost = { SnackbarHost(snackbar) },
                    bottomBar = {
                        NavigationBar(containerColor = surface) {
                            // A label's position in this list is its tab index: 0 stock, 1
                            // inbound, 2 warehouse and 3 partner, matching the when below.
                            listOf("재고", "입고", "창고", "업체").forEachIndexed { i, name ->
                                NavigationBarItem(tab == i, { tab = i }, icon = {}, label = { Text(name, style = T.label) })
                            }
                        }
                    },
                ) { padding ->
                    Box(Modifier.padding(padding)) {
                        when (tab) {
                            // An empty stock screen can jump straight to the inbound tab, and a
                            // saved inbound slip returns to stock, where the re-run balance query
                            // shows it.
                            0 -> StockScreen(COMPANY_ID, onGoInbound = { tab = 1 })
                            1 -> InboundScreen(COMPANY_ID, onSaved = { tab = 0 })
                            2 -> WarehouseScreen(COMPANY_ID, snackbar)
                            else -> PartnerScreen(COMPANY_ID)
                        }
                    }
                }
            }
        }
    }
}
