package com.selvalix.smartaistock.data

enum class PartnerType { IN, OUT, BOTH }

/** A new record has a blank id until it is saved. */
data class Partner(
    val id: String = "",
    val companyId: Long,
    val name: String,
    val type: PartnerType = PartnerType.BOTH,
    val phone: String = "",
    val memo: String = "",
)

data class Warehouse(
    val id: String = "",
    val siteId: Long,
    val name: String,
    val location: String = "",
    val memo: String = "",
)

/** The quantity of one item in one warehouse, summed over its inbound/outbound movements. */
data class Balance(
    val warehouseId: String,
    val warehouseName: String,
    val itemId: String,
    val itemName: String,
    val barcode: String?,
    val qty: Double,
)
