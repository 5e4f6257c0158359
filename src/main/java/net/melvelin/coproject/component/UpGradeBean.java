package net.melvelin.coproject.component;

import net.melvelin.coproject.component.base.ModelBean;

/**
 * Upgrade info from /system/app/upgrade/ (data.info).
 */
public class UpGradeBean extends ModelBean {

}
