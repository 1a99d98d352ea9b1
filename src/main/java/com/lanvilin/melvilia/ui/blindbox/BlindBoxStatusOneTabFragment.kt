package com.lanvilin.melvilia.ui.blindbox

/**
 * Argument keys for the fragment's title and type values.
 */
private const val ARG_PARAM1 = "title"
private const val ARG_PARAM2 = "type"
