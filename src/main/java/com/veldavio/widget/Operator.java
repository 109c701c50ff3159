/*
 * The four arithmetic operations the keypad applies between two Operand terms.
 */
package com.veldavio.widget;

enum Operator {
    ADD, MINUS, MULT, DIV
}
