package com.beltenor.engine.observer

interface Subject<T> {
    fun registerObserver(obj: Observer<T>)
    fun removeObserver(obj: Observer<T>)
    fun notifyObservers()
}
