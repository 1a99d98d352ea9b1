/*
 * A titled group of question-answer items. Groups start expanded and items start collapsed.
 */
package com.lanvilin.melvilia.entity

data class QAClassifyEntity(val content: List<Content>, val title: String) {

    /**
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    var isExpand = true

    data class Content(val answer: String, val content_type_id: Int, val problem: String, val sort: Int) {
        var isExpand = false
    }
}
