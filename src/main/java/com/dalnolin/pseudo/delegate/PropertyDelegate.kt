package com.dalnolin.pseudo.delegate

import com.dalnolin.pseudo.D0.h

interface PropertyDelegate<T, V> {

    /**
     * Receives the owning object and the h<*> handle for the property.
     */
    fun getValue(thisRef: T, property: h<*>): V

}
