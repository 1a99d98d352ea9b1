/*
 * Immutable data class for one option: icon, key, name, sort and status.
 */
package com.lanvilin.melvilia.entity

data class MineOptions(val icon: String, val key: String, val name: String, val sort: Int, val status: Int)
