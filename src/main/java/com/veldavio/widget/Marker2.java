/*
 * Declares no methods; implementing it adds only a type.
 */
package com.veldavio.widget;

public
interface Marker2 {
}
