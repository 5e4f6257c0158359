/*
 * Declares an empty class with no fields or methods, so it does nothing.
 */
package net.melvelin.zkb.component.model;

@SuppressWarnings("unused")
public class NimModel {
}
