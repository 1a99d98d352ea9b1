/*
 * Callback that receives the user's answer from ProtocolDialog: true for agree, false for
 * disagree.
 */
package com.lanvilin.melvilia.view

interface ProtocolOperate {

    fun operateResult(result: Boolean)

}
