package mobi.cyleren.android.appwrapper;

/**
 * An empty interface that declares no constants or methods.
 */
public interface CylerenConstants {
}
