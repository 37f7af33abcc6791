/*
 * Captures the generic type ArrayList<HidControlMacEntity> so Gson can deserialize JSON into that
 * list.
 */
package com.beltenor.mechrevo.android.activity

import com.google.gson.reflect.TypeToken
import com.beltenor.mechrevo.android.entity.HidControlMacEntity

class HidControlMacListToken: TypeToken<ArrayList<HidControlMacEntity>>() {

}
