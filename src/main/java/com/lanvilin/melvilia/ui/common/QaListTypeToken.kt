/*
 * Captures the generic `List<QAClassifyEntity?>` type so that Gson can parse the FAQ response into
 * a typed list.
 */
package com.lanvilin.melvilia.ui.common

import com.lanvilin.melvilia.entity.QAClassifyEntity
import com.google.gson.reflect.TypeToken

class QaListTypeToken : TypeToken<List<QAClassifyEntity?>?>() {

}
