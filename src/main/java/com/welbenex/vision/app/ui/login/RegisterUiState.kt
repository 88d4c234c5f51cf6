package com.welbenex.vision.app.ui.login

/**
 * 注册页面 UI 状态
 *
 * @property phone 手机号
 * @property code 验证码
 * @property nickname 昵称
 * @property password 密码
 * @property pid 推荐码/邀请码
 * @property isPidLocked 推荐码是否锁定
 * @property passwordVisible 密码是否可见
 * @property agreementAccepted 是否勾选服务协议
 * @property isCheckingPhone 正在校验手机号是否已注册
 * @property isSendingCode 正在发送验证码
 * @property phoneExists null=未检测 true=已注册 false=未注册（可注册）
 * @property lastCheckedPhone 最后一次校验过的手机号
 * @property phoneError 手机号校验失败提示
 * @property countdownSeconds 验证码发送倒计时（秒）
 * @property isLoading 是否正在注册
 * @property registerSuccess 注册是否成功
 * @property errorMessage 错误提示信息
 */
data class RegisterUiState(
    val phone: String = "",
    val code: String = "",
    val nickname: String = "",
    val password: String = "",
    val pid: String = "",
    val isPidLocked: Boolean = false,
    val passwordVisible: Boolean = false,
    val agreementAccepted: Boolean = false,
    val isCheckingPhone: Boolean = false,
    val isSendingCode: Boolean = false,
    val phoneExists: Boolean? = null,
    val lastCheckedPhone: String? = null,
    val phoneError: String? = null,
    val countdownSeconds: Int = 0,
    val isLoading: Boolean = false,
    val registerSuccess: Boolean = false,
    val errorMessage: String? = null
)
