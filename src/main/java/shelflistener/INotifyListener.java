/*
 * Argument-free callback interface; implementers react each time onNotify is called.
 */
package shelflistener;

public interface INotifyListener {
    void onNotify();
}
