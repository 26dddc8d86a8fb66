package org.galdara.cg.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field of entity type stored as the value of the target's {@code foreign} column in {@code column};
 * loaded back from the target table when the row is read.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Foreign {
	String column();

	String foreign();
}
