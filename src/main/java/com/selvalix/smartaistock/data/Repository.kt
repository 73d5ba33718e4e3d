/*
 * Stores partners, warehouses, items and stock movements in one SQLite database and exposes them
 * as Flows. Every read is a query mapped over the writes counter, so it runs when collected and
 * again after each write. Every write runs in a transaction on Dispatchers.IO and bumps the
 * counter only after the transaction commits. Balances are summed from movements at query time,
 * and an inbound line first finds or creates its item.
 */
package com.selvalix.smartaistock.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.core.content.contentValuesOf
import androidx.core.database.sqlite.transaction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/** Partners, warehouses and stock movements in SQLite. Reads emit again after every write. */
class Repository(context: Context) {
    /**
     * Creates the four tables on first open. Ids are SQLite rowids, read back as strings, which is
     * why a blank id marks a record that has not been saved yet.
     */
    private val helper = object : SQLiteOpenHelper(context, "smartaistock.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) = listOf(
            "CREATE TABLE partner(id INTEGER PRIMARY KEY, company_id INTEGER NOT NULL, name TEXT NOT NULL, " +
                "type TEXT NOT NULL, phone TEXT NOT NULL, memo TEXT NOT NULL)",
            "CREATE TABLE warehouse(id INTEGER PRIMARY KEY, site_id INTEGER NOT NULL, name TEXT NOT NULL, " +
                "location TEXT NOT NULL, memo TEXT NOT NULL)",
            "CREATE TABLE item(id INTEGER PRIMARY KEY, company_id INTEGER NOT NULL, name TEXT NOT NULL, barcode TEXT NOT NULL)",
            // One line of a slip: inbound quantities are positive, outbound negative; the partner is kept as text.
            "CREATE TABLE movement(id INTEGER PRIMARY KEY, warehouse_id INTEGER NOT NULL, item_id INTEGER NOT NULL, " +
                "qty REAL NOT NULL, partner_name TEXT NOT NULL)",
        ).forEach(db::execSQL)

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
    }
    /**
     * The counter's value is never read; it is only a change signal, and each increment makes
     * every read Flow run its query again.
     */
    private val writes = MutableStateFlow(0)

    /**
     * A StateFlow emits its current value on collect, so each collector gets one query at once and
     * another after every later write. Arguments are passed as strings, so companyId 1L becomes
     * "1".
     */
    private fun <T> read(sql: String, vararg args: Any, row: (Cursor) -> T): Flow<List<T>> = writes.map {
        helper.readableDatabase.rawQuery(sql, args.map { it.toString() }.toTypedArray()).use { c ->
            buildList { while (c.moveToNext()) add(row(c)) }
        }
    }.flowOn(Dispatchers.IO)

    /**
     * If block throws, the transaction rolls back, the counter is not bumped and the exception
     * reaches the caller, as with the check in deleteWarehouse.
     */
    private suspend fun write(block: SQLiteDatabase.() -> Unit) = withContext(Dispatchers.IO) {
        helper.writableDatabase.transaction { block() }
        writes.update { it + 1 }
    }

    /** Inserts when [id] is blank, else updates that record. */
    private fun SQLiteDatabase.save(table: String, id: String, values: ContentValues) {
        // An update whose id matches no row changes nothing and raises no error.
        if (id.isBlank()) insertOrThrow(table, null, values) else update(table, values, "id = ?", arrayOf(id))
    }

    /**
     * savePartner stores type as the enum name, so valueOf reads it back; rows come ordered by
     * name.
     */
    fun partners(companyId: Long) = read(
        "SELECT id, name, type, phone, memo FROM partner WHERE company_id = ? ORDER BY name", companyId,
    ) { Partner(it.getString(0), companyId, it.getString(1), PartnerType.valueOf(it.getString(2)), it.getString(3), it.getString(4)) }

    suspend fun savePartner(p: Partner) = write {
        save("partner", p.id, contentValuesOf("company_id" to p.companyId, "name" to p.name, "type" to p.type.name, "phone" to p.phone, "memo" to p.memo))
    }

    /** Slips keep the partner's name as text, so they are left as they are. */
    suspend fun deletePartner(p: Partner) = write { delete("partner", "id = ?", arrayOf(p.id)) }

    fun warehouses(siteId: Long) = read(
        "SELECT id, name, location, memo FROM warehouse WHERE site_id = ? ORDER BY name", siteId,
    ) { Warehouse(it.getString(0), siteId, it.getString(1), it.getString(2), it.getString(3)) }

    suspend fun saveWarehouse(w: Warehouse) = write {
        save("warehouse", w.id, contentValuesOf("site_id" to w.siteId, "name" to w.name, "location" to w.location, "memo" to w.memo))
    }

    /** Refuses a warehouse with inbound/outbound history: the exception's message says why. */
    suspend fun deleteWarehouse(id: String) = write {
        // Counts this warehouse's movements inside the same transaction. Any count above zero
        // throws IllegalStateException with this message before the delete runs.
        check(DatabaseUtils.queryNumEntries(this, "movement", "warehouse_id = ?", arrayOf(id)) == 0L) {
            "입출고 이력이 있는 창고는 삭제할 수 없습니다."
        }
        delete("warehouse", "id = ?", arrayOf(id))
    }

    /** Quantity per warehouse and item of the company; all warehouses when [warehouseId] is null. */
    fun balances(companyId: Long, warehouseId: String?) = read(
        "SELECT w.id, w.name, i.id, i.name, nullif(i.barcode, ''), sum(m.qty) FROM movement m " +
            "JOIN warehouse w ON w.id = m.warehouse_id JOIN item i ON i.id = m.item_id " +
            "WHERE i.company_id = ? AND (? = '' OR w.id = ?) GROUP BY w.id, i.id ORDER BY i.name, w.name",
        companyId, warehouseId.orEmpty(), warehouseId.orEmpty(),
    ) { Balance(it.getString(0), it.getString(1), it.getString(2), it.getString(3), it.getString(4), it.getDouble(5)) }

    /** Records an inbound movement; the item is found by name and barcode in the company, or added. */
    suspend fun addInbound(companyId: Long, warehouseId: String, partnerName: String, itemName: String, barcode: String, qty: Double) = write {
        // coalesce turns "no matching item" into 0, a value below the ids assigned here, so found
        // is 0 exactly when the item has to be added. Both name and barcode must match, so the
        // same name with another barcode becomes a new item.
        val found = DatabaseUtils.longForQuery(
            this, "SELECT coalesce(max(id), 0) FROM item WHERE company_id = ? AND name = ? AND barcode = ?",
            arrayOf(companyId.toString(), itemName, barcode),
        )
        // insertOrThrow returns the new row's id, which becomes the movement's item_id.
        val itemId = if (found != 0L) found
            else insertOrThrow("item", null, contentValuesOf("company_id" to companyId, "name" to itemName, "barcode" to barcode))
        // The quantity is stored as given; the callers shown pass only amounts above zero.
        insertOrThrow("movement", null, contentValuesOf("warehouse_id" to warehouseId, "item_id" to itemId, "qty" to qty, "partner_name" to partnerName))
    }
}
