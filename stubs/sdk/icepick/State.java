/*
 * Stand-in for Icepick's @State (Icepick is not served here): marks a field whose value
 * Icepick.saveInstanceState / restoreInstanceState keep across recreation.
 */
package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface State {
}
