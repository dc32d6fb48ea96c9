/*
 * Adds nothing and inherits both helpers from ViewUtilsImplApi22 unchanged.
 */
package app.transition;

public class ViewUtilsImplApi23 extends ViewUtilsImplApi22 {
}
