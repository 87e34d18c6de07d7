package unnamed;

import dagger.internal.Factory;

/**
 * Dagger's factory contract under the project's name: get() provides an instance.
 */
public interface InstanceFactory<T> extends Factory<T> {
}
