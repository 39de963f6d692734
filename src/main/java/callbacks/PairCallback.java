/*
 * Callback interface with two methods, each receiving a pair of ints.
 */
package callbacks;

public interface PairCallback {
    public void onFirstValue(int first, int second);

    public void onSecondValue(int first, int second);
}
