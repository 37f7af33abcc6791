package com.beltenor.engine.entity

/** controlState / controlResult values the PC answers with (1 started, 0 failed, as playState). */
enum class ControlState(val type: Int) {
    CONTROL_START_SUCCESS(1),
    CONTROL_START_FAIL(0)
}
