/*
 * Value-typed predicate naming the property whose existence is tested, with equality and hashing
 * based on that property.
 */
package de.calroto.common.matching.framework;

import com.google.common.base.Preconditions;

import org.apache.commons.lang.builder.EqualsBuilder;

public class ExistsPredicate implements Predicate {
    private static final long serialVersionUID = 8205559448063978333L;

    private Property _property ;

    public ExistsPredicate( Property property ) {
        // Rejecting null here keeps hashCode from failing later.
        _property = Preconditions.checkNotNull( property ) ;
    }

    public Property getProperty() {
        return _property ;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + _property.hashCode();
        return result;
    }

    @Override
    public boolean equals( Object obj ) {
        // Compares instance fields reflectively; as the property is the only one, this agrees with
        // hashCode.
        return EqualsBuilder.reflectionEquals( this , obj ) ;
    }
}
