/*
 * Abstract source whose subclasses return a list of factors.
 */
package app.auth.mfa;

import java.util.List;

public abstract class FactorListProvider {
    public abstract List getFactors();

}
