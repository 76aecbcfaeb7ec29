/* Stand-in for the afinal library's ViewInject annotation: marks a field to be filled by
 * FinalActivity.initInjectedView with the view of the given id, optionally wiring a click
 * handler (a method taking View) and a list item click handler (a method taking
 * AdapterView, View, int, long), both named on the injected object. */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {

    int id();

    /** Name of the method called with (View) on a click; empty means none. */
    String click() default "";

    /** Name of the method called with (AdapterView, View, int, long) on an item click; empty means none. */
    String itemClick() default "";
}
