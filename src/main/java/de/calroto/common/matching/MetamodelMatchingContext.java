/*
 * Tells the matching framework what it can match on in the metamodel: the model classes, the
 * property and predicate classes that apply to a class, and the relations that can compare a given
 * property. Properties follow the class hierarchy (Group, Localizable). Relations are chosen from
 * the property's own class and from the type it represents. It is a stateless singleton reached
 * through instance().
 */
package de.calroto.common.matching;

import de.calroto.common.matching.framework.EquivalenceRelation;
import de.calroto.common.matching.framework.MatchingContext;
import de.calroto.common.matching.framework.NumericalRelation;
import de.calroto.common.matching.framework.Predicate;
import de.calroto.common.matching.framework.Property;
import de.calroto.common.matching.framework.Relation;
import de.calroto.common.metamodel.Feature;
import de.calroto.common.metamodel.Group;
import de.calroto.common.metamodel.Layer;
import de.calroto.common.metamodel.Localizable;
import de.calroto.common.metamodel.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class MetamodelMatchingContext
implements MatchingContext
{
	private MetamodelMatchingContext()
	{}
	
	private static final MetamodelMatchingContext _instance = new MetamodelMatchingContext();
	
	public static MetamodelMatchingContext instance()
	{
		return _instance;
	}

	@Override
	public Collection<Class<? extends Object>> getModelClasses() {
		return Arrays.asList(
				Feature.class,
				Layer.class,
				Model.class);
	}

	@Override
	public Collection<Class<? extends Property>> getPropertiesOfModel(Class<?> clazz) {
		Collection<Class<? extends Property>> props = new ArrayList<Class<? extends Property>>(4);
		// The two checks are independent. A class that is both a Group and Localizable gets all
		// four properties, which the initial capacity of 4 covers, and a class that is neither
		// gets an empty list.
		if(Group.class.isAssignableFrom(clazz))
		{
			props.add(ParentProperty.class);
			props.add(MetadataItemProperty.class);
			props.add(NameProperty.class);
		}
		if(Localizable.class.isAssignableFrom(clazz))
		{
			props.add(BoundingBoxProperty.class);
		}
		return props;
	}

	@Override
	public Collection<Class<? extends Predicate>> getPredicatesOfModel(Class<?> clazz) {
		// The same two predicates are returned for every class; the argument is not examined.
		Collection<Class<? extends Predicate>> predicates = new ArrayList<Class<? extends Predicate>>(2);
		predicates.add(HasMetadataItemPredicate.class);
		predicates.add(HasGeometriesPredicate.class);
		return predicates;
	}

	@Override
	public Collection<Relation> getRelations(Property property)
	{
		Class<? extends Property> propertyClass = property.getClass();
		Collection<Relation> relations = new ArrayList<Relation>();
		// Each check adds to the same list. For example, ParentProperty represents Group and gets
		// only IDENTITY, while NameProperty (String) and MetadataItemProperty (Object) get an
		// empty list.
		if(BoundingBoxProperty.class == propertyClass)
		{
			relations.addAll(SpatialRelation.getRelations());
		}
		if(Group.class.isAssignableFrom(property.getRepresentedClass()))
		{
			relations.add(EquivalenceRelation.IDENTITY);
		}
		if(Boolean.class.isAssignableFrom(property.getRepresentedClass()))
		{
			relations.add(EquivalenceRelation.EQUALITY);
		}
		if(Number.class.isAssignableFrom(property.getRepresentedClass()))
		{
			relations.addAll(NumericalRelation.getRelations());
		}
		return relations;
	}
}
