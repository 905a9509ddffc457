/*
 * Decides which classes and fields Gson skips when serializing or deserializing, combining a
 * modifier mask, @Since/@Until version limits, @Expose rules, inner, anonymous and local class
 * checks, and per-direction ExclusionStrategy lists. As a TypeAdapterFactory, create tests the
 * whole raw type and produces an adapter only when at least one direction is skipped. excludeClass
 * and excludeField offer the same checks to callers that handle single classes and fields. clone
 * makes a shallow copy, so copies share the strategy lists.
 */
package app.exclusion;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.Since;
import com.google.gson.annotations.Until;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public final class Excluder implements TypeAdapterFactory, Cloneable {
    /**
     * Shared instance with default settings: no version limit, transient and static fields
     * excluded, inner classes kept, no strategies.
     */
    public static final Excluder DEFAULT = new Excluder();
    private boolean useAnnotations;
    private double version = -1.0D;
    /**
     * Bit mask of java.lang.reflect.Modifier flags; a field carrying any one of them is excluded.
     */
    private int modifiers = Modifier.TRANSIENT | Modifier.STATIC;
    private boolean serializeInnerClasses = true;
    /**
     * Strategies consulted for the serialize and deserialize directions respectively; both start
     * as immutable empty lists.
     */
    private List serializationStrategies;
    private List deserializationStrategies;

    public Excluder() {
        this.serializationStrategies = Collections.emptyList();
        this.deserializationStrategies = Collections.emptyList();
    }

    /**
     * Class-level checks shared by both directions: version mismatch, a non-static member class
     * when inner classes are disabled, or an anonymous or local class.
     */
    private boolean isExcludedClass(Class type) {
        if (this.version != -1.0D && !this.isValidVersion((Since) type.getAnnotation(Since.class), (Until) type.getAnnotation(Until.class))) {
            return true;
        } else if (!this.serializeInnerClasses && this.isInnerClass(type)) {
            return true;
        } else if (this.isAnonymousOrLocal(type)) {
            return true;
        }
        return false;
    }

    private boolean isExcludedByStrategy(Class type, boolean serialize) {
        List strategies;
        if (serialize) {
            strategies = this.serializationStrategies;
        } else {
            strategies = this.deserializationStrategies;
        }

        // Returns true at the first strategy whose shouldSkipClass says yes; an empty list yields
        // false.
        Iterator iterator = strategies.iterator();

        ExclusionStrategy strategy;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            strategy = (ExclusionStrategy) iterator.next();
        } while (!strategy.shouldSkipClass(type));

        return true;
    }

    private boolean isAnonymousOrLocal(Class type) {
        // Enums are exempt because an enum constant with a body is compiled as an anonymous class
        // of its own.
        return !Enum.class.isAssignableFrom(type) && (type.isAnonymousClass() || type.isLocalClass());
    }

    private boolean isInnerClass(Class type) {
        return type.isMemberClass() && !this.isStatic(type);
    }

    private boolean isStatic(Class type) {
        return (type.getModifiers() & Modifier.STATIC) != 0;
    }

    private boolean isValidSince(Since since) {
        if (since != null && since.value() > this.version) {
            return false;
        } else {
            return true;
        }
    }

    private boolean isValidUntil(Until until) {
        // The upper bound is exclusive: with version 1.5, @Until(1.5) fails and @Until(1.6)
        // passes.
        if (until != null && until.value() <= this.version) {
            return false;
        } else {
            return true;
        }
    }

    private boolean isValidVersion(Since since, Until until) {
        return this.isValidSince(since) && this.isValidUntil(until);
    }

    @Override
    public TypeAdapter create(Gson gson, TypeToken typeToken) {
        Class rawType = typeToken.getRawType();
        boolean excludedClass = this.isExcludedClass(rawType);
        // Class exclusion applies to both directions, while strategies are checked separately for
        // each direction.
        boolean skipSerialize = excludedClass || this.isExcludedByStrategy(rawType, true);
        boolean skipDeserialize = excludedClass || this.isExcludedByStrategy(rawType, false);
        if (!skipSerialize && !skipDeserialize) {
            // Null tells Gson to ask the next factory, so unaffected types keep their normal
            // adapter.
            return null;
        }

        // ExcludingTypeAdapter takes skipDeserialize before skipSerialize, the reverse of the
        // order they are computed above.
        return new ExcludingTypeAdapter(this, skipDeserialize, skipSerialize, gson, typeToken);
    }

    @Override
    protected Excluder clone() {
        Excluder copy;
        try {
            // Object.clone copies fields shallowly, so the copy shares the strategy lists; the
            // catch cannot be reached because this class implements Cloneable.
            copy = (Excluder) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }

        return copy;
    }

    public boolean excludeClass(Class type, boolean serialize) {
        return !this.isExcludedClass(type) && !this.isExcludedByStrategy(type, serialize) ? false : true;
    }

    public boolean excludeField(Field field, boolean serialize) {
        if ((this.modifiers & field.getModifiers()) != 0) {
            return true;
        } else if (this.version != -1.0D && !this.isValidVersion(field.getAnnotation(Since.class), field.getAnnotation(Until.class))) {
            return true;
        } else if (field.isSynthetic()) {
            return true;
        } else {
            Expose expose;
            if (this.useAnnotations) {
                expose = field.getAnnotation(Expose.class);
                // A field lacking @Expose is dropped in both directions; @Expose(serialize =
                // false) drops it only when serializing.
                if (expose == null || (serialize ? !expose.serialize() : !expose.deserialize())) {
                    return true;
                }
            }

            // These apply the class rules to the field's declared type, not to the class that
            // declares the field.
            if (!this.serializeInnerClasses && this.isInnerClass(field.getType())) {
                return true;
            } else if (this.isAnonymousOrLocal(field.getType())) {
                return true;
            } else {
                List strategies;
                if (serialize) {
                    strategies = this.serializationStrategies;
                } else {
                    strategies = this.deserializationStrategies;
                }

                // FieldAttributes is built only when some strategy exists; the first
                // shouldSkipField returning true excludes the field.
                if (!strategies.isEmpty()) {
                    FieldAttributes attributes = new FieldAttributes(field);
                    Iterator iterator = strategies.iterator();

                    ExclusionStrategy strategy;
                    do {
                        if (!iterator.hasNext()) {
                            return false;
                        }

                        strategy = (ExclusionStrategy) iterator.next();
                    } while (!strategy.shouldSkipField(attributes));

                    return true;
                } else {
                    return false;
                }
            }
        }
    }
}
