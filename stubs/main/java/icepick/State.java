// Stand-in for Icepick's State annotation: Icepick is not served by any registry. The
// *$$Icepick classes it would generate are kept in the source tree.
package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface State {
}
