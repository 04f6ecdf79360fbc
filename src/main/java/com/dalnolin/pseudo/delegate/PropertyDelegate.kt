package com.dalnolin.pseudo.delegate

import kotlin.reflect.KProperty

interface PropertyDelegate<T, V> {

    /**
     * Receives the owning object and the KProperty<*> handle for the property.
     */
    fun getValue(thisRef: T, property: KProperty<*>): V

}
