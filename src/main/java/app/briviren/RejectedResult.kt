package app.briviren

import briviren.RejectReason

/**
 * 입력 사진 거부 결과입니다.
 *
 * @property reason 거부 사유입니다.
 */
data class RejectedResult(val reason: RejectReason)
