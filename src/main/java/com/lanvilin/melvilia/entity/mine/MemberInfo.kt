package com.lanvilin.melvilia.entity.mine

/**
@desc: 会员信息
 */
data class MemberInfo(
    val headerpic: String,
    val mobile: String,
    val nickname: String,
    val uid: Int
)
