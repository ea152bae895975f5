package icepick;

/**
 * Stand-in for Icepick's custom bundler type (not served); the committed injectors only name it
 * in their (empty) bundler maps.
 */
public interface Bundler<T> {
}
