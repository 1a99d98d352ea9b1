/*
 * Data class holding three nullable, mutable text attributes: color, model and size.
 */
package com.lanvilin.melvilia.entity.box_cient

data class AttrConf(var color: String?, var model: String?, var size: String?)
