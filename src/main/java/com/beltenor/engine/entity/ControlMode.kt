package com.beltenor.engine.entity

/** controlMode values of oecast_enable_control / oecast_allow_control_result. */
enum class ControlMode(val type: Int) {
    SYS_CONTROL(1),
    BT_TOUCH_CONTROL(2)
}
