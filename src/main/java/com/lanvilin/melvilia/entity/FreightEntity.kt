/*
 * Groups four Int amounts into one data class, compared field by field.
 */
package com.lanvilin.melvilia.entity

data class FreightEntity(val discount_amount:Int,val fare:Int,val integral_amount:Int,val order_amount:Int)
