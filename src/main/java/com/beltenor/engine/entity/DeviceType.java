/*
 * Lists peer device kinds, each with a fixed integer code from 1 to 7 that getType returns.
 */
package com.beltenor.engine.entity;

public enum DeviceType {
   DEV_PC(1),
   DEV_TV(2),
   DEV_IPHONE(3),
   DEV_ANDROID_PHONE(4),
   DEV_MAC(5),
   DEV_ANDROID_PAD(6),
   DEV_IPAD(7);

   private final int type;

   DeviceType(int type) {
      this.type = type;
   }

   public final int getType() {
      return this.type;
   }
}
