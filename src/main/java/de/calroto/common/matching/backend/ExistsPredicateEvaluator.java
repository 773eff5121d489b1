/*
 * Decides whether a property is present on an object by trying to evaluate it: undefined without a
 * property or object, false when evaluation throws EvaluationException, otherwise true.
 */
package de.calroto.common.matching.backend;

import de.calroto.common.matching.EvaluationException;
import de.calroto.util.helper.Tristate;

public class ExistsPredicateEvaluator implements PredicateEvaluator {
    private PropertyEvaluator _property;

    public ExistsPredicateEvaluator(PropertyEvaluator property) {
        _property = property;
    }

    @Override
    public Boolean eval( Object o ) throws Throwable {
        if( _property == null || o == null ) {
            return Tristate.UNDEFINED ;
        }

        // the property exists if it can be evaluated on the object
        try {
            // The value is discarded; only whether evaluation completes matters, and throwables
            // other than EvaluationException reach the caller.
            _property.eval( o ) ;
        } catch( EvaluationException e ) {
            return Tristate.FALSE ;
        }
        return Tristate.TRUE ;
    }
}
