// Stand-in for JPTabBar (com.jpeng.jptabbar.anno.NorIcons): marks the static field of the host
// activity that holds the normal-tab icon resource ids (int[]).
package com.jpeng.jptabbar.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NorIcons {
}
