/*
 * Declares an empty public class with no fields, methods or behaviour of its own.
 */
package com.selvavio.andr.adapter.item;

public class PicItem {
}
