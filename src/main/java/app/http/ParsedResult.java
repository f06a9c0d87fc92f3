package app.http;

/**
 * Marks a value that a {@link ResultCallback} makes from a server response.
 */
public interface ParsedResult {
}
