/*
 * Selectable option with an id and a name; checked can change after creation.
 */
package com.lanvilin.melvilia.entity

/**
 * checked is a constructor property, so changing it changes equals and hashCode.
 */
data class SpecOptions(val id: Int, val name: String, var checked: Boolean)
