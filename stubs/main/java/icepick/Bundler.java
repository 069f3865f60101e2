// Stand-in for Icepick's Bundler: Icepick is not served by any registry. The generated classes
// only name it as the type of their (empty) bundler maps.
package icepick;

public interface Bundler<T> {
}
