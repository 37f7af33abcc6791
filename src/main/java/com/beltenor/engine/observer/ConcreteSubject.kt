/*
 * Holds one current Device and passes add, update and removal events on to every registered
 * Observer, through one shared instance from getInstance. Each event method stores the device in
 * data before calling observers. remove clears it afterwards, so getDevice and notifyObservers
 * throw NullPointerException until another device is set.
 */
package com.beltenor.engine.observer

import com.beltenor.engine.entity.Device

class ConcreteSubject : Subject<Device> {
    private var data: Device? = null
    private val observers = ArrayList<Observer<Device>>()
    fun addDevice(device: Device) {
        data = device
        observers.forEach {
            it.add(data!!)
        }
    }

    fun getDevice(): Device {
        return data!!
    }

    override fun notifyObservers() {
        observers.forEach {
            it.update(data!!)
        }
    }

    override fun registerObserver(obj: Observer<Device>) {
        observers.add(obj)
    }

    /**
     * data is set only so the loop can pass it, then nulled, leaving no current device.
     */
    fun remove(device: Device) {
        data = device
        observers.forEach {
            it.remove(data!!)
        }
        data = null
    }

    override fun removeObserver(obj: Observer<Device>) {
        observers.remove(obj)
    }

    fun update(device: Device) {
        data = device

        observers.forEach {
            it.update(data!!)
        }
    }

    companion object {
        @get:JvmName("lazyInstance")
        private val instance: ConcreteSubject by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ConcreteSubject() }

        /**
         * SYNCHRONIZED lazy builds exactly one instance even under concurrent first calls.
         */
        fun getInstance() = instance
    }
}
