package com.lanvilin.melvilia.ui.main

/**
 * File-private, so each file needs its own copy and the key strings must match the writer's.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
