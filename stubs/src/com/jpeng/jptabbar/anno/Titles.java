// Stand-in for JPTabBar (com.jpeng.jptabbar.anno.Titles): marks the static field of the host
// activity that holds the tab titles (String[]).
package com.jpeng.jptabbar.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Titles {
}
