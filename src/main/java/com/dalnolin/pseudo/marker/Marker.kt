/*
 * Empty interface with no members; implementers need provide nothing.
 */
package com.dalnolin.pseudo.marker

interface Marker
