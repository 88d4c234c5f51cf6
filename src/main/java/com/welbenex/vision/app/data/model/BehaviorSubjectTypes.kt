package com.welbenex.vision.app.data.model

/**
 * 行为日志 subject_type 常量
 */
object BehaviorSubjectTypes {
    /** 金句 / DailyGreeting */
    const val DAILY_GREETING: String = "App\\Models\\DailyGreeting"

    /** 瞬间 / Post */
    const val POST: String = "App\\Models\\Post"

    /** 评论 / Comment */
    const val COMMENT: String = "App\\Models\\Comment"
}
