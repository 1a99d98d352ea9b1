package com.lanvilin.melvilia.ui.main

/**
 * File-private keys; these strings must match whatever the argument bundle was written with.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
