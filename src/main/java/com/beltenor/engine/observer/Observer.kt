package com.beltenor.engine.observer

interface Observer<T> {
    fun add(data: T)
    fun remove(data: T)
    fun update(data: T)
}
