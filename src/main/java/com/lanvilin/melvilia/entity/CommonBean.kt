/*
 * Wraps a single Float, nums, in a data class with value-based equality.
 */
package com.lanvilin.melvilia.entity

data class CommonBean(
    val nums: Float
)
