/*
 * Checks that inbound stock in one warehouse is summed per barcode, and that another warehouse's
 * stock stays out of its balances.
 */
package com.selvalix.smartaistock

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.selvalix.smartaistock.data.Warehouse
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** Repository rules that the screens don't reach. */
@RunWith(AndroidJUnit4::class)
class RepositoryTest {
    private val repo = getAppContainer(ApplicationProvider.getApplicationContext()).repo

    @Test fun oneWarehouseBalancesKeepItemsApartByBarcode(): Unit = runBlocking {
        repo.saveWarehouse(Warehouse(siteId = 1, name = "A"))
        repo.saveWarehouse(Warehouse(siteId = 1, name = "B"))
        // The first listed warehouse must be the one named A, which the final assertion relies on.
        val (a, b) = repo.warehouses(1).first()
        repo.addInbound(1, a.id, "", "Pen", "1", 2.0)
        repo.addInbound(1, a.id, "", "Pen", "2", 3.0)
        // Barcode 1 in A should total 2.0 plus 0.5, giving 2.5.
        repo.addInbound(1, a.id, "", "Pen", "1", 0.5)
        // This 4.0 goes to B, so it must not appear in A's balances.
        repo.addInbound(1, b.id, "", "Pen", "1", 4.0)
        val rows = repo.balances(1, a.id).first()
        assertEquals(setOf("1" to 2.5, "2" to 3.0), rows.map { it.barcode to it.qty }.toSet())
        assertEquals(setOf("A"), rows.map { it.warehouseName }.toSet())
    }
}
