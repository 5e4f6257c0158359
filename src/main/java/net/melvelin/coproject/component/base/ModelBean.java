/*
 * Empty Serializable base that the callback interfaces use as their type bound.
 */
package net.melvelin.coproject.component.base;

import java.io.Serializable;

public abstract class ModelBean implements Serializable{

}
