/*
 * Adds nothing and inherits both helpers from ViewUtilsImpl unchanged.
 */
package app.transition;

public class ViewUtilsImplApi22 extends ViewUtilsImpl {
}
