/*
 * Static holders for import progress: percent done, current item label and owning activity.
 */
package weldaza.housepainter.importsystem;

import android.app.Activity;

public class ImportProgress {
    static int PERCENT_COMPLETE = 0;
    static String CURRENT_NAME = "Importing";
    static Activity parent;
}
