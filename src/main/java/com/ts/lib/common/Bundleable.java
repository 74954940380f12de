package com.ts.lib.common;

import android.os.Bundle;

/**
 * Interface for objects that can be serialized into a {@link Bundle} and deserialized from a {@code
 * Bundle}.
 *
 * <p>There can be backwards incompatible changes in {@code Bundle} without making them backwards
 * incompatible in the original class whose instance is stored in the {@code Bundle}. {@code
 * Bundleable} enables classes to handle deserializing instances from previous library versions.
 */
public interface Bundleable {

    /** Creates instances of {@link Bundleable}s from {@link Bundle}s. */
    interface Creator<T extends Bundleable> {
        /**
         * Returns an instance of {@link T} based on the contents of the {@link Bundle} {@code
         * bundle}.
         *
         */
        T fromBundle(Bundle bundle);
    }

    /** Returns a {@link Bundle} representing the information stored in this object. */
    Bundle toBundle();
}
