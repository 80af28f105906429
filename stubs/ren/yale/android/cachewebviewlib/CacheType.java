/*
 * Replacement for the cachewebviewlib library, which no registry serves: the members this SDK calls.
 * FORCE serves a cacheable resource from the cache whenever the cache holds it.
 */
package ren.yale.android.cachewebviewlib;

public enum CacheType {
    FORCE
}
