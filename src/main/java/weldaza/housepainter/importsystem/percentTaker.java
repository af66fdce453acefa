/*
 * Callback that receives a progress percentage together with a name for reporting.
 */
package weldaza.housepainter.importsystem;

public interface percentTaker {
    public void onPercent(int percent, String name);
}
