package com.welbenex.vision.app.config

/**
 * API 配置类
 * 统一管理应用中使用的所有API端点路径
 */
object ApiConfig {
    
    // ==================== 基础配置 ====================
    
    /** 正式环境 */
    const val BASE_URL = "https://live.app.example"
    /** 是否为生产环境 */
    const val IS_PRODUCTION_BACKEND = true
    /** 用户协议完整URL */
    val USER_AGREEMENT_URL: String
        get() = "$BASE_URL$USER_AGREEMENT_PATH"

    /** 隐私政策完整URL */
    val PRIVACY_POLICY_URL: String
        get() = "$BASE_URL$PRIVACY_POLICY_PATH"

    /** 连接超时时间（秒） */
    const val CONNECT_TIMEOUT_SECONDS = 30L
    
    /** 读取超时时间（秒） */
    const val READ_TIMEOUT_SECONDS = 30L
    
    /** 写入超时时间（秒） */
    const val WRITE_TIMEOUT_SECONDS = 30L
    
    /** 草主使用指南 PDF 链接 */
    const val SEED_PRODUCT_HELP_DOC_PDF_URL =
        "https://files.app.example/docs/grass_promo_helper.pdf"

    /** 生活服务商品详情 H5（末尾拼接商品 id） */
    const val LIFE_PRODUCT_PAGE_URL =
        "https://life.app.example/h5/1.html#/restaurant/takeaway/product?id="

    // ==================== 认证相关 ====================
    
    /** 登录 */
    const val API_V1_AUTH_LOGIN = "/api/v1/auth/login"
    
    /** 注册 */
    const val API_V1_AUTH_REGISTER = "/api/v1/auth/register"

    /** 检查手机号 */
    const val API_V1_AUTH_CHECK_PHONE = "/api/v1/auth/check-phone"

    /** 发送验证码 */
    const val API_V1_AUTH_SEND_VERIFICATION_CODE = "/api/v1/auth/send-verification-code"
    
    /** 获取当前用户信息 */
    const val API_V1_AUTH_USER = "/api/v1/auth/user"

    /** 修改密码 */
    const val API_V1_AUTH_CHANGE_PASSWORD = "/api/v1/auth/change-password"
    
    /** 登出 */
    const val API_V1_AUTH_LOGOUT = "/api/v1/auth/logout"

    /** 注销账号 */
    const val API_V1_AUTH_DEACTIVATE = "/api/v1/auth/deactivate"

    // ==================== App设置相关 ====================
    
    /** 获取App最新版本 */
    const val API_V1_APP_ANDROID_VERSION = "/api/v1/app/android-version"
    
    /** 获取App设置 */
    const val API_V1_APP_SETTINGS = "/api/v1/app/settings"
    
    /** 获取每日问候 */
    const val API_V1_DAILY_GREETING_CURRENT = "/api/v1/daily-greetings/current"
    
    /** 获取当前用户元数据 */
    const val API_V1_USER_METADATA = "/api/v1/user/metadata"

    // ==================== 内容相关 ====================
    
    /** 视频列表 */
    const val API_V1_LIVES = "/api/v1/lives"
    
    /** 图文动态列表 */
    const val API_V1_POSTS = "/api/v1/posts"
    
    /** 标签 */
    const val API_V1_TAGS = "/api/v1/tags"
    
    /** 热门标签 */
    const val API_V1_TAGS_HOT = "/api/v1/tags/hot"
    
    /** 批量获取用户信息 */
    const val API_V1_USERS_BATCH = "/api/v1/users/batch"

    // ==================== AI 相关 ====================
    
    /** 获取ai会话列表 */
    const val API_V1_AI_CONVERSATIONS = "/api/v1/ai/conversations"
    
    /** 获取指定会话的消息列表 */
    const val API_V1_AI_MESSAGES = "/api/v1/ai/messages"
    
    /** 发送消息 */
    const val API_V1_AI_CHAT = "/api/v1/ai/chat"
    
    /** 获取推荐消息列表 */
    const val API_V1_AI_SUGGESTED = "/api/v1/ai/suggested"

        /** AI文本转语音 */
        const val API_V1_AI_TEXT_TO_AUDIO = "/api/v1/ai/text-to-audio"

    // ==================== 用户行为采集 ====================

    /** 上报用户行为 */
    const val API_V1_USER_BEHAVIOR = "/api/v1/user/behavior"
    
    // ==================== 生活服务商品相关 ====================
    
    /** 获取商品列表 */
    const val API_V1_LIFE_PRODUCTS = "/api/v1/life/products"

        // ==================== 草点相关 ====================

    /** 获取我的草点钱包 */
    const val API_V1_SEED_POINTS_WALLET = "/api/v1/seed-points-wallet"

    /** 获取草点记录 */
    const val API_V1_SEED_POINTS_WALLET_LOGS = "/api/v1/seed-points-wallet/logs"

    /** 转赠草点 */
    const val API_V1_SEED_POINTS_WALLET_TRANSFER = "/api/v1/seed-points-wallet/transfer"

    // ==================== 草品相关 ====================

    /** 购物申请 */
    const val API_V1_SHOPPING_APPLICATIONS = "/api/v1/shopping-applications"

    /** 草品 */
    const val API_V1_SEED_PRODUCTS = "/api/v1/seed-products"

    /** 草品订单 */
    const val API_V1_SEED_ORDERS = "/api/v1/seed-orders"

    /** 生活服务登录 ticket */
    const val API_V1_LIFE_LOGIN_TICKET = "/api/v1/life/login-ticket"

    // ==================== 抽奖相关 ====================

    /** 抽奖活动 */
    const val API_V1_LOTTERY_ACTIVITIES = "/api/v1/lottery-activities"

    /** 抽奖记录 */
    const val API_V1_LOTTERY_RECORDS = "/api/v1/lottery-records"

    /** 我的奖品 */
    const val API_V1_LOTTERY_MY_PRIZES = "/api/v1/lottery/my-prizes"

    // ==================== 用户可见性设置 ====================

    /** 可见性用户列表 */
    const val API_V1_MY_VISIBILITY_USERS = "/api/v1/my/visibility-users"

    // ==================== 路由路径常量 ====================
    
    /** 用户协议路径 */
    const val USER_AGREEMENT_PATH = "/user-agreement?from=app"
    
    /** 隐私政策路径 */
    const val PRIVACY_POLICY_PATH = "/privacy-policy?from=app"
}
