/*
 * Callback interface that hands a selected class name string to its implementer.
 */
package shelfevent;

public interface ClassNameListener {
    void onClassNameSelected(String className);
}
