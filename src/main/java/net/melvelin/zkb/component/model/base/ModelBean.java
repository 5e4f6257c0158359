package net.melvelin.zkb.component.model.base;

/**
 * Model 基类
 */
public abstract class ModelBean {

}
