/*
 * Marker subtype that adds no members, so it only narrows the type.
 */
package com.dalnolin.pseudo.marker

interface ExtendedMarker : Marker {
}
