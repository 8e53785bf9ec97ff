/*
 * Stand-in for the DIF framework (host program, not available).
 */
package pt.bratevex.dif.dem.annotations.siges;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.siges.model.ISIGESInstance;

/**
 * Gives the student-records instance.
 */
public interface ISIGESInstanceInitializer {

	ISIGESInstance getSIGESInstance(IDIFContext context);
}
