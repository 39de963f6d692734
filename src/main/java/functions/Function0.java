/*
 * Function type with no parameters whose invoke returns an R.
 */
package functions;

public interface Function0<R> extends kotlin.Function<R> {
    R invoke();
}
